package com.torneno.suiteapi.personalization;

/**
 * Stand-in for the platform's group: a group as the group service creates it, with its parent.
 */
public final class Group {
    private final Long parentId;

    public Group(Long parentId) {
        this.parentId = parentId;
    }

    /** Null or NULL_PARENT_ID when the group has no parent. */
    public Long getParentId() {
        return parentId;
    }
}
