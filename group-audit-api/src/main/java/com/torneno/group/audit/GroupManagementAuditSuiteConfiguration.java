/*
 * Supplies the maximum number of members that one group audit log holds.
 */
package com.torneno.group.audit;

public interface GroupManagementAuditSuiteConfiguration {
  int getGroupAuditLogMaxMembersPerLog();
}
