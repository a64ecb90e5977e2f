package com.torneno.ag;

import com.torneno.eventobservers.ObserverRegistration;

import java.util.List;

/**
 * Stand-in for the group service's observer interface: an observer names, for each event type it
 * takes, the method that takes its payloads.
 */
public interface GroupServiceEventObserver {
    List<ObserverRegistration<?>> getRegistrations();
}
