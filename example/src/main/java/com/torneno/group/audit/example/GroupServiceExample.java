/*
 * Runs the audit observer outside the group service by raising one of each group-change event
 * against it. It builds the module's Spring context and fills the directory with groups and users,
 * because audit rows take their UUIDs and names from there. It then logs a user in, since that
 * user fills the acting-on-behalf-of columns of every row. Each event goes through raise, which
 * passes the payload to every registration whose event type is the same object. The directory
 * entries and the logged-in user must be in place before the first event is raised.
 */
package com.torneno.group.audit.example;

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
import com.torneno.eventobservers.EventType;
import com.torneno.eventobservers.ObserverRegistration;
import com.torneno.group.audit.GroupAuditCommon;
import com.torneno.group.audit.GroupAuditLogSpringConfig;
import com.torneno.group.audit.eventobservers.AuditGroupServiceEventObserver;
import com.torneno.group.audit.eventobservers.AuditGroupServiceEventObserverSpringConfig;
import com.torneno.group.audit.eventobservers.payload.GroupChangeForImportAuditEventPayload;
import com.torneno.group.audit.eventobservers.payload.MemberGroupsChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.MemberUsersChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.UpdateGroupsPayload;
import com.torneno.group.audit.eventobservers.payload.converters.CreateGroupsEventPayloadConverterSpringConfig;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.personalization.Group;

import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Plays the platform's part, and no more: builds the module's Spring context, fills the platform's
 * directory, logs a user in and raises one group-change event for each of the observer's
 * registrations, as the group service would. The audit rows go to logs/group_audit.csv.
 */
public final class GroupServiceExample {
    private GroupServiceExample() {}

    public static void main(String[] args) {
        // The try-with-resources block closes the context when main ends, and also when a raised
        // event throws.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                AuditGroupServiceEventObserverSpringConfig.class,
                GroupAuditLogSpringConfig.class,
                CreateGroupsEventPayloadConverterSpringConfig.class)) {
            // putGroup takes the group's id, its UUID and its name, in that order; putUser takes a
            // username and its UUID.
            ServiceContext directory = context.getBean(ServiceContextProvider.class).get();
            directory.putGroup(1L, "0f8e7a52-1c39-4d8b-9a41-6b2f0c1d2e01", "Engineering");
            directory.putGroup(2L, "0f8e7a52-1c39-4d8b-9a41-6b2f0c1d2e02", "Backend");
            directory.putGroup(3L, "0f8e7a52-1c39-4d8b-9a41-6b2f0c1d2e03", "Frontend");
            directory.putUser("jsmith", "5d2c9b64-7e1a-4f03-8c55-1a9e3b7d4f01");
            directory.putUser("alice", "5d2c9b64-7e1a-4f03-8c55-1a9e3b7d4f02");
            directory.putUser("bob", "5d2c9b64-7e1a-4f03-8c55-1a9e3b7d4f03");
            // The logged-in user is separate from each payload's actor: the actor fills the actor
            // columns and this user fills the acting-on-behalf-of columns.
            context.getBean(SecurityContextProvider.class)
                    .set(new SecurityContext("jsmith", "5d2c9b64-7e1a-4f03-8c55-1a9e3b7d4f01"));

            // The list is fetched once and reused; each registration pairs one event type with the
            // method that takes its payloads.
            List<ObserverRegistration<?>> registrations =
                    context.getBean(AuditGroupServiceEventObserver.class).getRegistrations();

            // The group service has created groups 4 and 5 under Engineering, and 6 with no parent.
            directory.putGroup(4L, "0f8e7a52-1c39-4d8b-9a41-6b2f0c1d2e04", "Platform");
            directory.putGroup(5L, "0f8e7a52-1c39-4d8b-9a41-6b2f0c1d2e05", "Mobile");
            directory.putGroup(6L, "0f8e7a52-1c39-4d8b-9a41-6b2f0c1d2e06", "Guests");
            // The Group array runs parallel to the id array, and each Group carries the new
            // group's parent id. Groups 4 and 5 share parent 1, so the tests expect them in a
            // single row under Engineering. Group 6 has a null parent and yields no row.
            raise(registrations, AgGroupChangeAuditEvent.CREATE_GROUPS, new CreateGroupsPayload(
                    new Group[] {new Group(1L), new Group(1L), new Group(null)}, new Long[] {4L, 5L, 6L}, "jsmith"));
            // The tests expect one row for each group, here groups 2 and 3, each listing both
            // users.
            raise(registrations, ADD_USERS_TO_GROUPS,
                    new MemberUsersChangeEventPayload(new String[] {"alice", "bob"}, new Long[] {2L, 3L}, "jsmith"));
            raise(registrations, REMOVE_USERS_FROM_GROUPS,
                    new MemberUsersChangeEventPayload(new String[] {"bob"}, new Long[] {3L}, "jsmith"));
            // The member is also the actor, so the actor columns show the user who joined.
            raise(registrations, JOIN_GROUP,
                    new MemberUsersChangeEventPayload(new String[] {"bob"}, new Long[] {6L}, "bob"));
            raise(registrations, LEAVE_GROUP,
                    new MemberUsersChangeEventPayload(new String[] {"bob"}, new Long[] {6L}, "bob"));
            // The administrator username is not in the directory, yet the tests expect it to
            // resolve to a fixed UUID rather than to the unknown marker.
            raise(registrations, ADD_GROUPS_TO_GROUPS,
                    new MemberGroupsChangeEventPayload(new Long[] {2L, 3L}, 1L, "Administrator"));
            raise(registrations, REMOVE_GROUPS_FROM_GROUPS,
                    new MemberGroupsChangeEventPayload(new Long[] {3L}, 1L, "Administrator"));

            UpdateGroupsPayload updateGroup = new UpdateGroupsPayload("jsmith");
            // The arguments are child id, new parent id and old parent id. Moving group 5 from
            // parent 1 to parent 2 gives a removal row under Engineering followed by an addition
            // row under Backend.
            updateGroup.add(5L, 2L, 1L);
            raise(registrations, UPDATE_GROUP, updateGroup);
            UpdateGroupsPayload updateGroups = new UpdateGroupsPayload("jsmith");
            updateGroups.add(4L, 3L, 1L);
            // The tests expect UPDATE_GROUPS to write no row for an entry whose new parent is
            // NULL_PARENT_ID, so only the move of group 4 from 1 to 3 appears.
            updateGroups.add(5L, GroupAuditCommon.NULL_PARENT_ID, 2L);
            raise(registrations, UPDATE_GROUPS, updateGroups);

            // The arguments are group id, new parent, new member groups, old parent, old member
            // groups and actor. Group 6 is added under group 1, and no removal is written because
            // the old parent is NULL_PARENT_ID. The members listed are the new ones less the old
            // ones, so {2, 3} less {2} leaves only group 3.
            raise(registrations, GROUP_CHANGES_BY_IMPORT, new GroupChangeForImportAuditEventPayload(
                    6L, 1L, new Long[] {2L, 3L}, GroupAuditCommon.NULL_PARENT_ID, new Long[] {2L}, "Administrator"));
        }
    }

    /** Hands the payload to the registration for its event type, as the group service does. */
    @SuppressWarnings("unchecked")
    private static <P> void raise(List<ObserverRegistration<?>> registrations, EventType<P> eventType, P payload) {
        // Matching uses identity (==), so an EventType built elsewhere with the same name matches
        // nothing. A payload with no matching registration is dropped without any error.
        for (ObserverRegistration<?> registration : registrations) {
            if (registration.getEventType() == eventType) {
                ((ObserverRegistration<P>) registration).accept(payload);
            }
        }
    }
}
