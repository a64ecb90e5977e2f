package com.torneno.ag;

import com.torneno.group.audit.eventobservers.payload.GroupChangeEventPayload;
import com.torneno.suiteapi.personalization.Group;

/**
 * Stand-in for the group service's payload of CREATE_GROUPS: the created groups and, parallel to
 * them, their new ids.
 */
public record CreateGroupsPayload(Group[] groups, Long[] groupIds, String actorUsername) implements GroupChangeEventPayload {
    @Override
    public String getActorUsername() {
        return actorUsername;
    }
}
