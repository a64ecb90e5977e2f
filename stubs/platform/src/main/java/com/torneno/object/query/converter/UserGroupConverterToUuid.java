package com.torneno.object.query.converter;

import com.torneno.services.spring.ServiceContextProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's user converter: looks usernames up in the directory of the
 * platform's service context.
 */
public class UserGroupConverterToUuid {
    private final ServiceContextProvider serviceContextProvider;

    public UserGroupConverterToUuid(ServiceContextProvider serviceContextProvider) {
        this.serviceContextProvider = serviceContextProvider;
    }

    /** A mutable map from username to UUID; names that the directory lacks are left out. */
    public Map<String, String> getUserUuidsFromUserNames(Set<String> usernames) {
        Map<String, String> uuids = new HashMap<>();
        for (String username : usernames) {
            String uuid = serviceContextProvider.get().getUserUuid(username);
            if (uuid != null) {
                uuids.put(username, uuid);
            }
        }
        return uuids;
    }
}
