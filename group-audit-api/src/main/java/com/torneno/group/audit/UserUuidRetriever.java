package com.torneno.group.audit;

import java.util.Map;
import java.util.Set;

/** Interface to implement in order to retrieve a username->usernameUUID map. */
public interface UserUuidRetriever {
  /**
   * Keys are the requested usernames and values are their UUIDs.
   */
  public Map<String, String> getUserUuidsFromUserNamesAsAdmin(Set<String> usernames);
}
