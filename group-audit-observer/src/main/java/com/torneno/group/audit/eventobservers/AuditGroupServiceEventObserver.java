/*
 * Routes group-service audit events to a single GroupServiceEventAuditHandler. getRegistrations
 * pairs each of ten event keys with a private method, and each method forwards its payload to
 * handle together with the same key it was registered under. The observer holds no state beyond
 * the handler, so every event reaches that one shared instance.
 */
package com.torneno.group.audit.eventobservers;

import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.ADD_GROUPS_TO_GROUPS;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.ADD_USERS_TO_GROUPS;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.GROUP_CHANGES_BY_IMPORT;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.JOIN_GROUP;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.LEAVE_GROUP;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.REMOVE_GROUPS_FROM_GROUPS;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.REMOVE_USERS_FROM_GROUPS;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.UPDATE_GROUP;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.UPDATE_GROUPS;

import com.torneno.ag.AgGroupChangeAuditEvent;
import com.torneno.ag.CreateGroupsPayload;
import com.torneno.ag.GroupServiceEventObserver;
import com.torneno.eventobservers.ObserverRegistration;
import com.torneno.group.audit.eventobservers.payload.GroupChangeForImportAuditEventPayload;
import com.torneno.group.audit.eventobservers.payload.MemberGroupsChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.MemberUsersChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.UpdateGroupsPayload;

import java.util.List;

public class AuditGroupServiceEventObserver implements GroupServiceEventObserver {
    private final GroupServiceEventAuditHandler groupServiceEventAuditHandler;
    public AuditGroupServiceEventObserver(GroupServiceEventAuditHandler groupServiceEventAuditHandler) {
        this.groupServiceEventAuditHandler = groupServiceEventAuditHandler;
    }
    /**
     * Builds a new immutable List.of on each call. CREATE_GROUPS is the only key taken from
     * AgGroupChangeAuditEvent; the rest come from GroupChangeAuditEventType. Adding an event type
     * needs both an entry here and a forwarding method below, and List.of rejects null elements.
     */
    @Override
    public List<ObserverRegistration<?>> getRegistrations() {
        return List.of(
                ObserverRegistration.create(AgGroupChangeAuditEvent.CREATE_GROUPS, this::logGroupCreated),
                ObserverRegistration.create(ADD_USERS_TO_GROUPS, this::logUsersAddedToGroup),
                ObserverRegistration.create(REMOVE_USERS_FROM_GROUPS, this::logUsersRemovedFromGroup),
                ObserverRegistration.create(ADD_GROUPS_TO_GROUPS, this::logGroupsAddedToGroup),
                ObserverRegistration.create(REMOVE_GROUPS_FROM_GROUPS, this::logGroupsRemovedFromGroup),
                ObserverRegistration.create(GROUP_CHANGES_BY_IMPORT, this::logGroupsAddedToGroupAtImport),
                ObserverRegistration.create(JOIN_GROUP, this::logUsersJoinGroup),
                ObserverRegistration.create(LEAVE_GROUP, this::logUsersLeaveGroup),
                ObserverRegistration.create(UPDATE_GROUP, this::logGroupUpdated),
                ObserverRegistration.create(UPDATE_GROUPS, this::logGroupsUpdated)
        );
    }

    /**
     * The four user-membership events share MemberUsersChangeEventPayload, so only the key passed
     * to handle tells them apart; each method must pass the constant it is registered under.
     */
    private void logUsersAddedToGroup(MemberUsersChangeEventPayload payload) {
        groupServiceEventAuditHandler.handle(ADD_USERS_TO_GROUPS, payload);
    }

    private void logUsersRemovedFromGroup(MemberUsersChangeEventPayload payload) {
        groupServiceEventAuditHandler.handle(REMOVE_USERS_FROM_GROUPS, payload);
    }

    private void logUsersJoinGroup(MemberUsersChangeEventPayload payload) {
        groupServiceEventAuditHandler.handle(JOIN_GROUP, payload);
    }

    private void logUsersLeaveGroup(MemberUsersChangeEventPayload payload) {
        groupServiceEventAuditHandler.handle(LEAVE_GROUP, payload);
    }

    /**
     * The two nested-group events share MemberGroupsChangeEventPayload and are told apart the same
     * way, by key.
     */
    private void logGroupsAddedToGroup(MemberGroupsChangeEventPayload payload) {
        groupServiceEventAuditHandler.handle(ADD_GROUPS_TO_GROUPS, payload);
    }

    private void logGroupsRemovedFromGroup(MemberGroupsChangeEventPayload payload) {
        groupServiceEventAuditHandler.handle(REMOVE_GROUPS_FROM_GROUPS, payload);
    }

    /**
     * Import changes carry their own payload type, GroupChangeForImportAuditEventPayload, distinct
     * from the per-member payloads above.
     */
    private void logGroupsAddedToGroupAtImport(GroupChangeForImportAuditEventPayload payload) {
        groupServiceEventAuditHandler.handle(GROUP_CHANGES_BY_IMPORT, payload);
    }

    /**
     * Creation is forwarded under AgGroupChangeAuditEvent.CREATE_GROUPS with the
     * CreateGroupsPayload from the ag package.
     */
    private void logGroupCreated(CreateGroupsPayload payload) {
        groupServiceEventAuditHandler.handle(AgGroupChangeAuditEvent.CREATE_GROUPS, payload);
    }

    /**
     * UPDATE_GROUP and UPDATE_GROUPS both receive UpdateGroupsPayload, so the handler can tell
     * these two events apart only through the key.
     */
    private void logGroupUpdated(UpdateGroupsPayload payload) {

        groupServiceEventAuditHandler.handle(UPDATE_GROUP, payload);
    }

    /**
     * Mirrors logGroupUpdated except for the UPDATE_GROUPS key; swapping the two constants would
     * file one kind of update as the other.
     */
    private void logGroupsUpdated(UpdateGroupsPayload payload) {

        groupServiceEventAuditHandler.handle(UPDATE_GROUPS, payload);
    }
}
