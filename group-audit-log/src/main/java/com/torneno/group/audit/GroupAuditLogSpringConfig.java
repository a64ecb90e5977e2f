/*
 * Wires the group audit beans: a Log4j-backed audit logger and the event audit handler that turns
 * group change events into audit entries. The handler receives every EventPayloadConverter bean as
 * a list, including those from the imported payload converter configuration. It also receives the
 * security context provider, the suite configuration and the logger as bean method parameters,
 * while the user uuid retriever is field-injected and passed along with them.
 */
package com.torneno.group.audit;

import com.torneno.group.audit.eventobservers.EventPayloadConverter;
import com.torneno.group.audit.eventobservers.GroupServiceEventAuditHandler;
import com.torneno.group.audit.eventobservers.GroupServiceEventAuditHandlerImpl;
import com.torneno.group.audit.eventobservers.payload.converters.GroupChangeEventPayloadSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(GroupChangeEventPayloadSpringConfig.class)
public class GroupAuditLogSpringConfig {

    /**
     * Injected into a field rather than taken as a parameter like the handler's other
     * dependencies.
     */
    @Autowired
    UserUuidRetriever userUuidRetriever;

    @Bean
    public GroupAuditLogger groupAuditLogger() {
        return new Log4jGroupAuditLogger();
    }

    @Bean
    public GroupServiceEventAuditHandler groupServiceEventAuditHandler(
            SecurityContextProvider securityContextProvider,
            List<EventPayloadConverter<?>> eventPayloadConverters,
            GroupManagementAuditSuiteConfiguration groupManagementAuditSuiteConfiguration,
            GroupAuditLogger groupAuditLogger
    ) {
        return new GroupServiceEventAuditHandlerImpl(
                securityContextProvider,
                userUuidRetriever,
                eventPayloadConverters,
                groupAuditLogger,
                groupManagementAuditSuiteConfiguration);
    }
}
