/*
 * Turns a group change event into one or more audit log entries. handle picks the first converter
 * that accepts the payload class, and that converter expands the event into parent groups, each
 * with an action and its affected members. Each non-empty member list is split into chunks no
 * larger than the configured maximum, and each chunk is logged as its own entry. Every entry
 * carries the actor, whose uuid is resolved from the payload username through a per-call cache,
 * and the acting-on-behalf-of user from the security context. Failures are logged and counted
 * instead of propagating to the caller.
 */
package com.torneno.group.audit.eventobservers;

import com.torneno.eventobservers.EventType;
import com.torneno.group.audit.GroupAuditInfo;
import com.torneno.group.audit.GroupAuditLogger;
import com.torneno.group.audit.GroupManagementAuditPerformanceMetricsLogger;
import com.torneno.group.audit.GroupManagementAuditSuiteConfiguration;
import com.torneno.group.audit.ParentGroupAndMemberInfo;
import com.torneno.group.audit.UserUuidRetriever;
import com.torneno.group.audit.eventobservers.payload.GroupChangeEventPayload;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("EI_EXPOSE_REP2")
public class GroupServiceEventAuditHandlerImpl implements GroupServiceEventAuditHandler {
    private static final Logger LOG = LoggerFactory.getLogger(GroupServiceEventAuditHandlerImpl.class);
    private final SecurityContextProvider securityContextProvider;
    private final UserUuidRetriever userUuidRetriever;
    /**
     * Searched in list order, and only the first converter whose canConvert accepts the payload
     * class is used, so the order decides which converter handles an overlapping payload type.
     */
    private final List<EventPayloadConverter<?>> eventPayloadConverters;
    private final GroupAuditLogger groupAuditLogger;
    private final GroupManagementAuditSuiteConfiguration groupManagementAuditSuiteConfiguration;

    public GroupServiceEventAuditHandlerImpl(
            SecurityContextProvider securityContextProvider,
            UserUuidRetriever userUuidRetriever,
            List<EventPayloadConverter<?>> eventPayloadConverters,
            GroupAuditLogger groupAuditLogger,
            GroupManagementAuditSuiteConfiguration groupManagementAuditSuiteConfiguration) {
        this.securityContextProvider = securityContextProvider;
        this.userUuidRetriever = userUuidRetriever;
        this.eventPayloadConverters = eventPayloadConverters;
        this.groupAuditLogger = groupAuditLogger;
        this.groupManagementAuditSuiteConfiguration = groupManagementAuditSuiteConfiguration;
    }

