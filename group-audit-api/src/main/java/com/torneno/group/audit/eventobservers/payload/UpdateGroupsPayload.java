/*
 * Gathers parent changes for updated groups through repeated add calls, then hands them out with
 * the acting user's username.
 */
package com.torneno.group.audit.eventobservers.payload;

import java.util.ArrayList;
import java.util.List;

public class UpdateGroupsPayload implements GroupChangeEventPayload {

    private final List<UpdateGroupInfo> updateGroupInfoList = new ArrayList<>();

    private final String actorUsername;

    public UpdateGroupsPayload(String actorUsername) {
        this.actorUsername = actorUsername;
    }

    public void add(Long updatedGroupId, Long newParentId, Long oldParentId) {
        this.updateGroupInfoList.add(new UpdateGroupInfo(updatedGroupId, newParentId, oldParentId));
    }


    /**
     * Returns an unmodifiable snapshot, so later add calls do not show in lists already returned.
     */
    public List<UpdateGroupInfo> getUpdateGroupInfoList() {
        return List.copyOf(updateGroupInfoList);
    }

    @Override
    public String getActorUsername() {
        return actorUsername;
    }

}
