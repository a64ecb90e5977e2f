/*
 * Writes each group audit entry as one info event on a dedicated Log4j logger, with a list of
 * field values in a fixed column order as the message. The nested Layout supplies the matching CSV
 * column names, taken from the enum in declaration order, with a numeric timestamp format. Values
 * line up with their headers only while asList and the enum keep the same order.
 */
package com.torneno.group.audit;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public final class Log4jGroupAuditLogger implements GroupAuditLogger {
    public static final String GROUP_AUDIT_LOG_NAME = "com.appian.audit.group_management";
    private static final String DELIMITER = ";";
    private static final Logger LOGGER = Logger.getLogger(GROUP_AUDIT_LOG_NAME);

    /**
     * Returns nine values matching the columns after Timestamp, in order. Member UUIDs and member
     * names are each joined with ';' into a single field, using the same member order. For
     * example, members u1/Ann and u2/Bo give 'u1;u2' and 'Ann;Bo', and an empty member list gives
     * two empty strings.
     */
    private static List<String> asList(GroupAuditInfo groupAuditInfo) {
        return Arrays.asList(
                groupAuditInfo.action(),
                groupAuditInfo.actorUuid(),
                groupAuditInfo.actorUsername(),
                groupAuditInfo.actingOnBehalfOfUserUuid(),
                groupAuditInfo.actingOnBehalfOfUsername(),
                groupAuditInfo.groupUuid(),
                groupAuditInfo.groupName(),
                groupAuditInfo.members().stream()
                        .map(GroupMemberInfo::memberUuid)
                        .collect(Collectors.joining(DELIMITER)),
                groupAuditInfo.members().stream()
                        .map(GroupMemberInfo::memberName)
                        .collect(Collectors.joining(DELIMITER)));
    }

    public static class Layout extends CsvLayout {

        /**
         * Built once from the enum, so the header order is the enum's declaration order.
         */
        public static final List<String> COLUMN_NAMES = Arrays.stream(GroupAuditColumn.values())
                .map(GroupAuditColumn::getColumnName)
                .toList();

        public Layout() {
            super(COLUMN_NAMES, CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }
    }

    @Override
    public void log(GroupAuditInfo groupAuditInfo) {
        LOGGER.info(asList(groupAuditInfo));
    }

    /**
     * Declaration order defines the CSV header order, so adding or reordering a constant needs the
     * same change in asList.
     */
    private enum GroupAuditColumn {
        TIMESTAMP("Timestamp"),
        ACTION("Action"),
        ACTOR_UUID("Actor UUID"),
        ACTOR_USERNAME("Actor Username"),
        ACTING_ON_BEHALF_OF_USER_UUID("Acting On Behalf Of User UUID"),
        ACTING_ON_BEHALF_OF_USERNAME("Acting On Behalf Of Username"),
        GROUP_UUID("Group UUID"),
        GROUP_NAME("Group Name"),
        MEMBER_UUIDS("Member UUIDs"),
        MEMBER_NAMES("Member Names");

        private final String label;

        GroupAuditColumn(String label) {
            this.label = label;
        }

        String getColumnName() { return label; }
    }
}
