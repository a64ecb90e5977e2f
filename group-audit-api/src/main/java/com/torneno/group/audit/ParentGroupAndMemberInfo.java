package com.torneno.group.audit;

import java.util.List;

/**
 * Simple POJO which holds parent group and child Group/User info.
 */
public record ParentGroupAndMemberInfo(
    // Name of the parent group the action (add/remove) has been applied to.
    String parentGroupName,
    //UUID of the parent group the action (add/remove) has been applied to.
    String parentGroupUuid,
    // Action taken on members.
    GroupAuditAction action,
    //The list of child Group/User info the action (add/remove) has been applied to.
    List<GroupMemberInfo> memberInfoList
) {}
