package com.torneno.eventobservers;

import java.util.function.Consumer;

/**
 * Stand-in for the platform's observer registration: binds one event type to the observer's method
 * that takes its payloads. The platform finds a registration by its event type and hands it payloads.
 */
public final class ObserverRegistration<P> {
    private final EventType<P> eventType;
    private final Consumer<P> observer;

    private ObserverRegistration(EventType<P> eventType, Consumer<P> observer) {
        this.eventType = eventType;
        this.observer = observer;
    }

    public static <P> ObserverRegistration<P> create(EventType<P> eventType, Consumer<P> observer) {
        return new ObserverRegistration<>(eventType, observer);
    }

    public EventType<P> getEventType() {
        return eventType;
    }

    public void accept(P payload) {
        observer.accept(payload);
    }
}
