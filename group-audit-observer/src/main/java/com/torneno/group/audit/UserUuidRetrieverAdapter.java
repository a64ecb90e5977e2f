/*
 * Maps a set of usernames to user UUIDs by running the converter lookup inside
 * SpringSecurityContextHelper.runAsAdmin, then patches the result so every non-null requested name
 * has an entry; on any exception it instead maps every requested name to "[unknown]".
 */
package com.torneno.group.audit;

import com.torneno.object.query.converter.UserGroupConverterToUuid;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserUuidRetrieverAdapter implements UserUuidRetriever {
    private static final Logger LOG = LoggerFactory.getLogger(UserUuidRetrieverAdapter.class);
    private final UserGroupConverterToUuid userGroupConverterToUuid;
    public UserUuidRetrieverAdapter(UserGroupConverterToUuid userGroupConverterToUuid) {
        this.userGroupConverterToUuid = userGroupConverterToUuid;
    }

    @Override
    public Map<String, String> getUserUuidsFromUserNamesAsAdmin(Set<String> userNames) {
        if (userNames == null || userNames.isEmpty()) {
            return Collections.emptyMap();
        }
        try {
            Map<String, String> userUuidsFromUserNames = SpringSecurityContextHelper.runAsAdmin(() -> userGroupConverterToUuid.getUserUuidsFromUserNames(
                    userNames));
            // This call is inside the try, so an exception while patching the map also falls
            // through to the all-"[unknown]" result.
            fillMissingUuidAndLogWarning(userNames, userUuidsFromUserNames);
            return userUuidsFromUserNames;
        } catch (Exception e) {
            LOG.warn("Encountered error getting user UUIDs from Usernames. Returning [unknown] for user UUIDs.", e);
            return userNames.stream()
                    .collect(Collectors.toMap(Function.identity(), u -> "[unknown]"));
        }
    }

    /**
     * Mutates the converter's map in place and leaves names that already have a UUID untouched. A
     * missing "Administrator" gets the fixed SYSTEM_ADMINISTRATOR_USER0 value with no warning. A
     * missing null name is skipped. Any other missing name is logged and given "[unknown]".
     */
    private void fillMissingUuidAndLogWarning(
            Set<String> usernames,
            Map<String, String> userUuidFromUsername) {
        for (String username : usernames) {
            if (!userUuidFromUsername.containsKey(username)) {
                if ("Administrator".equals(username)) {
                    userUuidFromUsername.put(username, "SYSTEM_ADMINISTRATOR_USER0");
                } else {
                    if (username == null) {
                        continue;
                    }
                    LOG.warn("Unable to find UUID for username: {}", username);
                    userUuidFromUsername.put(username, "[unknown]");
                }
            }
        }
    }
}
