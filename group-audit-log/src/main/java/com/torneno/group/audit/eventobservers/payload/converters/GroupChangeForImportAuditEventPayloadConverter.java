/*
 * Turns one import-time group change into audit records for parent moves and newly added member
 * groups. convert first collects every group id it will need and fetches their attributes in a
 * single admin lookup. It then builds the parent set/unset records, followed by one record for the
 * added members, all reading from that shared map. The added-member set is computed twice from the
 * same payload fields, once for the lookup and once for the records, so both see the same ids. The
 * record builders read names from the map without null checks, so each id they use must come back
 * from the lookup.
 */
package com.torneno.group.audit.eventobservers.payload.converters;

import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.GroupAttributes;
import com.torneno.group.audit.GroupAttributesRetriever;
import com.torneno.group.audit.GroupAuditAction;
import com.torneno.group.audit.GroupAuditCommon;
import com.torneno.group.audit.GroupMemberInfo;
import com.torneno.group.audit.ParentGroupAndMemberInfo;
import com.torneno.group.audit.eventobservers.EventPayloadConverter;
import com.torneno.group.audit.eventobservers.GroupChangeAuditEventType;
import com.torneno.group.audit.eventobservers.payload.GroupChangeForImportAuditEventPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Converter used for bulk group management operations during import, handles
 * payloads for groups whose members and parent groups both may need to be updated
 *
 * Note: groupId refers to the specific single group we are looking at the members or parent group for,
 *       memberIds are the set of groups we are looking to see have been moved into groupId's
 *       inverse is true for parentGroupId (may be fully disconnected)
 *
 *       oldMemberIds refers to the old members sent, just used to figure out what has been
 *       newly added
 */
