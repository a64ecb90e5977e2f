package com.torneno.eventobservers;

/**
 * Stand-in for the platform's event type: a key for one kind of event, carrying payloads of type P.
 * Event types are compared by identity; toString gives the display name.
 */
public class EventType<P> {
    private final String displayName;

    public EventType(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
