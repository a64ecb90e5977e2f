package com.torneno.services.spring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's service context: the way into the platform's data, here an in-memory
 * directory of groups (id, UUID, name) and users (username, UUID) that the platform fills.
 */
public final class ServiceContext {
    /** One group of the directory; UUID and name may be null. */
    public record DirectoryGroup(long id, String uuid, String name) {}

    private final Map<Long, DirectoryGroup> groups = new ConcurrentHashMap<>();
    private final Map<String, String> userUuids = new ConcurrentHashMap<>();

    public void putGroup(long id, String uuid, String name) {
        groups.put(id, new DirectoryGroup(id, uuid, name));
    }

    public void putUser(String username, String uuid) {
        userUuids.put(username, uuid);
    }

    /** The group with this id, or null where the directory has none. */
    public DirectoryGroup getGroup(Long id) {
        return id == null ? null : groups.get(id);
    }

    /** The user's UUID, or null where the directory has no such user. */
    public String getUserUuid(String username) {
        return userUuids.get(username);
    }
}
