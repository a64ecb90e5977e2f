/*
 * Spring configuration that registers the create-groups converter as a bean and also pulls in
 * GroupAuditAdaptersSpringConfig.
 */
package com.torneno.group.audit.eventobservers.payload.converters;

import com.torneno.group.audit.GroupAttributesRetriever;
import com.torneno.group.audit.eventobservers.GroupAuditAdaptersSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ GroupAuditAdaptersSpringConfig.class })
public class CreateGroupsEventPayloadConverterSpringConfig {

	// The GroupAttributesRetriever is injected from the context and handed straight to the
	// converter.
	@Bean
	public CreateGroupsEventPayloadConverter createGroupsEventPayloadConverter(GroupAttributesRetriever groupAttributesRetriever) {
		return new CreateGroupsEventPayloadConverter(groupAttributesRetriever);
	}

}
