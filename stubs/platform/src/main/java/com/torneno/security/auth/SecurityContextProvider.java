package com.torneno.security.auth;

/**
 * Stand-in for the platform's security context provider: holds the current thread's security
 * context, which the platform sets when a user logs in.
 */
public class SecurityContextProvider {
    static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<>();

    /** The current thread's context, or null where none is set. */
    public SecurityContext get() {
        return CURRENT.get();
    }

    public void set(SecurityContext securityContext) {
        CURRENT.set(securityContext);
    }
}
