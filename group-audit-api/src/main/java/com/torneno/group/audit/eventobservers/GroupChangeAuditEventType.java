/*
 * Defines the group change event types that audit handlers receive, each typed by the payload it
 * carries. User membership events (add, remove, join, leave) carry MemberUsersChangeEventPayload,
 * group-in-group events carry MemberGroupsChangeEventPayload, import changes carry
 * GroupChangeForImportAuditEventPayload, and parent updates carry UpdateGroupsPayload. The bound
 * on P keeps every instance tied to a payload that exposes the acting username.
 */
package com.torneno.group.audit.eventobservers;

import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.eventobservers.payload.GroupChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.GroupChangeForImportAuditEventPayload;
import com.torneno.group.audit.eventobservers.payload.MemberGroupsChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.MemberUsersChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.UpdateGroupsPayload;

public final class GroupChangeAuditEventType<P extends GroupChangeEventPayload> extends EventType<P> {
    public static final GroupChangeAuditEventType<MemberUsersChangeEventPayload> ADD_USERS_TO_GROUPS = new GroupChangeAuditEventType<>("ADD_USERS_TO_GROUPS");
    public static final GroupChangeAuditEventType<MemberUsersChangeEventPayload> REMOVE_USERS_FROM_GROUPS = new GroupChangeAuditEventType<>("REMOVE_USERS_FROM_GROUPS");
    public static final GroupChangeAuditEventType<MemberGroupsChangeEventPayload> ADD_GROUPS_TO_GROUPS = new GroupChangeAuditEventType<>("ADD_GROUPS_TO_GROUPS");
    public static final GroupChangeAuditEventType<MemberGroupsChangeEventPayload> REMOVE_GROUPS_FROM_GROUPS = new GroupChangeAuditEventType<>("REMOVE_GROUPS_FROM_GROUPS");
    /**
     * Unlike the other constants, the display name differs from the field name and reads
     * ADD_GROUPS_TO_GROUPS_BY_IMPORT.
     */
    public static final GroupChangeAuditEventType<GroupChangeForImportAuditEventPayload> GROUP_CHANGES_BY_IMPORT = new GroupChangeAuditEventType<>("ADD_GROUPS_TO_GROUPS_BY_IMPORT");
    public static final GroupChangeAuditEventType<MemberUsersChangeEventPayload> JOIN_GROUP = new GroupChangeAuditEventType<>("JOIN_GROUP");
    public static final GroupChangeAuditEventType<MemberUsersChangeEventPayload> LEAVE_GROUP = new GroupChangeAuditEventType<>("LEAVE_GROUP");

    /**
     * Only record update of parent group
     */
    public static final GroupChangeAuditEventType<UpdateGroupsPayload> UPDATE_GROUP = new GroupChangeAuditEventType<>("UPDATE_GROUP");
    /**
     * Shares UpdateGroupsPayload with UPDATE_GROUP, whose payload can hold several updated groups
     * at once.
     */
    public static final GroupChangeAuditEventType<UpdateGroupsPayload> UPDATE_GROUPS = new GroupChangeAuditEventType<>("UPDATE_GROUPS");

    /**
     * The constructor is public, so code elsewhere can create further event types beyond these
     * constants.
     */
    public GroupChangeAuditEventType(String displayName) {
        super(displayName);
    }
}
