/*
 * Checks the rules beneath the jobs: unknown-value fallbacks when a lookup misses or fails, and
 * the parsing of the member limit. It also checks that converters reject event types they do not
 * support and that unsupported payload classes are handled quietly. It covers the filters on blank
 * actors, import members and move-to-no-parent entries. Most tests use beans from a fresh
 * AuditModule, while some build a retriever over a lookup that throws, to reach the failure paths.
 */
package com.torneno.group.audit;

import static com.torneno.group.audit.AuditModule.row;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.ADD_USERS_TO_GROUPS;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.GROUP_CHANGES_BY_IMPORT;
import static com.torneno.group.audit.eventobservers.GroupChangeAuditEventType.UPDATE_GROUP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.ag.AgGroupChangeAuditEvent;
import com.torneno.ag.CreateGroupsPayload;
import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.eventobservers.GroupAttributesRetrieverImpl;
import com.torneno.group.audit.eventobservers.GroupChangeAuditEventType;
import com.torneno.group.audit.eventobservers.GroupManagementAuditSuiteConfigurationAdapter;
import com.torneno.group.audit.eventobservers.GroupServiceEventAuditHandler;
import com.torneno.group.audit.eventobservers.payload.GroupChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.GroupChangeForImportAuditEventPayload;
import com.torneno.group.audit.eventobservers.payload.MemberUsersChangeEventPayload;
import com.torneno.group.audit.eventobservers.payload.UpdateGroupsPayload;
import com.torneno.group.audit.eventobservers.payload.converters.CreateGroupsEventPayloadConverter;
import com.torneno.group.audit.eventobservers.payload.converters.GroupChangeForImportAuditEventPayloadConverter;
import com.torneno.group.audit.eventobservers.payload.converters.UpdateGroupsEventPayloadConverter;
import com.torneno.group.audit.eventobservers.payload.converters.UserAndGroupIdentifiersEventPayloadConverter;
import com.torneno.object.query.converter.UserGroupConverterToUuid;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suiteapi.personalization.Group;

