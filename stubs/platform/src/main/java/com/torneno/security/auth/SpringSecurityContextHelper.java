package com.torneno.security.auth;

import java.util.concurrent.Callable;

/**
 * Stand-in for the platform's security helper: runs work as the Administrator.
 */
public final class SpringSecurityContextHelper {
    private static final SecurityContext ADMINISTRATOR = new SecurityContext("Administrator", "SYSTEM_ADMINISTRATOR_USER0");

    private SpringSecurityContextHelper() {}

    /**
     * Makes the Administrator's context current while the callable runs, then puts the caller's
     * context back, also when the callable throws.
     */
    public static <T> T runAsAdmin(Callable<T> callable) throws Exception {
        SecurityContext caller = SecurityContextProvider.CURRENT.get();
        SecurityContextProvider.CURRENT.set(ADMINISTRATOR);
        try {
            return callable.call();
        } finally {
            SecurityContextProvider.CURRENT.set(caller);
        }
    }
}
