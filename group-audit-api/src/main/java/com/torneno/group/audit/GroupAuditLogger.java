package com.torneno.group.audit;

/**
 * Interface to implement in order to log membership audits.
 */
public interface GroupAuditLogger {
  /**
   * Takes one audit entry. Member-count limits are the caller's job, as GroupAuditInfo states.
   */
  void log(GroupAuditInfo auditInfo);
}
