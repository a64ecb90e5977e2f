package com.torneno.core.data;

import java.util.Map;

/**
 * Stand-in for the platform's dictionary: one result row, keyed by property name.
 */
public final class Dictionary {
    private final Map<String, Object> values;

    public Dictionary(Map<String, Object> values) {
        this.values = values;
    }

    public Object getAtKey(String key) {
        return values.get(key);
    }
}
