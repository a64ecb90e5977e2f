package com.torneno.common.logging;

/**
 * Stand-in for the platform's CSV header settings: how a CSV log writes its timestamp column.
 */
public final class CsvHeaderLayout {
    private CsvHeaderLayout() {}

    public enum TimestampFormat {
        /** Epoch milliseconds. */
        NUMERIC_TIMESTAMP
    }
}
