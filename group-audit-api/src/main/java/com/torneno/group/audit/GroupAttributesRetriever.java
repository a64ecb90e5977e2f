package com.torneno.group.audit;

import java.util.Map;
import java.util.Set;

/**
 * Interface to implement in order to retrieve a map of group IDs to their group attributes.
 */
public interface GroupAttributesRetriever {
  /**
   * Each returned entry maps one requested group ID to that group's attributes.
   */
  Map<Long, GroupAttributes> getGroupAttributesFromIdsAsAdmin(Set<Long> groupIds);
}
