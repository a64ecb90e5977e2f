package com.torneno.core.expr;

import com.torneno.services.spring.ServiceContext;

/**
 * Stand-in for the platform's script context: carries the service context that queries run in.
 */
public final class AppianScriptContext {
    private final ServiceContext serviceContext;

    AppianScriptContext(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
    }

    public ServiceContext getServiceContext() {
        return serviceContext;
    }
}
