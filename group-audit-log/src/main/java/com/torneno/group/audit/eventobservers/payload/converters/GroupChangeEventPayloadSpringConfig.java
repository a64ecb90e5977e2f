/*
 * Wires the four group audit payload converters as Spring beans, handing each the shared group
 * attribute retriever and giving the user-member converter the user UUID retriever as well. Three
 * factory methods read the autowired fields, while the update converter receives the retriever as
 * a method parameter.
 */
package com.torneno.group.audit.eventobservers.payload.converters;

import com.torneno.group.audit.GroupAttributesRetriever;
import com.torneno.group.audit.UserUuidRetriever;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GroupChangeEventPayloadSpringConfig {

    @Autowired
    GroupAttributesRetriever groupAttributesRetriever;

    @Autowired
    UserUuidRetriever userUuidRetriever;

    @Bean
    public UserAndGroupIdentifiersEventPayloadConverter memberUserPayloadConverter() {
        return new UserAndGroupIdentifiersEventPayloadConverter(userUuidRetriever, groupAttributesRetriever);
    }

    @Bean
    public MemberGroupIdentifiersEventPayloadConverter memberGroupPayloadConverter() {
        return new MemberGroupIdentifiersEventPayloadConverter(groupAttributesRetriever);
    }


    @Bean
    public GroupChangeForImportAuditEventPayloadConverter groupChangeForImportAuditEventPayloadConverter() {
        return new GroupChangeForImportAuditEventPayloadConverter(groupAttributesRetriever);
    }
    /**
     * Spring resolves this parameter from the context when it calls the method; it shadows the
     * autowired field of the same name, which this method never reads.
     */
    @Bean
    public UpdateGroupsEventPayloadConverter updateGroupsEventPayloadConverter(
        GroupAttributesRetriever groupAttributesRetriever
    ) {
        return new UpdateGroupsEventPayloadConverter(groupAttributesRetriever);
    }

}
