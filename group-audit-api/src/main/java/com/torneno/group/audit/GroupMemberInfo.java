package com.torneno.group.audit;

/**
 * Simple POJO which holds a user or group type.
 *
 * @param memberName Readable name of the user/group.
 * @param memberUuid UUID of the user/group.
 */
public record GroupMemberInfo(String memberName, String memberUuid) {}
