/*
 * Spring configuration that registers the audit observer as a bean, wiring it to the
 * GroupServiceEventAuditHandler injected by field, with AgSpringConfig imported alongside.
 */
package com.torneno.group.audit.eventobservers;

import com.torneno.ag.AgSpringConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(AgSpringConfig.class)
public class AuditGroupServiceEventObserverSpringConfig {
    /**
     * A required field injection, so context startup fails if no such handler bean exists.
     */
    @Autowired
    GroupServiceEventAuditHandler groupServiceEventAuditHandler;

    @Bean
    public AuditGroupServiceEventObserver auditGroupServiceEventObserver() {
        return new AuditGroupServiceEventObserver(groupServiceEventAuditHandler);
    }
}
