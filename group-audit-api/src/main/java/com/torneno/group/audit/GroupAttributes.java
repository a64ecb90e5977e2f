/*
 * Carries a group's numeric ID, UUID and name as one value.
 */
package com.torneno.group.audit;

public record GroupAttributes(Long groupId, String groupUuid, String groupName) {}
