package com.torneno.services.spring;

/**
 * Stand-in for the platform's service context provider: hands out the platform's service context.
 */
public class ServiceContextProvider {
    private final ServiceContext serviceContext;

    public ServiceContextProvider(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
    }

    public ServiceContext get() {
        return serviceContext;
    }
}
