/*
 * Runs each kind of group-change event end to end, from the observer's registrations to the
 * captured CSV rows. Each test raises events through AuditModule and compares module.rows() with
 * rows built by AuditModule.row. It also checks the CSV header, the timestamp field, the
 * member-count limit per row and the handled and error metrics. A fresh module per test keeps
 * directory entries, the logged-in user and captured lines from leaking between tests.
 */
package com.torneno.group.audit;

import static com.torneno.group.audit.AuditModule.row;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.ADD_GROUPS_TO_GROUPS;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.ADD_USERS_TO_GROUPS;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.GROUP_CHANGES_BY_IMPORT;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.JOIN_GROUP;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.LEAVE_GROUP;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.REMOVE_GROUPS_FROM_GROUPS;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.REMOVE_USERS_FROM_GROUPS;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.UPDATE_GROUP;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.UPDATE_GROUPS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.ag.AgGroupChangeAuditEvent;
import com.torneno.ag.CreateGroupsPayload;
import com.torneno.group.audit.eventobservers.GroupChangeAuditEventType;
import com.torneno.group.audit.eventobservers.GroupServiceEventAuditHandler;
import com.torneno.group.audit.eventobservers.payload.GroupChangeForImportAuditEventPayload;
import com.torneno.group.audit.eventobservers.payload.MemberGroupsChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.MemberUsersChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.UpdateGroupsPayload;
import com.torneno.suiteapi.personalization.Group;

import io.prometheus.client.CollectorRegistry;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test for each job of the module, from the observer's registration to the CSV rows. */
class GroupAuditJobsTest {
    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own
     * context and an empty list of lines.
     */
    private final AuditModule module = new AuditModule();

    @AfterEach
    void close() {
        module.close();
    }

    /**
     * The actor is fixed to the logged-in user's name, so the actor and acting-on-behalf-of
     * columns match.
     */
    private static MemberUsersChangeEventPayload users(String[] usernames, Long... groupIds) {
        return new MemberUsersChangeEventPayload(usernames, groupIds, "jsmith");
    }

    @Test
    void usersAddedToAndRemovedFromGroups() {
        // The id -1 yields no row in the expected output, while groups 2 and 3 each yield one row
        // listing both users.
        module.raise(ADD_USERS_TO_GROUPS, users(new String[] {"alice", "bob"}, 2L, -1L, 3L));
        module.raise(REMOVE_USERS_FROM_GROUPS, users(new String[] {"bob"}, 3L));

        assertEquals(List.of(
                row("Users Added", "u-jsmith", "jsmith", "g-2", "Backend", "u-alice;u-bob", "alice;bob"),
                row("Users Added", "u-jsmith", "jsmith", "g-3", "Frontend", "u-alice;u-bob", "alice;bob"),
                row("Users Removed", "u-jsmith", "jsmith", "g-3", "Frontend", "u-bob", "bob")), module.rows());
    }

    @Test
    void selfServiceJoinAndLeave() {
        // Here the member is also the actor, so the actor columns show that member while the
        // acting-on-behalf-of columns still show the logged-in user.
        module.raise(JOIN_GROUP, new MemberUsersChangeEventPayload(new String[] {"alice"}, new Long[] {2L}, "alice"));
        module.raise(LEAVE_GROUP, new MemberUsersChangeEventPayload(new String[] {"alice"}, new Long[] {2L}, "alice"));

        assertEquals(List.of(
                row("Users Added", "u-alice", "alice", "g-2", "Backend", "u-alice", "alice"),
                row("Users Removed", "u-alice", "alice", "g-2", "Backend", "u-alice", "alice")), module.rows());
    }

    @Test
    void groupsAddedToAndRemovedFromGroup() {
        module.raise(ADD_GROUPS_TO_GROUPS, new MemberGroupsChangeEventPayload(new Long[] {2L, 3L}, 1L, "jsmith"));
        module.raise(REMOVE_GROUPS_FROM_GROUPS, new MemberGroupsChangeEventPayload(new Long[] {3L}, 1L, "jsmith"));
        // getSampleValue returns a boxed Double, which may be null before the counter exists;
        // assertEquals on objects handles either case.
        Double errors = CollectorRegistry.defaultRegistry.getSampleValue("appian_glog_error_count_total");
        // A NULL_PARENT_ID target must write no row and must not count as an error, as the next
        // assertion checks.
        module.raise(ADD_GROUPS_TO_GROUPS, new MemberGroupsChangeEventPayload(
                new Long[] {2L}, GroupAuditCommon.NULL_PARENT_ID, "jsmith"));
        assertEquals(errors, CollectorRegistry.defaultRegistry.getSampleValue("appian_glog_error_count_total"));

        assertEquals(List.of(
                row("Groups Added", "u-jsmith", "jsmith", "g-1", "Engineering", "g-2;g-3", "Backend;Frontend"),
                row("Groups Removed", "u-jsmith", "jsmith", "g-1", "Engineering", "g-3", "Frontend")), module.rows());
    }

