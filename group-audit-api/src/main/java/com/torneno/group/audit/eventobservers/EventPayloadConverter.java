/*
 * Turns an event and its payload into parent-group membership changes, and reports which payload
 * classes it handles.
 */
package com.torneno.group.audit.eventobservers;

import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.ParentGroupAndMemberInfo;

import java.util.List;

public interface EventPayloadConverter<P> {
    List<ParentGroupAndMemberInfo> convert(EventType<P> eventType, P payload);

    boolean canConvert(Class<?> payloadClazz);
}
