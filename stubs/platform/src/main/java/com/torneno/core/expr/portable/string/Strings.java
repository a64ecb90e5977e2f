package com.torneno.core.expr.portable.string;

/**
 * Stand-in for the platform's string helpers.
 */
public final class Strings {
    private Strings() {}

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
