/*
 * Joins the address lines of an Android Address into one string, using builder-style calls that
 * set the options before build() is run. Lines are separated by newlines in pretty-print mode and
 * by ", " otherwise. The result can be cut to a maximum length and is trimmed.
 */
package com.garmerex.alerts.lib.util;

import android.location.Address;

public class AddressFormatter
{
    private Address address;

    private boolean includeAllLines = false;
    private int includeLines = -1;
    private boolean includeTown = false;
    private boolean prettyPrint = false;
    private int maxCount = -1;

    public AddressFormatter(Address address)
    {
        this.address = address;
    }

    public AddressFormatter includeAllLines()
    {
        this.includeAllLines = true;
        return this;
    }

    public AddressFormatter includeMaxLines(int maxLines)
    {
        this.includeLines = maxLines;
        return this;
    }

    public AddressFormatter prettyPrint()
    {
        this.prettyPrint = true;
        return this;
    }

    public AddressFormatter maxCount(int len)
    {
        this.maxCount = len;
        return this;
    }

    public String build()
    {
        StringBuilder addressText = new StringBuilder(100);

        // Lines are added only if includeAllLines was set and the address has at least one line,
        // or if includeMaxLines gave zero or more. An address whose line index is -1 gives an
        // empty string.
        if ((this.includeAllLines && this.address.getMaxAddressLineIndex() > -1) || this.includeLines > -1)
        {
            // includeAllLines wins over a line limit. For example, with a maximum index of 2 and
            // includeMaxLines(5), min(5, 3) gives 3 lines.
            int lines = this.includeAllLines ? this.address.getMaxAddressLineIndex() + 1 : Math.min(this.includeLines, this.address.getMaxAddressLineIndex() + 1);
            for (int i = 0; i < lines; i++)
            {
                if (addressText.length() > 0)
                {
                    addressText.append(this.prettyPrint ? "\n" : ", ");
                }
                addressText.append(address.getAddressLine(i));
            }
        }

        if (this.maxCount > -1)
        {
            // The cut happens before the trim, so a result can be shorter than maxCount.
            return addressText.substring(0, Math.min(this.maxCount, addressText.length())).trim();
        }

        return addressText.toString().trim();
    }
}
