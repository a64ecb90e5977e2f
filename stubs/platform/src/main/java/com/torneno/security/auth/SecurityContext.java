package com.torneno.security.auth;

/**
 * Stand-in for the platform's security context: the user that the current thread acts as.
 */
public final class SecurityContext {
    private final String name;
    private final String userUuid;

    public SecurityContext(String name, String userUuid) {
        this.name = name;
        this.userUuid = userUuid;
    }

    public String getName() {
        return name;
    }

    public String getUserUuid() {
        return userUuid;
    }
}
