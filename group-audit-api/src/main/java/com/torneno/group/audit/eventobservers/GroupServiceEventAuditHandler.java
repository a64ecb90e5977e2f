package com.torneno.group.audit.eventobservers;

import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.eventobservers.payload.GroupChangeEventPayload;

/**
 * Handles group change events for auditing.
 */
public interface GroupServiceEventAuditHandler {
    <P extends GroupChangeEventPayload> void handle(EventType<P> auditEventType, P payload);
}
