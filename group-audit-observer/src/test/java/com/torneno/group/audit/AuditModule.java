/*
 * Gives each test a running copy of the module and records what it writes to the audit log. It
 * builds the same three-config Spring context as the example and fills the directory with groups 1
 * to 3 and three users. It logs one user in and attaches itself as a log4j appender on the audit
 * logger. Each event the module logs is formatted with the module's own CSV layout and kept as a
 * line; rows() splits those lines for comparison with row(). close undoes the setup and must run
 * after each test.
 */
package com.torneno.group.audit;

import com.torneno.eventobservers.EventType;
import com.torneno.eventobservers.ObserverRegistration;
import com.torneno.group.audit.eventobservers.AuditGroupServiceEventObserver;
import com.torneno.group.audit.eventobservers.AuditGroupServiceEventObserverSpringConfig;
import com.torneno.group.audit.eventobservers.payload.converters.CreateGroupsEventPayloadConverterSpringConfig;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The whole module on the stand-in platform, joined as the example joins it, with a directory of
 * groups 1 to 3 and users jsmith, alice and bob, jsmith logged in. Captures the audit log's CSV rows
 * as Log4jGroupAuditLogger.Layout writes them.
 */
final class AuditModule extends AppenderSkeleton implements AutoCloseable {
    /**
     * Field initializers run in declaration order, so the context exists before directory reads
     * its provider bean from it.
     */
    final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
            AuditGroupServiceEventObserverSpringConfig.class,
            GroupAuditLogSpringConfig.class,
            CreateGroupsEventPayloadConverterSpringConfig.class);
    final ServiceContext directory = context.getBean(ServiceContextProvider.class).get();
    /**
     * Holds one formatted line per logged event with its line end removed; tests also read it
     * directly to get the timestamp field.
     */
    final List<String> lines = new ArrayList<>();
    /**
     * log4j returns the same Logger for a given name, so the appender attached here receives what
     * the module logs under that name.
     */
    private final Logger auditLogger = Logger.getLogger(Log4jGroupAuditLogger.GROUP_AUDIT_LOG_NAME);

    AuditModule() {
        // The layout must be set before the appender is attached, because append formats every
        // event through getLayout().
        setLayout(new Log4jGroupAuditLogger.Layout());
        directory.putGroup(1L, "g-1", "Engineering");
        directory.putGroup(2L, "g-2", "Backend");
        directory.putGroup(3L, "g-3", "Frontend");
        directory.putUser("jsmith", "u-jsmith");
        directory.putUser("alice", "u-alice");
        directory.putUser("bob", "u-bob");
        context.getBean(SecurityContextProvider.class).set(new SecurityContext("jsmith", "u-jsmith"));
        // The appender is attached last, so that only events raised after setup are captured.
        auditLogger.addAppender(this);
    }

    /** Hands the payload to the observer's registration for its event type, as the group service does. */
    @SuppressWarnings("unchecked")
    <P> void raise(EventType<P> eventType, P payload) {
        // Registrations are fetched again on each call and matched by identity, as in the example;
        // a type with no registration writes nothing.
        context.getBean(AuditGroupServiceEventObserver.class).getRegistrations().stream()
                .filter(registration -> registration.getEventType() == eventType)
                .forEach(registration -> ((ObserverRegistration<P>) registration).accept(payload));
    }

    /** The fields of each row after the timestamp. */
    List<List<String>> rows() {
        // A split limit of -1 keeps trailing empty fields, so every row keeps its full width.
        // subList(1, 10) drops the timestamp and keeps the nine fields from Action to Member
        // Names. For example, "123,Users Added,...,bob" becomes [Users Added, ..., bob].
        return lines.stream().map(line -> Arrays.asList(line.split(",", -1)).subList(1, 10)).toList();
    }

    static List<String> row(String action, String actorUuid, String actor, String groupUuid, String group,
                            String memberUuids, String members) {
        // The acting-on-behalf-of columns are fixed to the user logged in by the constructor, so a
        // test that clears that user must build its expected row by hand.
        return List.of(action, actorUuid, actor, "u-jsmith", "jsmith", groupUuid, group, memberUuids, members);
    }

    @Override
    protected void append(LoggingEvent event) {
        // The CSV layout ends each row with CRLF; stripping it lets the last field compare equal.
        lines.add(getLayout().format(event).replace("\r\n", ""));
    }

    @Override
    public boolean requiresLayout() {
        // Returning true tells log4j that this appender formats through its layout.
        return true;
    }

    @Override
    public void close() {
        // Teardown runs in reverse order: it detaches the appender so later events do not reach
        // this list, clears the logged-in user, then closes the context.
        auditLogger.removeAppender(this);
        context.getBean(SecurityContextProvider.class).set(null);
        context.close();
    }
}
