/*
 * Turns a create-groups audit payload into one audit record per parent group, each listing the
 * newly created children under that parent. convert pairs each created group with its id by array
 * position and keeps only groups whose parent id passes the validity check. It then groups the
 * children by parent and fetches names and uuids for every involved id in one admin lookup before
 * building the records. canConvert reports which payload classes this converter accepts.
 */
package com.torneno.group.audit.eventobservers.payload.converters;

import com.torneno.ag.AgGroupChangeAuditEvent;
import com.torneno.ag.CreateGroupsPayload;
import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.GroupAttributes;
import com.torneno.group.audit.GroupAttributesRetriever;
import com.torneno.group.audit.GroupAuditAction;
import com.torneno.group.audit.GroupAuditCommon;
import com.torneno.group.audit.GroupMemberInfo;
import com.torneno.group.audit.ParentGroupAndMemberInfo;
import com.torneno.group.audit.eventobservers.EventPayloadConverter;
import com.torneno.suiteapi.personalization.Group;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateGroupsEventPayloadConverter implements EventPayloadConverter<CreateGroupsPayload> {
	private final GroupAttributesRetriever groupAttributesRetriever;

	public CreateGroupsEventPayloadConverter(GroupAttributesRetriever groupAttributesRetriever) {
		this.groupAttributesRetriever = groupAttributesRetriever;
	}

	@Override
	public List<ParentGroupAndMemberInfo> convert(EventType<CreateGroupsPayload> eventType, CreateGroupsPayload payload) {
		// Only the create-groups event is handled; any other event type fails immediately.
		if (eventType != AgGroupChangeAuditEvent.CREATE_GROUPS) {
			throw new UnsupportedOperationException(eventType + " is not supported by " + this.getClass().getName());
		}

		Set<Long> allGroupIds = new HashSet<>();
		Map<Long, Set<Long>> parentIdsToChildIdsMap = new LinkedHashMap<>();
		Group[] createdGroups = payload.groups();
		Long[] createdGroupIds = payload.groupIds();

		// groups and groupIds are parallel arrays, so index i of each describes the same group.
		for (int i = 0; i < createdGroups.length; i++) {
			Long parentId = createdGroups[i].getParentId();
			if (GroupAuditCommon.isGroupIdValid(parentId)) {
				Long childGroupId = createdGroupIds[i];
				allGroupIds.add(parentId);
				allGroupIds.add(childGroupId);
				// Linked collections keep first-seen order; for example, parents 5, 7, 5 with ids
				// 10, 11, 12 give 5 to [10, 12] and 7 to [11].
				parentIdsToChildIdsMap.computeIfAbsent(parentId, v -> new LinkedHashSet<>());
				parentIdsToChildIdsMap.get(parentId).add(childGroupId);
			}
		}

		// Parent and child ids are fetched together in one batch rather than one call per group.
		Map<Long, GroupAttributes> groupAttrsMap = groupAttributesRetriever.getGroupAttributesFromIdsAsAdmin(allGroupIds);
		return parentIdsToChildIdsMap.entrySet().stream().map(entry -> {
			GroupAttributes parentGroupAttrs = groupAttrsMap.get(entry.getKey());

			List<GroupMemberInfo>
					groupMemberDetailsList = entry.getValue().stream().map(groupId -> {
				// Each collected id must have an entry in groupAttrsMap, or the attribute access
				// below throws.
				GroupAttributes groupAttrs = groupAttrsMap.get(groupId);
				return new GroupMemberInfo(groupAttrs.groupName(), groupAttrs.groupUuid());
			}).toList();

			return new ParentGroupAndMemberInfo(parentGroupAttrs.groupName(), parentGroupAttrs.groupUuid(), GroupAuditAction.PARENT_GROUP_SET, groupMemberDetailsList);
		}).toList();
	}

	public boolean canConvert(Class<?> payloadClassToCheck) {
		return CreateGroupsPayload.class.isAssignableFrom(payloadClassToCheck);
	}
}
