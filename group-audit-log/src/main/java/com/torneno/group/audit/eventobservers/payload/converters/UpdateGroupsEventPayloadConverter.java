/*
 * Converts a batch of group updates into parent-change audit records: a PARENT_GROUP_UNSET and/or
 * PARENT_GROUP_SET for each update whose parent actually changed. convert accepts only
 * UPDATE_GROUP and UPDATE_GROUPS and collects valid child and parent ids from every update. It
 * fetches all their attributes with one admin lookup, then walks the updates in order against that
 * map. skipLogging suppresses UPDATE_GROUPS entries that clear the parent.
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
import com.torneno.group.audit.eventobservers.payload.UpdateGroupInfo;
import com.torneno.group.audit.eventobservers.payload.UpdateGroupsPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateGroupsEventPayloadConverter implements EventPayloadConverter<UpdateGroupsPayload> {
    private final GroupAttributesRetriever groupAttributesRetriever;
    private static final Logger LOG = LoggerFactory.getLogger(UpdateGroupsEventPayloadConverter.class);

    public UpdateGroupsEventPayloadConverter(GroupAttributesRetriever groupAttributesRetriever) {
        this.groupAttributesRetriever = groupAttributesRetriever;
    }

    @Override
    public List<ParentGroupAndMemberInfo> convert(EventType<UpdateGroupsPayload> eventType,
        UpdateGroupsPayload payload) {

        // canConvert only checks the payload class, so the event type is checked here.
        if (
            eventType != GroupChangeAuditEventType.UPDATE_GROUP
            && eventType != GroupChangeAuditEventType.UPDATE_GROUPS
        ) {
            throw new UnsupportedOperationException(eventType + " is not supported by " + this.getClass().getName());
        }
        // 1. Get set of all group IDs (groupId, oldParentId, newParentId)
        Set<Long> allGroupIds = new HashSet<>();
        List<UpdateGroupInfo> updateGroupInfoList = payload.getUpdateGroupInfoList();
        // The HashSet dedupes ids shared by several updates, such as a common parent, so each
        // group is fetched once.
        for (UpdateGroupInfo groupInfo : updateGroupInfoList) {
            Long childGroupId = groupInfo.updatedGroupId();
            Long oldParentId = groupInfo.oldParentId();
            Long newParentId = groupInfo.newParentId();
            if (GroupAuditCommon.isGroupIdValid(childGroupId)) {
                allGroupIds.add(childGroupId);
            } else {
                // An invalid child id is only logged; its update still runs through step 3, where
                // a missing attribute entry sends it to the error branch.
                LOG.warn("Updated group id was invalid, given: {}", childGroupId);
            }
            if (GroupAuditCommon.isGroupIdValid(oldParentId)) {
                allGroupIds.add(oldParentId);
            }
            if (GroupAuditCommon.isGroupIdValid(newParentId)) {
                allGroupIds.add(newParentId);
            }
        }

        // 2. Get group attribute for all group IDs
        Map<Long, GroupAttributes> groupAttrsMap = groupAttributesRetriever.getGroupAttributesFromIdsAsAdmin(
            allGroupIds);

        // 3. Construct ParentGroupAndMemberInfo object for all of the types.PARENT_GROUP_SET AND
        // types.PARENT_GROUP_UNSET
        List<ParentGroupAndMemberInfo> parentGroupAndMemberInfoList = new ArrayList<>();
        // Records follow the order of the update list, and within one update the unset record
        // precedes the set record.
        updateGroupInfoList.forEach(updateGroup -> {

            // Only groups whose attributes were retrieved are logged
            Long updatedGroupId = updateGroup.updatedGroupId();
            GroupAttributes groupAttributes = groupAttrsMap.get(updatedGroupId);

            if (groupAttributes != null) {
                String updatedGroupName = groupAttributes.groupName();
                String updatedGroupUuid = groupAttributes.groupUuid();
                GroupMemberInfo groupMemberInfo = new GroupMemberInfo(updatedGroupName, updatedGroupUuid);

                Long oldParentId = updateGroup.oldParentId();
                Long newParentId = updateGroup.newParentId();
                // Example: old parent 4 and new parent 9 under UPDATE_GROUP give UNSET on 4, then
                // SET on 9; old 4 and new 4 give nothing, since equal parents mean no change.
                if (
                    !skipLogging(eventType, newParentId) &&
                    !Objects.equals(oldParentId, newParentId)
                ) {

                    // We only want to log parent-related actions if a parent was added or removed (i.e., one
                    // of the old parent or new parent is a valid group id)
                    if (GroupAuditCommon.isGroupIdValid(oldParentId)) {
                        // Valid old and new parent ids were added to the lookup in step 1, and
                        // their attributes are read here without a null check, so the lookup must
                        // return them.
                        String oldParentGroupName = groupAttrsMap.get(oldParentId).groupName();
                        String oldParentGroupUuid = groupAttrsMap.get(oldParentId).groupUuid();
                        ParentGroupAndMemberInfo removeEventInfo = new ParentGroupAndMemberInfo(
                            oldParentGroupName,
                            oldParentGroupUuid,
                            GroupAuditAction.PARENT_GROUP_UNSET,
                            Collections.singletonList(groupMemberInfo));
                        parentGroupAndMemberInfoList.add(removeEventInfo);
                    }

                    if (GroupAuditCommon.isGroupIdValid(newParentId)) {
                        String newParentGroupName = groupAttrsMap.get(newParentId).groupName();
                        String newParentGroupUuid = groupAttrsMap.get(newParentId).groupUuid();
                        ParentGroupAndMemberInfo addEventInfo = new ParentGroupAndMemberInfo(
                            newParentGroupName,
                            newParentGroupUuid,
                            GroupAuditAction.PARENT_GROUP_SET,
                            Collections.singletonList(groupMemberInfo));
                        parentGroupAndMemberInfoList.add(addEventInfo);
                    }
                }
            } else {
                // Only this update is skipped; the loop goes on with the rest, and records already
                // built are kept.
                LOG.error("Group attributes map was null, returning empty ParentGroupAndMemberInfoList list");
            }
        });

        return parentGroupAndMemberInfoList;
    }

    @Override
    public boolean canConvert(Class<?> payloadClassToCheck) {
        return UpdateGroupsPayload.class.isAssignableFrom(payloadClassToCheck);
    }

    /**
     * Example: UPDATE_GROUPS with new parent NULL_PARENT_ID returns true, so neither an unset nor
     * a set record is built for that update, even if the old parent was valid; the same values
     * under UPDATE_GROUP return false and reach the checks in convert.
     */
    private static boolean skipLogging(EventType eventType, Long newParentId) {
        // For UPDATE_GROUPS, a new parent of NULL_PARENT_ID means the parent is being updated to null,
        // so we skip logging.
        if (eventType == GroupChangeAuditEventType.UPDATE_GROUPS &&
            Objects.equals(newParentId, GroupAuditCommon.NULL_PARENT_ID)
        ) {
            return true;
        }

        return false;
    }
}
