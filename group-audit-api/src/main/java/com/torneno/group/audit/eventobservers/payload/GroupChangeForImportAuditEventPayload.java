/*
 * Records one group's change made by an import: its new parent and members, the acting user, and
 * optionally the previous parent and members.
 */
package com.torneno.group.audit.eventobservers.payload;

import java.util.Objects;

public record GroupChangeForImportAuditEventPayload(Long groupId,
                                                    Long parentGroupId,
                                                    Long[] memberIds,
                                                    Long oldParentGroupId,
                                                    Long[] oldMemberIds,
                                                    String actorUsername) implements GroupChangeEventPayload {
    /**
     * Used when no previous state is known, leaving the old parent and old members null.
     */
    public GroupChangeForImportAuditEventPayload(Long groupId, Long parentGroupId, Long[] memberIds, String actorUsername) {
        this(groupId, parentGroupId, memberIds, null, null, actorUsername);
    }

    public GroupChangeForImportAuditEventPayload(Long groupId, Long parentGroupId, Long[] memberIds, Long oldParentGroupId, Long[] oldMemberIds, String actorUsername) {
        // Only groupId is required; null here throws NullPointerException, while every other
        // component may be null.
        this.groupId = Objects.requireNonNull(groupId);
        this.parentGroupId = parentGroupId;
        this.memberIds = memberIds;
        this.oldParentGroupId = oldParentGroupId;
        this.oldMemberIds = oldMemberIds;
        this.actorUsername = actorUsername;
    }

    /**
     * Exposes the record's actorUsername component under the interface's getter name.
     */
    @Override
    public String getActorUsername() {
        return actorUsername;
    }
}
