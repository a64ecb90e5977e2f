package com.torneno.core.expr;

import com.torneno.services.spring.ServiceContext;

/**
 * Stand-in for the platform's script context builder.
 */
public final class AppianScriptContextBuilder {
    private ServiceContext serviceContext;

    private AppianScriptContextBuilder() {}

    public static AppianScriptContextBuilder init() {
        return new AppianScriptContextBuilder();
    }

    public AppianScriptContextBuilder serviceContext(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
        return this;
    }

    public AppianScriptContext build() {
        return new AppianScriptContext(serviceContext);
    }
}
