/*
 * Parses timestamps of the form "2000-01-01T00:00:00" with an optional zone suffix into Dates, and
 * formats them as short localised date-time strings. getDate rewrites the zone suffix according to
 * the string's length and then parses with a single offset pattern.
 */
package com.garmerex.lib.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static String getShortFormattedDateTime(Context context, String dateString)
    {
        Date date = getDate(dateString);
        if (date == null)
        {
            return "??";
        }

        // Shows both the date and the time, with an abbreviated month, formatted for the device
        // locale.
        return android.text.format.DateUtils.formatDateTime(context,
            date.getTime(),
            android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static Date getDate(String dateString)
    {
        Date date = null;
        try
        {
            String input = dateString;

            // The length decides the suffix: a 19-character string has no zone and gets "+00:00"
            // appended, a 20-character string ends in "Z", which is replaced by "+00:00", and any
            // other length is parsed as given.
            switch (dateString.trim().length())
            {
                case 19: // 2000-01-01T00:00:00
                {
                    input = input.concat("+00:00");
                    break;
                }
                case 20: // 2000-01-01T00:00:00Z
                {
                    input = input.replace("Z", "+00:00");
                    break;
                }
                default:
                {
                    break;
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            date = sdf.parse(input);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // A string that cannot be parsed gives the epoch date instead of null.
            date = new Date(0);
        }

        return date;
    }
}
