/*
 * Describes member groups added to or removed from one parent group, along with the acting user's
 * username.
 */
package com.torneno.group.audit.eventobservers.payload;

import java.util.Arrays;
import java.util.List;

public class MemberGroupsChangeEventPayload implements GroupChangeEventPayload {
    private final List<Long> modifiedMemberGroups;
    private final Long parentGroup;
    private final String actorUsername;

    public MemberGroupsChangeEventPayload(Long[] modifiedMemberGroups, Long parentGroup, String actorUsername) {
        // A null array throws NullPointerException here; the resulting list is unmodifiable but
        // may contain null elements.
        this.modifiedMemberGroups = Arrays.stream(modifiedMemberGroups).toList();
        this.parentGroup = parentGroup;
        this.actorUsername = actorUsername;
    }

    public List<Long> getModifiedMemberGroups() {
        return modifiedMemberGroups;
    }

    public Long getParentGroup() {
        return parentGroup;
    }

    @Override
    public String getActorUsername() {
        return actorUsername;
    }
}
