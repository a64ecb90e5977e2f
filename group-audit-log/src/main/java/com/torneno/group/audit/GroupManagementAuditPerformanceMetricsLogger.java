/*
 * Holds two static Prometheus metrics for the group audit log, a histogram of logging durations
 * and an error counter. Both are registered with the default registry once, when the class loads.
 * The private constructor keeps this a static-only utility. The audit handler records a duration
 * when it finishes logging an event and increments the counter when handling throws.
 */
package com.torneno.group.audit;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

public final class GroupManagementAuditPerformanceMetricsLogger {

    private static final String APPIAN_NAMESPACE = "appian";
    private static final String GLOG_SUBSYSTEM = "glog";
    /**
     * Upper bounds of the histogram buckets. The handler passes elapsed milliseconds, so a 3 ms
     * call is counted in the 5 bucket and in every larger one.
     */
    private static final double[] GLOG_LOGGING_TIME_BUCKETS = {1, 2, 5, 10, 50, 100};

    private static final Histogram GLOG_LOGGING_TIMES = Histogram.build()
            .namespace(APPIAN_NAMESPACE)
            .subsystem(GLOG_SUBSYSTEM)
            .name("logging_time")
            .buckets(GLOG_LOGGING_TIME_BUCKETS)
            .help("Time taken to log one entry to group audit log")
            .register();

    private static final Counter GLOG_ERROR_COUNTER = Counter.build()
            .namespace(APPIAN_NAMESPACE)
            .subsystem(GLOG_SUBSYSTEM)
            .name("error_count")
            .help("Number of errors when logging to group audit log")
            .register();

    private GroupManagementAuditPerformanceMetricsLogger() {
        //Purposefully do nothing
    }

    public static void logGlogLoggingTime(long loggingTime) {
            GLOG_LOGGING_TIMES.observe(loggingTime);
    }

    public static void incrementGroupAuditLoggingErrorCounter() {
        GLOG_ERROR_COUNTER.inc();
    }
}
