package com.torneno.expr.server.fn.object;

/**
 * Stand-in for the platform's object property names; the parameter name keys a result row.
 */
public enum ObjectPropertyName {
    ID("id"),
    UUID("uuid"),
    NAME("name");

    private final String parameterName;

    ObjectPropertyName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterName() {
        return parameterName;
    }
}
