/*
 * Reads the maximum number of members per group audit log from a suite configuration, and falls
 * back to a shared default when the property is unset, non-numeric, zero or negative, or when
 * reading it throws.
 */
package com.torneno.group.audit.eventobservers;

import com.torneno.group.audit.GroupAuditCommon;
import com.torneno.group.audit.GroupManagementAuditSuiteConfiguration;
import com.torneno.suite.SuiteConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suppresses the warning about keeping the caller's configuration object as a field.
 */
@SuppressFBWarnings("EI_EXPOSE_REP2")
public class GroupManagementAuditSuiteConfigurationAdapter implements GroupManagementAuditSuiteConfiguration {
    /**
     * Queried on every call, since no value is cached here.
     */
    private final SuiteConfiguration suiteConfiguration;
    private static final Logger LOG = LoggerFactory.getLogger(GroupManagementAuditSuiteConfigurationAdapter.class);
    public GroupManagementAuditSuiteConfigurationAdapter(
            SuiteConfiguration suiteConfiguration) {
        this.suiteConfiguration = suiteConfiguration;
    }

    @Override
    public int getGroupAuditLogMaxMembersPerLog() {
        try {
            // The null default separates an unset property from one set to a bad value. Only the
            // unset case logs "was not set", and "0" is not logged at all.
            String value = suiteConfiguration.getString("MAX_MEMBERS_PER_LOG", null);
            if (value == null) {
                LOG.warn("{} property was not set.", "MAX_MEMBERS_PER_LOG");
                return GroupAuditCommon.DEFAULT_MAX_MEMBERS_PER_LOG;
            } else {
                int integerValue = Integer.parseInt(value);
                // "12" returns 12, while "0" or "-5" quietly returns the default.
                return integerValue > 0 ? integerValue : GroupAuditCommon.DEFAULT_MAX_MEMBERS_PER_LOG;
            }
        } catch (Exception e) {
            // Reached when "abc" makes parseInt throw, or when the lookup itself fails.
            LOG.warn("Error getting property '{}' from custom properties.", "MAX_MEMBERS_PER_LOG", e);
            return GroupAuditCommon.DEFAULT_MAX_MEMBERS_PER_LOG;
        }
    }
}
