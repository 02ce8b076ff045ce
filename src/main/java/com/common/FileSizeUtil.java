/*
 * Formats a byte count with one decimal and a binary unit letter.
 */
package com.common;

import java.util.Locale;

public class FileSizeUtil {

    // 1536 -> "1.5 KB"
    public static String format(long size) {
        if (size < 1024) return size + " B";
        // The top set bit divided by 10 picks the unit. For 1536 the top bit is 10, giving unit 1,
        // which is K.
        int unit = (63 - Long.numberOfLeadingZeros(size)) / 10;
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
