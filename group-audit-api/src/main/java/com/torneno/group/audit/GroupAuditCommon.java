package com.torneno.group.audit;

public final class GroupAuditCommon {
  private GroupAuditCommon() {}

  /**
   * Sentinel for an absent parent. isGroupIdValid rejects it and anything lower, so only IDs of 0
   * or more pass.
   */
  public static final Long NULL_PARENT_ID = -1L;
  public static final String CUSTOM_PROPERTY_MAX_MEMBERS_PER_LOG = "MAX_MEMBERS_PER_LOG";
  public static final String UNKNOWN_AUDIT_DETAIL = "[unknown]";

  public static final int DEFAULT_MAX_MEMBERS_PER_LOG = 10_000;

  /** Determines if a group ID is valid for the purposes of writing an audit. */
  public static boolean isGroupIdValid(Long groupId) {
    // NULL_PARENT_ID is a placeholder for null and is not a group ID.
    return groupId != null && groupId > NULL_PARENT_ID;
  }
}
