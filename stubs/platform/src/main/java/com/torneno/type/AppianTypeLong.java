package com.torneno.type;

/**
 * Stand-in for the platform's object types; the object service here selects groups only.
 */
public enum AppianTypeLong {
    GROUP
}