public class GroupChangeForImportAuditEventPayloadConverter
    implements EventPayloadConverter<GroupChangeForImportAuditEventPayload> {

    private final GroupAttributesRetriever groupAttributesRetriever;

    public GroupChangeForImportAuditEventPayloadConverter(GroupAttributesRetriever groupAttributesRetriever) {
        this.groupAttributesRetriever = groupAttributesRetriever;
    }

    @Override
    public List<ParentGroupAndMemberInfo> convert(EventType<GroupChangeForImportAuditEventPayload> eventType,
        GroupChangeForImportAuditEventPayload payload) {
        // Only GROUP_CHANGES_BY_IMPORT is accepted; canConvert checks just the payload class, so
        // any other event type carrying this payload ends here with an exception.
        if (eventType != GroupChangeAuditEventType.GROUP_CHANGES_BY_IMPORT) {
            throw new UnsupportedOperationException(eventType + " is not supported by " + this.getClass().getName());
        }

        List<ParentGroupAndMemberInfo> parentGroupAndMemberInfoList = new ArrayList<>();
        Map<Long, GroupAttributes> groupAttributesMap =
            groupAttributesRetriever.getGroupAttributesFromIdsAsAdmin(getAllValidGroupIds(payload));

        // Parent records come before member records in the result, e.g. a move from parent 3 to
        // parent 8 plus new members yields PARENT_GROUP_SET, PARENT_GROUP_UNSET, GROUPS_ADDED in
        // that order.
        parentGroupAndMemberInfoList.addAll(getListOfParentGroupAndMemberInfoForParent(payload, groupAttributesMap));
        parentGroupAndMemberInfoList.addAll(getListOfParentGroupAndMemberInfoForMembers(payload, groupAttributesMap));

        return parentGroupAndMemberInfoList;
    }

    @Override
    public boolean canConvert(Class<?> payloadClassToCheck) {
        return GroupChangeForImportAuditEventPayload.class.isAssignableFrom(payloadClassToCheck);
    }

    // Check if the current member ID list is null, or the old one is null or empty;
    // if so, return all members added since there were no members before
    // else, compare the old and current member ID lists to filter out newly added members
    private Long[] getNewMemberIdsToBeAdded(Long[] memberIds, Long[] oldMemberIds) {
        // Example: memberIds [5, null, 7] with oldMemberIds null or [] gives [5, 7]; with
        // oldMemberIds [5] the lower path gives [7]. A null or empty memberIds here gives null,
        // but an empty memberIds with non-empty old ids gives an empty array, so callers test for
        // both.
        if (memberIds == null || oldMemberIds == null || oldMemberIds.length == 0) {
            return (memberIds == null || memberIds.length == 0)
                ? null
                : Arrays.stream(memberIds).filter(Objects::nonNull).toArray(Long[]::new);
        }

        // The map only serves as a lookup set of old ids; duplicates in oldMemberIds collapse into
        // one key.
        Map<Long, Boolean> oldMemberIdsAsMap = new HashMap<>();
        for (Long id: oldMemberIds) {
            oldMemberIdsAsMap.put(id, true);
        }

        return Arrays.stream(memberIds)
            .filter(i -> i != null && !oldMemberIdsAsMap.containsKey(i))
            .toArray(Long[]::new);
    }

    /**
     * Gathers the modified group, any real old and new parent, and the newly added members, so
     * convert needs only one retriever call.
     */
    private Set<Long> getAllValidGroupIds(GroupChangeForImportAuditEventPayload payload) {
        Long groupIdToBeModified = payload.groupId();
        Long parentGroupIdToAddTo = payload.parentGroupId();
        Long parentGroupIdToRemoveFrom = payload.oldParentGroupId();

        Long[] memberIdsToBeAdded = getNewMemberIdsToBeAdded(payload.memberIds(), payload.oldMemberIds());

        ArrayList<Long> allGroupIds = new ArrayList<>();
        // groupId is added unchecked, and Set.copyOf below throws NullPointerException on a null
        // element, so a payload with a null groupId fails here.
        allGroupIds.add(groupIdToBeModified);

        if (isParentIdValid(parentGroupIdToAddTo)) {
            allGroupIds.add(parentGroupIdToAddTo);
        }

        if (isParentIdValid(parentGroupIdToRemoveFrom)) {
            allGroupIds.add(parentGroupIdToRemoveFrom);
        }

        if (memberIdsToBeAdded != null && memberIdsToBeAdded.length != 0) {
            allGroupIds.addAll(Arrays.asList(memberIdsToBeAdded));
        }

        // Set.copyOf drops duplicates, so a member that is also a parent is looked up once.
        return Set.copyOf(allGroupIds);
    }

    /**
     * NULL_PARENT_ID marks the absence of a parent, so it is kept out of both the lookup and the
     * parent records.
     */
    private boolean isParentIdValid(Long parentId) {
        return parentId != null && !parentId.equals(GroupAuditCommon.NULL_PARENT_ID);
    }

    /**
     * Emits up to two records, each listing the modified group as the single member of the parent
     * it joined or left.
     */
    private List<ParentGroupAndMemberInfo> getListOfParentGroupAndMemberInfoForParent(
        GroupChangeForImportAuditEventPayload payload,
        Map<Long, GroupAttributes> groupAttributesMap
    ) {
        List<ParentGroupAndMemberInfo> parentGroupAndMemberInfoList = new ArrayList<>();
        Long groupIdToBeModified = payload.groupId();
        // Name and UUID of the modified group are read once and reused in both records.
        String groupName = groupAttributesMap.get(groupIdToBeModified).groupName();
        String groupUuid = groupAttributesMap.get(groupIdToBeModified).groupUuid();

        Long newParentGroupId = payload.parentGroupId();
        Long oldParentGroupId = payload.oldParentGroupId();

        // An unchanged parent, including both being null, produces no records. Example: old 3 and
        // new NULL_PARENT_ID give only PARENT_GROUP_UNSET on group 3.
        if (!Objects.equals(newParentGroupId, oldParentGroupId)) {
            if (isParentIdValid(newParentGroupId)) {
                GroupAttributes newParentGroupAttributes = groupAttributesMap.get(newParentGroupId);
                ParentGroupAndMemberInfo newParentAndGroupInfo = new ParentGroupAndMemberInfo(
                    newParentGroupAttributes.groupName(),
                    newParentGroupAttributes.groupUuid(),
                    GroupAuditAction.PARENT_GROUP_SET,
                    List.of(new GroupMemberInfo(groupName, groupUuid))
                );
                parentGroupAndMemberInfoList.add(newParentAndGroupInfo);
            }

            if (isParentIdValid(oldParentGroupId)) {
                GroupAttributes oldParentGroupAttributes = groupAttributesMap.get(oldParentGroupId);
                ParentGroupAndMemberInfo oldParentAndGroupInfo = new ParentGroupAndMemberInfo(
                    oldParentGroupAttributes.groupName(),
                    oldParentGroupAttributes.groupUuid(),
                    GroupAuditAction.PARENT_GROUP_UNSET,
                    List.of(new GroupMemberInfo(groupName, groupUuid))
                );
                parentGroupAndMemberInfoList.add(oldParentAndGroupInfo);
            }
        }

        return parentGroupAndMemberInfoList;
    }

    /**
     * Returns at most one GROUPS_ADDED record for groupId, holding every newly added member with a
     * valid id.
     */
    private List<ParentGroupAndMemberInfo> getListOfParentGroupAndMemberInfoForMembers(
        GroupChangeForImportAuditEventPayload payload,
        Map<Long, GroupAttributes> groupAttributesMap
    ) {
        // This should always be the parent group to the groups being added as members
        GroupAttributes groupToBeModified = groupAttributesMap.get(payload.groupId());

        Long[] memberIdsToBeAdded = getNewMemberIdsToBeAdded(payload.memberIds(), payload.oldMemberIds());

        if (memberIdsToBeAdded != null && memberIdsToBeAdded.length != 0) {
            List<GroupMemberInfo> memberInfoList = new ArrayList<>();

            for (Long memberId: memberIdsToBeAdded) {
                // getAllValidGroupIds adds every non-null new member without this check, so
                // members rejected here are looked up but left out of the record.
                if (GroupAuditCommon.isGroupIdValid(memberId)) {
                    GroupAttributes attributes = groupAttributesMap.get(memberId);
                    memberInfoList.add(new GroupMemberInfo(attributes.groupName(), attributes.groupUuid()));
                }
            }

            // If every new member fails the check, the record is still emitted with an empty
            // member list.
            return List.of(
                new ParentGroupAndMemberInfo(
                    groupToBeModified.groupName(),
                    groupToBeModified.groupUuid(),
                    GroupAuditAction.GROUPS_ADDED,
                    memberInfoList
                )
            );
        }

        // A mutable empty list, unlike the immutable List.of above; convert only reads it through
        // addAll.
        return new ArrayList<>();
    }
}