    /**
     * Records elapsed milliseconds only when it finishes normally. An unsupported payload returns
     * early with no timing, and any exception lands in the catch, which logs it and increments the
     * error counter.
     */
    @Override
    public <P extends GroupChangeEventPayload> void handle(EventType<P> eventType, P payload) {
        try {

            final long startTime = System.currentTimeMillis();

            // The map lives only for this call, so the chunk loop below resolves the actor's uuid
            // once per event rather than once per entry.
            Map<String, String> usernameToUuidCacheMap = new HashMap<>();
            // Hardcode the uuid for admin user to avoid unnecessary API call to uuid retriever
            usernameToUuidCacheMap.put("Administrator", "SYSTEM_ADMINISTRATOR_USER0");

            List<ParentGroupAndMemberInfo> parentGroupAndMemberInfoList = null;
            for (EventPayloadConverter<?> eventPayloadConverter : this.eventPayloadConverters) {
                if (eventPayloadConverter.canConvert(payload.getClass())) {
                    // This unchecked cast relies on canConvert having accepted the payload's
                    // runtime class.
                    EventPayloadConverter<P> converter = (EventPayloadConverter<P>) eventPayloadConverter;
                    parentGroupAndMemberInfoList = converter.convert(eventType, payload);
                    break;
                }
            }
            // Null means no converter matched. A converter that returns an empty list logs nothing
            // but still records a timing.
            if (parentGroupAndMemberInfoList == null) {
                LOG.warn("Unsupported payload class {}.", payload.getClass().getName());
                return;
            }

            for (ParentGroupAndMemberInfo parentGroupAndMemberInfo : parentGroupAndMemberInfoList) {
                if (parentGroupAndMemberInfo.memberInfoList().isEmpty()) {
                    LOG.debug("Skipping audit log for parent group {} - {} since members list is empty.",
                            parentGroupAndMemberInfo.parentGroupName(),
                            parentGroupAndMemberInfo.parentGroupUuid());
                    continue;
                }

                // With 250 members and a maximum of 100, i takes the values 0, 100 and 200, giving
                // sublists [0,100), [100,200) and [200,250): three entries with the same action,
                // actor and group.
                final int maxMembersPerLog = groupManagementAuditSuiteConfiguration.getGroupAuditLogMaxMembersPerLog();
                final int currentMemberSize = parentGroupAndMemberInfo.memberInfoList().size();
                for (int i = 0; i < currentMemberSize; i += maxMembersPerLog) {
                    // Both users are resolved again for each chunk. The actor lookup hits the
                    // cache after the first chunk, but the security context is read every time.
                    UserInfo actorUserInfo = getUserInfoBasedOnActor(payload.getActorUsername(), eventType,
                            usernameToUuidCacheMap);
                    UserInfo actingOnBehalfOfUserInfo = getUserInfoBasedOnActingOnBehalfOf(securityContextProvider, eventType);
                    final GroupAuditInfo groupAuditInfo = new GroupAuditInfo.Builder()
                            .action(parentGroupAndMemberInfo.action().getStringValue())
                            .actorUsername(actorUserInfo.username())
                            .actorUuid(actorUserInfo.userUuid())
                            .groupName(parentGroupAndMemberInfo.parentGroupName())
                            .groupUuid(parentGroupAndMemberInfo.parentGroupUuid())
                            .actingOnBehalfOfUsername(actingOnBehalfOfUserInfo.username())
                            .actingOnBehalfOfUserUuid(actingOnBehalfOfUserInfo.userUuid())
                            .members(parentGroupAndMemberInfo.memberInfoList().subList(i, Math.min(i + maxMembersPerLog, currentMemberSize)))
                            .build();
                    groupAuditLogger.log(groupAuditInfo);
                }
            }

            GroupManagementAuditPerformanceMetricsLogger.logGlogLoggingTime(System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            LOG.error("Error while audit logging for group changes.", e);
            GroupManagementAuditPerformanceMetricsLogger.incrementGroupAuditLoggingErrorCounter();
        }
    }

    /**
     * A username and uuid pair, where either field is '[unknown]' if it cannot be determined.
     */
    private record UserInfo(String username, String userUuid) {}

    /**
     * A null or blank username keeps both fields '[unknown]'. Otherwise the uuid comes from the
     * cache or from getActorUuid, which turns its own failures into '[unknown]'; that value is
     * cached and not retried within the call. If the retriever's map lacks the name,
     * computeIfAbsent stores nothing for the null result, so the uuid is null and the lookup
     * repeats for each chunk.
     */
    private UserInfo getUserInfoBasedOnActor(
            String givenUsername,
            EventType<?> eventType,
            Map<String, String> usernameToUuidMap
    ) {
        String username = "[unknown]";
        String userUuid = "[unknown]";
        try {
            if (givenUsername == null || givenUsername.isBlank()) {
                LOG.warn("Given username '{}' for actor was not set. We will log actor field as '{}' ", givenUsername, username);
            } else {
                username = givenUsername;
                userUuid = usernameToUuidMap.computeIfAbsent(username, key -> getActorUuid(key));
            }
        } catch (Exception e) {
            LOG.warn("Unable to log given actor {} to audit group change for event: {}", givenUsername, eventType, e);
        }

        return new UserInfo(username, userUuid);
    }

    /**
     * A null context is turned into an exception so that it takes the same catch path as any
     * provider failure and yields an '[unknown]' pair.
     */
    private UserInfo getUserInfoBasedOnActingOnBehalfOf(
            SecurityContextProvider securityContextProvider,
            EventType<?> eventType
    ) {
        try {
            final SecurityContext securityContext = securityContextProvider.get();
            if (securityContext == null) {
                throw new IllegalStateException("Security Context was not set for change action.");
            } else {
                final String username = securityContext.getName();
                final String userUuid = securityContext.getUserUuid();
                return new UserInfo(username, userUuid);
            }
        } catch (Exception e) {
            LOG.warn("Error determining actor to audit group change for: {}", eventType);
            return new UserInfo("[unknown]", "[unknown]");
        }
    }

    /**
     * Asks the retriever about a one-name set and takes that name's entry from the returned map;
     * any exception is logged and becomes '[unknown]'.
     */
    private String getActorUuid(String username) {
        try {
            return userUuidRetriever.getUserUuidsFromUserNamesAsAdmin(Set.of(username)).get(username);
        } catch (Exception e) {
            LOG.warn("Unable to determine user uuid for username: {}", username, e);
            return "[unknown]";
        }
    }
}
