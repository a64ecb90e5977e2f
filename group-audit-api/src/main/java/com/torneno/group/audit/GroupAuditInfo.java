package com.torneno.group.audit;

import java.util.List;

/**
 * POJO that holds information about the audit being logged. It expects that the creator
 * of a GroupAuditInfo will enforce its own limits and rules.
 *
 * @param action The action being taken e.g. putting/deleting members.
 * @param actorUuid UUID of the actor responsible for taking the action.
 * @param actorUsername Readable name of the actor responsible for taking the action.
 * @param groupUuid UUID of the audited group.
 * @param groupName Readable name of the audited group.
 * @param members List of the members being put/deleted from the audited group.
 */
public record GroupAuditInfo(String action, String actorUuid, String actorUsername, String groupUuid, String groupName,
                             String actingOnBehalfOfUserUuid, String actingOnBehalfOfUsername, List<GroupMemberInfo> members) {

  /**
   * Mutable builder. Any field left unset becomes null in the record, and build() applies no
   * checks or defaults.
   */
  public static final class Builder {
    String action;
    String actorUuid;
    String actorUsername;
    String groupUuid;
    String groupName;
    String actingOnBehalfOfUserUuid;
    String actingOnBehalfOfUsername;
    /**
     * Stored as given, not copied, so later changes to the caller's list show in the built record.
     */
    List<GroupMemberInfo> members;

    public Builder action(String action) {
      this.action = action;
      return this;
    }

    public Builder actorUuid(String actorUuid) {
      this.actorUuid = actorUuid;
      return this;
    }

    public Builder actorUsername(String actorUsername) {
      this.actorUsername = actorUsername;
      return this;
    }

    public Builder groupUuid(String groupUuid) {
      this.groupUuid = groupUuid;
      return this;
    }

    public Builder groupName(String groupName) {
      this.groupName = groupName;
      return this;
    }

    public Builder members(List<GroupMemberInfo> members) {
      this.members = members;
      return this;
    }

    public Builder actingOnBehalfOfUsername(String actingOnBehalfOfUsername) {
      this.actingOnBehalfOfUsername = actingOnBehalfOfUsername;
      return this;
    }

    public Builder actingOnBehalfOfUserUuid(String actingOnBehalfOfUserUuid) {
      this.actingOnBehalfOfUserUuid = actingOnBehalfOfUserUuid;
      return this;
    }

    /**
     * Can be called more than once. Each call yields a new record from the current field values.
     */
    public GroupAuditInfo build() {
      // Argument order must match the record components. All are Strings except members, so a
      // swapped pair would still compile.
      return new GroupAuditInfo(
          this.action,
          this.actorUuid,
          this.actorUsername,
          this.groupUuid,
          this.groupName,
          this.actingOnBehalfOfUserUuid,
          this.actingOnBehalfOfUsername,
          this.members
      );
    }
  }
}
