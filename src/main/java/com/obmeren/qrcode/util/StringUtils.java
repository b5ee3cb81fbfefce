package com.obmeren.qrcode.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** True when both are null or both hold the same text, case aside. */
    public static boolean equalsIgnoreCaseNullSafe(String a, String b) {
        // equalsIgnoreCase(null) is false, so a null matches only another null.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
