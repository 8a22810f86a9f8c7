/*
 * Static helpers for generating, encoding, validating, hashing and scanning text. The only shared
 * state is one CRC32 instance, which crc32Of resets before each use, and one Random that feeds
 * randomAlphanumeric. Everything else works only on its arguments. base64Decode, base64Encode and
 * trimOrNull pass null through as null, and isBlank treats null as blank. The remaining methods
 * dereference their argument directly.
 */
package com.garvelin.android.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class StringUtils {
    public static final Checksum crc32 = new CRC32();
    private static final Random random = new Random();
    private static final Pattern digitsPattern = Pattern.compile("^[0-9]*$");



    /**
     * Each character is drawn uniformly from 62 symbols (26 lower-case, 26 upper-case, 10 digits).
     * A length of zero or less yields "".
     */
    public static String randomAlphanumeric(int length) {
        StringBuffer buf = new StringBuffer();
        String script = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

        for (int i = 0; i < length; i++) {
            buf.append(script.charAt(random.nextInt(script.length())));
        }
        return buf.toString();
    }

    public static String base64Decode(String encoded) throws UnsupportedEncodingException {
        if (encoded == null) {
            return null;
        }
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        // The decoded bytes are read as UTF-8, matching base64Encode, so the two round-trip.
        return new String(data, "UTF-8");
    }

    public static String base64Encode(String string) throws UnsupportedEncodingException {
        if (string == null) {
            return null;
        }
        byte[] data = string.getBytes("UTF-8");
        // Base64.DEFAULT wraps output lines and ends it with a newline, so "abc" encodes to
        // "YWJj\n", not "YWJj".
        data = Base64.encode(data, Base64.DEFAULT);
        return new String(data, "UTF-8");
    }

    /**
     * trim() strips every char up to U+0020, so null, "", spaces, tabs and newlines all count as
     * blank.
     */
    public static boolean isBlank(String string) {
        if (string == null || TextUtils.isEmpty(string.trim())) {
            return true;
        }
        return TextUtils.isEmpty(string.replace("\t", ""));
    }

    public static long crc32Of(String string) {
        // Bytes use the platform default charset, so non-ASCII text hashes according to it.
        // crc32Of("") returns 0.
        byte[] bytes = string.getBytes();
        Checksum checksum = crc32;
        checksum.reset();
        checksum.update(bytes, 0, bytes.length);
        return checksum.getValue();
    }

    public static boolean isValidEmail(String email){
        email = email.toLowerCase().trim();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNumeric(String value){
        // The * quantifier accepts an empty match, so "" and "  " count as numeric, while signs
        // and decimal points do not.
        return digitsPattern.matcher(value.trim()).matches();
    }

    /**
     * Returns 32 lower-case hex characters, two per byte. The while loop pads single-digit bytes,
     * so 0x0a becomes "0a". Returns "" only when MD5 is unavailable.
     */
    public static final String md5(final String input) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");

        messageDigest.update(input.getBytes());
        byte[] resultByte = messageDigest.digest();
        StringBuilder result = new StringBuilder();

            for (byte b : resultByte) {
                String resultString = Integer.toHexString(0xFF & b);
                while (resultString.length() < 2)
                    resultString = "0".concat(resultString);
                result.append(resultString);
            }

        return result.toString();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static ArrayList<String> extractUrls(String input) {
        ArrayList<String> result = new ArrayList<>();
        String regex = "\\(?\\b((http|https|rtmp|rtsp)://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            result.add(urlStr);
        }
        return result;
    }

    public static String trimOrNull(String inputString){
        if(inputString == null){
            return null;
        }
        return inputString.trim();
    }
}
