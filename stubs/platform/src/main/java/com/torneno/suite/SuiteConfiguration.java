package com.torneno.suite;

/**
 * Stand-in for the platform's custom properties, read from Java system properties
 * (-DMAX_MEMBERS_PER_LOG=2 sets MAX_MEMBERS_PER_LOG).
 */
public class SuiteConfiguration {
    public String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
