package com.torneno.ag;

import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.SuiteConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the group service's configuration: the platform beans that the audit module takes
 * from the context.
 */
@Configuration
public class AgSpringConfig {
    @Bean
    public ServiceContextProvider serviceContextProvider() {
        return new ServiceContextProvider(new ServiceContext());
    }

    @Bean
    public SuiteConfiguration suiteConfiguration() {
        return new SuiteConfiguration();
    }

    @Bean
    public SecurityContextProvider securityContextProvider() {
        return new SecurityContextProvider();
    }
}
