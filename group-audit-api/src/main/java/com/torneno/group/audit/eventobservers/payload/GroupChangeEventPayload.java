/*
 * Common contract for group change payloads, each exposing the acting user's username.
 */
package com.torneno.group.audit.eventobservers.payload;

public interface GroupChangeEventPayload {
    String getActorUsername();
}
