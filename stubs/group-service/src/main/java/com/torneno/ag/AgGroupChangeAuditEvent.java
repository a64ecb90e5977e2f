package com.torneno.ag;

import com.torneno.eventobservers.EventType;

/**
 * Stand-in for the group service's own group-change event types.
 */
public final class AgGroupChangeAuditEvent {
    public static final EventType<CreateGroupsPayload> CREATE_GROUPS = new EventType<>("CREATE_GROUPS");

    private AgGroupChangeAuditEvent() {}
}