    @Test
    void groupsCreatedUnderParents() {
        // New groups must be in the directory first, or their UUIDs and names would show as
        // unknown.
        module.directory.putGroup(4L, "g-4", "Platform");
        module.directory.putGroup(5L, "g-5", "Mobile");
        module.directory.putGroup(6L, "g-6", "Guests");
        // Parents run parallel to ids: 4 and 5 under 1, 3 under 2, and 6 under null. The expected
        // output merges ids 4 and 5 into a single row in payload order and writes nothing for the
        // null parent.
        module.raise(AgGroupChangeAuditEvent.CREATE_GROUPS, new CreateGroupsPayload(
                new Group[] {new Group(1L), new Group(null), new Group(2L), new Group(1L)},
                new Long[] {4L, 6L, 3L, 5L}, "jsmith"));
        // A NULL_PARENT_ID parent yields no row either, so only the two rows from the first event
        // are expected.
        module.raise(AgGroupChangeAuditEvent.CREATE_GROUPS, new CreateGroupsPayload(
                new Group[] {new Group(GroupAuditCommon.NULL_PARENT_ID)}, new Long[] {6L}, "jsmith"));

        assertEquals(List.of(
                row("Child Group Added", "u-jsmith", "jsmith", "g-1", "Engineering", "g-4;g-5", "Platform;Mobile"),
                row("Child Group Added", "u-jsmith", "jsmith", "g-2", "Backend", "g-3", "Frontend")), module.rows());
    }

    @Test
    void oneGroupsParentChanged() {
        UpdateGroupsPayload moved = new UpdateGroupsPayload("jsmith");
        // Moving group 3 from parent 1 to parent 2 gives a removal under Engineering and then an
        // addition under Backend.
        moved.add(3L, 2L, 1L);
        module.raise(UPDATE_GROUP, moved);
        UpdateGroupsPayload unchanged = new UpdateGroupsPayload("jsmith");
        // When the new and old parent are equal (2 and 2), no row is written.
        unchanged.add(3L, 2L, 2L);
        module.raise(UPDATE_GROUP, unchanged);

        assertEquals(List.of(
                row("Child Group Removed", "u-jsmith", "jsmith", "g-1", "Engineering", "g-3", "Frontend"),
                row("Child Group Added", "u-jsmith", "jsmith", "g-2", "Backend", "g-3", "Frontend")), module.rows());
    }

    @Test
    void bulkParentChangesInOrder() {
        UpdateGroupsPayload payload = new UpdateGroupsPayload("jsmith");
        // Entry one moves 3 from no parent to 2, which gives only an addition. Entry two moves 2
        // to no parent, which UPDATE_GROUPS skips. Entry three moves 2 from 1 to 3, which gives a
        // removal under 1 and then an addition under 3, in entry order.
        payload.add(3L, 2L, GroupAuditCommon.NULL_PARENT_ID);
        payload.add(2L, GroupAuditCommon.NULL_PARENT_ID, 1L);
        payload.add(2L, 3L, 1L);
        module.raise(UPDATE_GROUPS, payload);

        assertEquals(List.of(
                row("Child Group Added", "u-jsmith", "jsmith", "g-2", "Backend", "g-3", "Frontend"),
                row("Child Group Removed", "u-jsmith", "jsmith", "g-1", "Engineering", "g-2", "Backend"),
                row("Child Group Added", "u-jsmith", "jsmith", "g-3", "Frontend", "g-2", "Backend")), module.rows());
    }

    @Test
    void changesByImport() {
        module.directory.putGroup(4L, "g-4", "Platform");
        // Old parent 1 becomes new parent 2, so rows are written for both. New members {4, 1,
        // null} less old members {1} leaves only 4, because null is dropped.
        module.raise(GROUP_CHANGES_BY_IMPORT, new GroupChangeForImportAuditEventPayload(
                3L, 2L, new Long[] {4L, 1L, null}, 1L, new Long[] {1L}, "jsmith"));
        // A null member array lists nothing, and a NULL_PARENT_ID old parent gives no removal, so
        // only the addition under Engineering remains.
        module.raise(GROUP_CHANGES_BY_IMPORT, new GroupChangeForImportAuditEventPayload(
                2L, 1L, null, GroupAuditCommon.NULL_PARENT_ID, new Long[] {3L}, "jsmith"));

        assertEquals(List.of(
                row("Child Group Added", "u-jsmith", "jsmith", "g-2", "Backend", "g-3", "Frontend"),
                row("Child Group Removed", "u-jsmith", "jsmith", "g-1", "Engineering", "g-3", "Frontend"),
                row("Groups Added", "u-jsmith", "jsmith", "g-3", "Frontend", "g-4", "Platform"),
                row("Child Group Added", "u-jsmith", "jsmith", "g-1", "Engineering", "g-2", "Backend")), module.rows());
    }