import io.prometheus.client.CollectorRegistry;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class GroupAuditRulesTest {
    /**
     * The marker the module writes in place of any UUID or name it cannot resolve.
     */
    private static final String UNKNOWN = GroupAuditCommon.UNKNOWN_AUDIT_DETAIL;
    private final AuditModule module = new AuditModule();

    @AfterEach
    void close() {
        module.close();
    }

    @Test
    void userUuidsFallBackToUnknown() {
        UserUuidRetriever retriever = module.context.getBean(UserUuidRetriever.class);
        // Known users resolve, unknown names map to the marker and the administrator name maps to
        // its fixed UUID; an empty set gives an empty map.
        assertEquals(Map.of("alice", "u-alice", "ghost", UNKNOWN, "Administrator", "SYSTEM_ADMINISTRATOR_USER0"),
                retriever.getUserUuidsFromUserNamesAsAdmin(Set.of("alice", "ghost", "Administrator")));
        assertEquals(Map.of(), retriever.getUserUuidsFromUserNamesAsAdmin(Set.of()));

        // When the underlying lookup throws, every requested name maps to the marker instead of
        // the exception propagating.
        UserUuidRetriever failing = new UserUuidRetrieverAdapter(new UserGroupConverterToUuid(null) {
            @Override
            public Map<String, String> getUserUuidsFromUserNames(Set<String> usernames) {
                throw new IllegalStateException("directory down");
            }
        });
        assertEquals(Map.of("alice", UNKNOWN, "bob", UNKNOWN), failing.getUserUuidsFromUserNamesAsAdmin(Set.of("alice", "bob")));
    }

    @Test
    void groupAttributesFallBackToUnknown() {
        // An empty name, a null UUID, or both are each expected to come back as the marker.
        module.directory.putGroup(4L, "g-4", "");
        module.directory.putGroup(5L, null, "Mobile");
        module.directory.putGroup(6L, null, null);
        GroupAttributesRetriever retriever = module.context.getBean(GroupAttributesRetriever.class);
        // An id that is not in the directory still gets an entry, with both fields unknown.
        // NULL_PARENT_ID is requested but left out of the result.
        assertEquals(Map.of(
                1L, new GroupAttributes(1L, "g-1", "Engineering"),
                4L, new GroupAttributes(4L, "g-4", UNKNOWN),
                5L, new GroupAttributes(5L, UNKNOWN, "Mobile"),
                6L, new GroupAttributes(6L, UNKNOWN, UNKNOWN),
                9L, new GroupAttributes(9L, UNKNOWN, UNKNOWN)),
                retriever.getGroupAttributesFromIdsAsAdmin(Set.of(1L, 4L, 5L, 6L, 9L, GroupAuditCommon.NULL_PARENT_ID)));

        // When the provider throws, each requested id maps to attributes with both fields unknown.
        GroupAttributesRetriever failing = new GroupAttributesRetrieverImpl(new ServiceContextProvider(null) {
            @Override
            public ServiceContext get() {
                throw new IllegalStateException("directory down");
            }
        });
        assertEquals(Map.of(1L, new GroupAttributes(1L, UNKNOWN, UNKNOWN)), failing.getGroupAttributesFromIdsAsAdmin(Set.of(1L)));
    }

    @Test
    void maxMembersPerLogUnsetNotANumberOrZeroMeansTenThousand() {
        GroupManagementAuditSuiteConfiguration configuration =
                new GroupManagementAuditSuiteConfigurationAdapter(new SuiteConfiguration());
        // With the property unset, the value is the default.
        assertEquals(GroupAuditCommon.DEFAULT_MAX_MEMBERS_PER_LOG, configuration.getGroupAuditLogMaxMembersPerLog());
        // A value that is not a number, and zero, also fall back to the default; each value is
        // cleared in finally before the next one is tried.
        for (String value : List.of("ten", "0")) {
            System.setProperty(GroupAuditCommon.CUSTOM_PROPERTY_MAX_MEMBERS_PER_LOG, value);
            try {
                assertEquals(GroupAuditCommon.DEFAULT_MAX_MEMBERS_PER_LOG, configuration.getGroupAuditLogMaxMembersPerLog());
            } finally {
                System.clearProperty(GroupAuditCommon.CUSTOM_PROPERTY_MAX_MEMBERS_PER_LOG);
            }
        }
    }

    @Test
    void convertersRejectEventTypesTheyDoNotSupport() {
        // Each converter throws UnsupportedOperationException when given an event type named
        // OTHER.
        assertThrows(UnsupportedOperationException.class, () -> module.context.getBean(UserAndGroupIdentifiersEventPayloadConverter.class)
                .convert(new GroupChangeAuditEventType<>("OTHER"), new MemberUsersChangeEventPayload(new String[0], new Long[0], "jsmith")));
        assertThrows(UnsupportedOperationException.class, () -> module.context.getBean(UpdateGroupsEventPayloadConverter.class)
                .convert(new GroupChangeAuditEventType<>("OTHER"), new UpdateGroupsPayload("jsmith")));
        // This is the four-argument import constructor, which has no old-parent or old-members
        // argument.
        assertThrows(UnsupportedOperationException.class, () -> module.context.getBean(GroupChangeForImportAuditEventPayloadConverter.class)
                .convert(new GroupChangeAuditEventType<>("OTHER"), new GroupChangeForImportAuditEventPayload(1L, null, null, "jsmith")));
        assertThrows(UnsupportedOperationException.class, () -> module.context.getBean(CreateGroupsEventPayloadConverter.class)
                .convert(new EventType<>("OTHER"), new CreateGroupsPayload(new Group[0], new Long[0], "jsmith")));
    }

    @Test
    void unsupportedPayloadClassIsLoggedNotThrownNorCounted() {
        CollectorRegistry registry = CollectorRegistry.defaultRegistry;
        Double handled = registry.getSampleValue("appian_glog_logging_time_count");
        Double errors = registry.getSampleValue("appian_glog_error_count_total");
        // The lambda payload belongs to a class that no converter takes.
        GroupChangeEventPayload unsupported = () -> "jsmith";

        // Such a payload is expected to write no row, to leave both metrics unchanged and to throw
        // nothing.
        module.context.getBean(GroupServiceEventAuditHandler.class).handle(new EventType<>("OTHER"), unsupported);

        assertEquals(List.of(), module.rows());
        assertEquals(handled, registry.getSampleValue("appian_glog_logging_time_count"));
        assertEquals(errors, registry.getSampleValue("appian_glog_error_count_total"));
    }

    @Test
    void blankActorAndNoLoggedInUserShowAsUnknown() {
        // With no logged-in user and a blank actor, the actor and acting-on-behalf-of columns all
        // show the marker, so the expected row is built by hand rather than with row().
        module.context.getBean(SecurityContextProvider.class).set(null);
        module.raise(ADD_USERS_TO_GROUPS, new MemberUsersChangeEventPayload(new String[] {"bob"}, new Long[] {2L}, " "));

        assertEquals(List.of(List.of("Users Added", UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, "g-2", "Backend", "u-bob", "bob")),
                module.rows());
    }

    @Test
    void importListsOnlyMembersNewAgainstOldMembers() {
        // With no old members, the null entry is dropped and groups 2 and 3 are listed in payload
        // order.
        module.raise(GROUP_CHANGES_BY_IMPORT, new GroupChangeForImportAuditEventPayload(
                1L, null, new Long[] {2L, null, 3L}, "jsmith"));
        // The parent is unchanged (2 to 2) and the members are the same, so this event writes no
        // row.
        module.raise(GROUP_CHANGES_BY_IMPORT, new GroupChangeForImportAuditEventPayload(
                1L, 2L, new Long[] {3L}, 2L, new Long[] {3L}, "jsmith"));

        assertEquals(List.of(row("Groups Added", "u-jsmith", "jsmith", "g-1", "Engineering", "g-2;g-3", "Backend;Frontend")),
                module.rows());
    }

    @Test
    void updateGroupRecordsMoveToNoParentWhereUpdateGroupsSkipsIt() {
        UpdateGroupsPayload payload = new UpdateGroupsPayload("jsmith");
        // Unlike UPDATE_GROUPS, UPDATE_GROUP writes the removal from old parent 1 even though the
        // new parent is NULL_PARENT_ID.
        payload.add(3L, GroupAuditCommon.NULL_PARENT_ID, 1L);
        module.raise(UPDATE_GROUP, payload);

        assertEquals(List.of(row("Child Group Removed", "u-jsmith", "jsmith", "g-1", "Engineering", "g-3", "Frontend")),
                module.rows());
    }
}
