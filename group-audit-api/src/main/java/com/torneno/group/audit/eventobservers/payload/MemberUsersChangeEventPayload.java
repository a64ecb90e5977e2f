/*
 * Describes usernames added to or removed from a set of groups, along with the acting user's
 * username.
 */
package com.torneno.group.audit.eventobservers.payload;

import java.util.Arrays;
import java.util.List;

public class MemberUsersChangeEventPayload implements GroupChangeEventPayload {
    private final List<String> usernames;
    private final List<Long> groupIds;
    private final String actorUsername;

    public MemberUsersChangeEventPayload(String[] usernames, Long[] groupIds, String actorUsername) {
        // Neither array may be null; both become unmodifiable lists, and their lengths need not
        // match.
        this.usernames = Arrays.stream(usernames).toList();
        this.groupIds = Arrays.stream(groupIds).toList();
        this.actorUsername = actorUsername;
    }

    public List<String> getUsernames() {
        return usernames;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }

    @Override
    public String getActorUsername() {
        return actorUsername;
    }

}
