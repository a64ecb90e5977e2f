/*
 * Lists the group audit actions, each paired with a readable label that getStringValue returns for
 * log output.
 */
package com.torneno.group.audit;

/** Possible actions to take when logging group audits. */
public enum GroupAuditAction {
  USERS_ADDED("Users Added"),
  USERS_REMOVED("Users Removed"),
  GROUPS_ADDED("Groups Added"),
  GROUPS_REMOVED("Groups Removed"),
  /**
   * Setting a parent is labelled as a child group added, and unsetting one as a child group
   * removed.
   */
  PARENT_GROUP_SET("Child Group Added"),
  PARENT_GROUP_UNSET("Child Group Removed");

  private final String stringValue;

  GroupAuditAction(String stringValue) {
    this.stringValue = stringValue;
  }

  public String getStringValue() {
    return stringValue;
  }
}
