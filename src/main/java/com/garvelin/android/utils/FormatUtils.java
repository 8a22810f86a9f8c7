/*
 * Small static helpers that give a byte's unsigned value, compare two longs three ways, and print
 * byte counts as 1024-based size text.
 */
package com.garvelin.android.utils;

import java.text.DecimalFormat;
import java.util.Random;

public class FormatUtils {
    static {
        new Random();
    }

    public static int unsignedByte(byte b) {
        // Masking stops sign extension, so (byte) 0xF0 gives 240, not -16.
        return 0xFF & b;
    }

    public static int compareLongs(long x, long y) {
           return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    public static String formatBytes(long bytes){
        if(bytes <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // The integer part of log base 1024 picks the unit. For example, 1536 gives about 1.06,
        // which truncates to 1, so the output is 1536/1024 printed as 1.5kB.
        final int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes /
                Math.pow(1024, digitGroups)) + units[digitGroups];
    }

}
