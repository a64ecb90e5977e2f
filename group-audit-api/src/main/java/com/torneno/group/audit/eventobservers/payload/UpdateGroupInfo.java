/*
 * Holds one updated group's new and previous parent IDs.
 */
package com.torneno.group.audit.eventobservers.payload;

public record UpdateGroupInfo(
    Long updatedGroupId,
    Long newParentId,
    Long oldParentId
) {}
