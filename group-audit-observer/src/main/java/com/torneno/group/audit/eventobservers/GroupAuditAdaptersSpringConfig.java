/*
 * Spring configuration that supplies the group-audit adapters as beans: the user UUID retriever,
 * the group attribute retriever and the suite-configuration adapter, each built from a dependency
 * Spring passes in as a method parameter.
 */
package com.torneno.group.audit.eventobservers;

import com.torneno.group.audit.GroupAttributesRetriever;
import com.torneno.group.audit.GroupManagementAuditSuiteConfiguration;
import com.torneno.group.audit.UserUuidRetriever;
import com.torneno.group.audit.UserUuidRetrieverAdapter;
import com.torneno.object.query.converter.UserGroupConverterToUuid;
import com.torneno.object.query.converter.UserGroupUuidConvertorSpringConfig;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.SuiteConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({UserGroupUuidConvertorSpringConfig.class})
public class GroupAuditAdaptersSpringConfig {
    // UserGroupConverterToUuid is resolved from the context, into which
    // UserGroupUuidConvertorSpringConfig is imported with this class.
    @Bean
    public UserUuidRetriever userUuidRetriever(UserGroupConverterToUuid userGroupConverterToUuid) {
        return new UserUuidRetrieverAdapter(userGroupConverterToUuid);
    }

    @Bean
    public GroupAttributesRetriever groupAttributesRetriever(ServiceContextProvider serviceContextProvider) {
        return new GroupAttributesRetrieverImpl(serviceContextProvider);
    }

    // Exposes the generic SuiteConfiguration through the group-management audit interface by
    // wrapping it in an adapter.
    @Bean
    public GroupManagementAuditSuiteConfiguration groupManagementAuditSuiteConfiguration(
            SuiteConfiguration suiteConfiguration) {
        return new GroupManagementAuditSuiteConfigurationAdapter(suiteConfiguration);
    }
}