    @Test
    void longMemberListsSplitByMaxMembersPerLog() {
        // The property is set to 2 only around the raise and cleared in finally, so other tests
        // see the default. Three members then split into a row of two and a row of one.
        System.setProperty(GroupAuditCommon.CUSTOM_PROPERTY_MAX_MEMBERS_PER_LOG, "2");
        try {
            module.raise(ADD_USERS_TO_GROUPS, users(new String[] {"jsmith", "alice", "bob"}, 2L));
        } finally {
            System.clearProperty(GroupAuditCommon.CUSTOM_PROPERTY_MAX_MEMBERS_PER_LOG);
        }

        assertEquals(List.of(
                row("Users Added", "u-jsmith", "jsmith", "g-2", "Backend", "u-jsmith;u-alice", "jsmith;alice"),
                row("Users Added", "u-jsmith", "jsmith", "g-2", "Backend", "u-bob", "bob")), module.rows());
    }

    @Test
    void csvAuditLogRows() {
        long before = System.currentTimeMillis();
        // The user "ghost" and group 9 are not in the directory. The expected rows keep their
        // names but show the unknown marker for their UUIDs. Group 9 still gets a row, with
        // unknown UUID and name.
        module.raise(ADD_USERS_TO_GROUPS, new MemberUsersChangeEventPayload(
                new String[] {"alice", "ghost"}, new Long[] {2L, 9L}, "Administrator"));
        // An actor missing from the directory keeps its username, but its UUID shows as unknown.
        module.raise(ADD_USERS_TO_GROUPS, new MemberUsersChangeEventPayload(new String[] {"bob"}, new Long[] {2L}, "nobody"));

        assertEquals("Timestamp,Action,Actor UUID,Actor Username,Acting On Behalf Of User UUID,"
                + "Acting On Behalf Of Username,Group UUID,Group Name,Member UUIDs,Member Names\r\n",
                new Log4jGroupAuditLogger.Layout().getHeader());
        // The first field of a captured line is the event time in epoch milliseconds, so it must
        // fall between the times read before and after the raise.
        long timestamp = Long.parseLong(module.lines.get(0).split(",")[0]);
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
        assertEquals(List.of(
                row("Users Added", "SYSTEM_ADMINISTRATOR_USER0", "Administrator", "g-2", "Backend",
                        "u-alice;[unknown]", "alice;ghost"),
                row("Users Added", "SYSTEM_ADMINISTRATOR_USER0", "Administrator", "[unknown]", "[unknown]",
                        "u-alice;[unknown]", "alice;ghost"),
                row("Users Added", "[unknown]", "nobody", "g-2", "Backend", "u-bob", "bob")), module.rows());
    }

    @Test
    void metricsObserveHandledEventsAndCountFailures() {
        CollectorRegistry registry = CollectorRegistry.defaultRegistry;
        // The first raise registers both metrics, so the later reads can unbox to double without a
        // null.
        module.raise(ADD_USERS_TO_GROUPS, users(new String[] {"alice"}, 2L));
        double handled = registry.getSampleValue("appian_glog_logging_time_count");
        double errors = registry.getSampleValue("appian_glog_error_count_total");

        module.raise(ADD_USERS_TO_GROUPS, users(new String[] {"alice"}, 2L));
        // Each handled event adds one to the logging-time count and leaves the error counter
        // unchanged.
        assertEquals(handled + 1, registry.getSampleValue("appian_glog_logging_time_count"));
        assertEquals(errors, registry.getSampleValue("appian_glog_error_count_total"));

        // Calling the handler directly with an unregistered event type adds one to the error
        // counter, adds nothing to the logging-time count and writes no row, so only the two
        // earlier rows remain.
        module.context.getBean(GroupServiceEventAuditHandler.class)
                .handle(new GroupChangeAuditEventType<>("OTHER"), users(new String[] {"alice"}, 2L));
        assertEquals(handled + 1, registry.getSampleValue("appian_glog_logging_time_count"));
        assertEquals(errors + 1, registry.getSampleValue("appian_glog_error_count_total"));
        assertEquals(2, module.rows().size());
    }
}
