package com.torneno.object.selector;

import com.torneno.core.expr.AppianScriptContext;

/**
 * Stand-in for the platform's select context: the script context that a selection runs in.
 */
public final class SelectContext {
    private final AppianScriptContext scriptContext;

    public SelectContext(AppianScriptContext scriptContext) {
        this.scriptContext = scriptContext;
    }

    public AppianScriptContext getScriptContext() {
        return scriptContext;
    }
}
