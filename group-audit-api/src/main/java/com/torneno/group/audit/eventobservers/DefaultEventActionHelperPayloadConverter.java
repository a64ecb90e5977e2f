/*
 * Base for payload converters that map event types to group audit actions through a table each
 * subclass supplies.
 */
package com.torneno.group.audit.eventobservers;

import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.GroupAuditAction;

import java.util.Map;

public abstract class DefaultEventActionHelperPayloadConverter<P> implements EventPayloadConverter<P> {
    protected abstract Map<EventType<P>, GroupAuditAction> getEventTypeGroupAuditActionMap();

    protected GroupAuditAction getAction(EventType<P> eventType) {
        // Checking containsKey first means an unmapped type throws UnsupportedOperationException
        // naming the converter class, rather than yielding null.
        if (getEventTypeGroupAuditActionMap().containsKey(eventType)) {
            return getEventTypeGroupAuditActionMap().get(eventType);
        } else {
            throw new UnsupportedOperationException(eventType + " is not supported by " + this.getClass().getName());
        }
    }
}
