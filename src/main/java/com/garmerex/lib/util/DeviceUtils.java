package com.garmerex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds device identifiers from ANDROID_ID, and for getAndroidId also from build fields and a
 * stored device_id.
 */
public class DeviceUtils
{
    /**
     * Generates the legacy ID for this device from an MD5 digest of its Android ID.
     *
     * @param context Used to lookup android ID for the device.
     * @return the legacy ID for this device.
     */
    @Deprecated
    public static String getLegacyAndroidId(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(androidId == null)
        {
            // A missing ANDROID_ID is replaced by a time-based value, so the result then differs
            // on every call.
            androidId = "NOID" + System.currentTimeMillis();
        }

        String legacyAndroidId;
        try
        {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = androidId.getBytes();
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            // Base64.DEFAULT ends with a newline, which the trim() below removes. '/' becomes '.'.
            legacyAndroidId = Base64.encodeToString(bytes, Base64.DEFAULT).replace('/', '.');
        }
        catch (Exception e)
        {
            legacyAndroidId = Base64.encodeToString(androidId.getBytes(), Base64.DEFAULT).replace('/', '.');
            e.printStackTrace();
        }

        return legacyAndroidId.trim();
    }

    public static String getAndroidId(Context context)
    {
        String hardwareDetails = Build.BOARD + Build.BRAND;
        hardwareDetails += Build.DEVICE;
        hardwareDetails += Build.MANUFACTURER;
        hardwareDetails += Build.MODEL;
        hardwareDetails += Build.PRODUCT;

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(androidId))
        {
            androidId = "NOID" + System.currentTimeMillis();
        }

        // The result changes if any build field, ANDROID_ID or the stored device_id changes. An
        // absent stored value adds nothing.
        androidId += hardwareDetails;

        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String existingDeviceId = prefs.getString("device_id", "");

        androidId += existingDeviceId;

        String userId;
        try
        {
            userId = SHA1(androidId);
        }
        catch (Exception e)
        {
            userId = Base64.encodeToString(androidId.getBytes(), Base64.DEFAULT).replace('/', '.');
            e.printStackTrace();
        }

        return userId.trim();
    }

    /**
     * Converts the given bytes to a lower case hex string.
     * @param data Bytes to convert.
     * @return hex string
     */
    private static String convertToHex(byte[] data)
    {
        StringBuilder buf = new StringBuilder();

        for (byte aData : data)
        {
            // Emits the high nibble, then the low nibble, two characters per byte. Example: 0x3F
            // gives "3f". A 20-byte SHA-1 gives 40 characters.
            int halfByte = (aData >>> 4) & 0x0F;
            int twoHalves = 0;
            do
            {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) (('0' + halfByte)) : (char) (('a' + (halfByte - 10))));
                halfByte = aData & 0x0F;
            }
            while (twoHalves++ < 1);
        }

        return buf.toString();
    }

    /**
     * Generates sha1 digest of a given text.
     * @param text Text to generate the sha1 digest from.
     * @return sha1 digest
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        byte[] textBytes = text.getBytes("iso-8859-1");

        // text.length() matches the byte count because ISO-8859-1 encodes each char as one byte.
        // Characters outside that set become '?'.
        md.update(textBytes, 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
}
