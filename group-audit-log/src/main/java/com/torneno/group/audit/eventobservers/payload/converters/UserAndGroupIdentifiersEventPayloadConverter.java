/*
 * Builds audit records for users joining or leaving groups: one record for each valid target
 * group, each listing the same affected users. convert fetches group attributes for the distinct
 * valid group ids in one admin lookup. It resolves user UUIDs once through getGroupMemberDetails
 * and pairs each group with that shared member list. The action comes from the event type through
 * the inherited getAction and getEventTypeGroupAuditActionMap.
 */
package com.torneno.group.audit.eventobservers.payload.converters;

import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.GroupAttributes;
import com.torneno.group.audit.GroupAttributesRetriever;
import com.torneno.group.audit.GroupAuditAction;
import com.torneno.group.audit.GroupAuditCommon;
import com.torneno.group.audit.GroupMemberInfo;
import com.torneno.group.audit.ParentGroupAndMemberInfo;
import com.torneno.group.audit.UserUuidRetriever;
import com.torneno.group.audit.eventobservers.DefaultEventActionHelperPayloadConverter;
import com.torneno.group.audit.eventobservers.GroupChangeAuditEventType;
import com.torneno.group.audit.eventobservers.payload.MemberUsersChangeEventPayload;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAndGroupIdentifiersEventPayloadConverter
    extends DefaultEventActionHelperPayloadConverter<MemberUsersChangeEventPayload> {

    private static final Logger LOG = LoggerFactory.getLogger(UserAndGroupIdentifiersEventPayloadConverter.class);

    private final UserUuidRetriever userUuidRetriever;
    private final GroupAttributesRetriever groupAttributesRetriever;

    public UserAndGroupIdentifiersEventPayloadConverter(
        UserUuidRetriever userUuidRetriever,
        GroupAttributesRetriever groupAttributesRetriever
    ) {
        this.userUuidRetriever = userUuidRetriever;
        this.groupAttributesRetriever = groupAttributesRetriever;
    }

    @Override
    public List<ParentGroupAndMemberInfo> convert(EventType<MemberUsersChangeEventPayload> eventType,
        MemberUsersChangeEventPayload payload) {
        GroupAuditAction action = getAction(eventType);

        // The LinkedHashSet drops invalid and repeated ids while keeping payload order, so [3, 3,
        // 5] yields records for 3, then 5.
        Set<Long> parentGroupIds = payload.getGroupIds().stream()
            .filter(id -> GroupAuditCommon.isGroupIdValid(id))
            .collect(Collectors.toCollection(LinkedHashSet::new));

        Map<Long, GroupAttributes> groupAttributesMap =
            groupAttributesRetriever.getGroupAttributesFromIdsAsAdmin(parentGroupIds);

        // Generate member details once here to avoid retrieving member details for each parentGroup
        List<GroupMemberInfo> memberDetailsList = getGroupMemberDetails(payload);

        // Every record holds the same list instance; Stream.toList in getGroupMemberDetails
        // returns an unmodifiable list, so one record cannot alter another's members.
        return parentGroupIds.stream()
            .map(parentId -> {
                // Each valid group id must come back from the lookup, as its attributes are read
                // without a null check.
                GroupAttributes parentAttr = groupAttributesMap.get(parentId);
                return new ParentGroupAndMemberInfo(
                    parentAttr.groupName(),
                    parentAttr.groupUuid(),
                    action,
                    memberDetailsList
                );
            })
            .toList();
    }

    @Override
    public boolean canConvert(Class<?> payloadClassToCheck) {
        return MemberUsersChangeEventPayload.class.isAssignableFrom(payloadClassToCheck);
    }

    /**
     * JOIN_GROUP and LEAVE_GROUP are audited with the same actions as the add and remove events.
     */
    @Override
    protected Map<EventType<MemberUsersChangeEventPayload>, GroupAuditAction> getEventTypeGroupAuditActionMap() {
        return Map.of(
            GroupChangeAuditEventType.ADD_USERS_TO_GROUPS, GroupAuditAction.USERS_ADDED,
            GroupChangeAuditEventType.REMOVE_USERS_FROM_GROUPS, GroupAuditAction.USERS_REMOVED,
            GroupChangeAuditEventType.JOIN_GROUP, GroupAuditAction.USERS_ADDED,
            GroupChangeAuditEventType.LEAVE_GROUP, GroupAuditAction.USERS_REMOVED
        );
    }

    private List<GroupMemberInfo> getGroupMemberDetails(MemberUsersChangeEventPayload payload) {
        try {
            // The UUID lookup gets each distinct username once; Set.copyOf throws on a null
            // username, which sends the call to the fallback below.
            Set<String> usernames = Set.copyOf(payload.getUsernames());
            Map<String, String> usernameToUuidMap =  userUuidRetriever.getUserUuidsFromUserNamesAsAdmin(usernames);

            // Output keeps the payload's order and duplicates; a username absent from the returned
            // map gets a null UUID.
            return payload.getUsernames().stream()
                .map(username -> new GroupMemberInfo(username, usernameToUuidMap.get(username)))
                .toList();
        } catch (Exception e) {
            // If retrieving the users' uuids fails, log the error but do not fail event logging
            LOG.error("Error retrieving uuid for users. We won't provide uuid in audit log.", e);
            // Any failure, whether in the copy, the lookup or the mapping, gives every user the
            // placeholder UUID instead, so the audit still records the usernames.
            return payload.getUsernames().stream()
                .map(val -> new GroupMemberInfo(val, "[unknown]"))
                .toList();
        }
    }
}
