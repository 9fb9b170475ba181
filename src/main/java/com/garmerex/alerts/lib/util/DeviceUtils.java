/*
 * Builds device identifiers from the platform ANDROID_ID, a string saved under the private
 * "device_id" preferences, and for the current id the Build fields. The combined string is hashed:
 * the legacy method uses MD5 and Base64, and getAndroidId uses SHA-1 written as lowercase hex. If
 * hashing throws, both methods fall back to Base64 of the unhashed string. Each result is trimmed
 * before it is returned.
 */
package com.garmerex.alerts.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils
{
    /**
     * Get a legacy android ID built from the current Android ID on the device (or a
     * timestamp-based id if none is available), with the legacy id stored in the shared
     * preferences appended, hashed with MD5 and Base64 encoded
     */
    @Deprecated
    public static String getLegacyAndroidId(Context context)
    {
        ContentResolver cr = context.getContentResolver();
        String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

        if (androidId == null)
        {
            // When ANDROID_ID is null the fallback includes the current time, so each call can
            // give a different id.
            androidId = "NOID" + System.currentTimeMillis();
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        androidId += sharedPrefs.getString("legacy_device_id", "");

        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(androidId.getBytes());
            // Base64.DEFAULT ends the output with a newline, which the trim on the return line
            // removes. Slashes become dots.
            androidId = Base64.encodeToString(digest, Base64.DEFAULT).replace('/','.');
        }
        catch (Exception e)
        {
            androidId = Base64.encodeToString(androidId.getBytes(), Base64.DEFAULT).replace('/','.');
            e.printStackTrace();
        }

        return androidId.trim();
    }

    public static String getAndroidId(Context context)
    {
        // Concatenate build properties to help vary the device info
        String deviceInfo = "";
        deviceInfo += Build.BOARD;
        deviceInfo += Build.BRAND;
        deviceInfo += Build.DEVICE;
        deviceInfo += Build.MANUFACTURER;
        deviceInfo += Build.MODEL;
        deviceInfo += Build.PRODUCT;

        ContentResolver cr = context.getContentResolver();
        // Unlike the legacy method, an empty ANDROID_ID also falls back to the timestamp here, not
        // only a null one.
        String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

        // Fall back to a timestamp-based androidId if not found
        if (TextUtils.isEmpty(androidId))
        {
            androidId = "NOID" + System.currentTimeMillis();
        }

        // Add the device info
        androidId += deviceInfo;

        // Append the device_id stored in the shared prefs, if any
        SharedPreferences sharedPrefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        // This reads the "device_id" key, while the legacy method reads "legacy_device_id" from
        // the same preferences file.
        androidId += sharedPrefs.getString("device_id", "");

        try
        {
            // A successful result is 40 lowercase hex characters.
            androidId = SHA1(androidId);
        }
        catch (Exception e)
        {
            androidId = Base64.encodeToString(androidId.getBytes(), Base64.DEFAULT).replace('/','.');
            e.printStackTrace();
        }

        return androidId.trim();
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so 0x3F gives "3f".
     */
    private static String convertToHex(byte[] data)
    {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data)
        {
            // The mask drops the sign bits that appear when a negative byte is widened to int. For
            // example, (byte) 0xFF >>> 4 becomes 0x0FFFFFFF, and masking it gives 15.
            int halfByte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do
            {
                if (0 <= halfByte && halfByte <= 9)
                {
                    buf.append((char) ('0' + halfByte));
                }
                else
                {
                    buf.append((char) ('a' + (halfByte - 10)));
                }
                halfByte = aData & 0x0F;
            }
            while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 encodes one byte per char, so text.length() equals the byte count that is
        // passed.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
}
