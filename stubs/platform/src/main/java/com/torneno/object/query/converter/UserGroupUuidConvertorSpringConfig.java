package com.torneno.object.query.converter;

import com.torneno.services.spring.ServiceContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the platform's configuration of the user converter.
 */
@Configuration
public class UserGroupUuidConvertorSpringConfig {
    @Bean
    public UserGroupConverterToUuid userGroupConverterToUuid(ServiceContextProvider serviceContextProvider) {
        return new UserGroupConverterToUuid(serviceContextProvider);
    }
}
