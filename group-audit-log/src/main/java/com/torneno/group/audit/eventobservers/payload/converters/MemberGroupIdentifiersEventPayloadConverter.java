/*
 * Builds one audit record for adding or removing member groups under a single parent group,
 * resolving names and UUIDs of the parent and all members in one admin lookup. The audit action is
 * picked from the event type through the inherited getAction and the map returned by
 * getEventTypeGroupAuditActionMap.
 */
package com.torneno.group.audit.eventobservers.payload.converters;

import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.GroupAttributes;
import com.torneno.group.audit.GroupAttributesRetriever;
import com.torneno.group.audit.GroupAuditAction;
import com.torneno.group.audit.GroupAuditCommon;
import com.torneno.group.audit.GroupMemberInfo;
import com.torneno.group.audit.ParentGroupAndMemberInfo;
import com.torneno.group.audit.eventobservers.DefaultEventActionHelperPayloadConverter;
import com.torneno.group.audit.eventobservers.GroupChangeAuditEventType;
import com.torneno.group.audit.eventobservers.payload.MemberGroupsChangeEventPayload;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MemberGroupIdentifiersEventPayloadConverter
    extends DefaultEventActionHelperPayloadConverter<MemberGroupsChangeEventPayload> {

    private final GroupAttributesRetriever groupAttributesRetriever;

    public MemberGroupIdentifiersEventPayloadConverter(GroupAttributesRetriever groupAttributesRetriever) {
        this.groupAttributesRetriever = groupAttributesRetriever;
    }

    @Override
    public List<ParentGroupAndMemberInfo> convert(EventType<MemberGroupsChangeEventPayload> eventType,
        MemberGroupsChangeEventPayload payload) {
        GroupAuditAction action = getAction(eventType);

        // Insertion order puts a valid parent first, and the lookup set drops duplicate member
        // ids; the member list below still follows the payload, duplicates included.
        HashSet<Long> allGroupIds = new LinkedHashSet<>();
        if (GroupAuditCommon.isGroupIdValid(payload.getParentGroup())) {
            allGroupIds.add(payload.getParentGroup());
        }
        allGroupIds.addAll(payload.getModifiedMemberGroups());

        Map<Long, GroupAttributes> groupAttributesMap
            = groupAttributesRetriever.getGroupAttributesFromIdsAsAdmin(allGroupIds);

        // Each modified member id must come back from the lookup, since its attributes are read
        // without a null check.
        List<GroupMemberInfo> memberDetailsList = payload.getModifiedMemberGroups()
            .stream()
            .map(id -> {
                GroupAttributes memberAttrs = groupAttributesMap.get(id);
                return new GroupMemberInfo(memberAttrs.groupName(), memberAttrs.groupUuid());
            })
            .toList();
        // An invalid parent id is never put in the lookup set, so it normally finds no entry here;
        // the member list built above is then discarded.
        GroupAttributes parentAttrs = groupAttributesMap.get(payload.getParentGroup());
        // No entry when the parent id is invalid or was not retrieved.
        if (parentAttrs == null) {
            return List.of();
        }

        return List.of(new ParentGroupAndMemberInfo(
            parentAttrs.groupName(),
            parentAttrs.groupUuid(),
            action,
            memberDetailsList
        ));
    }

    @Override
    public boolean canConvert(Class<?> payloadClassToCheck) {
        return MemberGroupsChangeEventPayload.class.isAssignableFrom(payloadClassToCheck);
    }

    /**
     * Only these two event types map to an action; how getAction treats any other type is left to
     * the inherited helper.
     */
    @Override
    protected Map<EventType<MemberGroupsChangeEventPayload>, GroupAuditAction> getEventTypeGroupAuditActionMap() {
        return Map.of(
            GroupChangeAuditEventType.ADD_GROUPS_TO_GROUPS, GroupAuditAction.GROUPS_ADDED,
            GroupChangeAuditEventType.REMOVE_GROUPS_FROM_GROUPS, GroupAuditAction.GROUPS_REMOVED
        );
    }
}
