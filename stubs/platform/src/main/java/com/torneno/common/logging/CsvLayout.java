package com.torneno.common.logging;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Stand-in for the platform's CSV layout for log4j. The column names make the file's header line;
 * each event makes one row: its time, then the values of the List that is the event's message,
 * quoted as RFC 4180 does where a value holds a comma, a quote or a line break, null as an empty
 * field.
 */
public class CsvLayout extends Layout {
    private static final String LINE_END = "\r\n";
    private final List<String> columnNames;
    private final CsvHeaderLayout.TimestampFormat timestampFormat;

    public CsvLayout(List<String> columnNames, CsvHeaderLayout.TimestampFormat timestampFormat) {
        this.columnNames = columnNames;
        this.timestampFormat = timestampFormat;
    }

    @Override
    public String getHeader() {
        return row(columnNames.stream());
    }

    @Override
    public String format(LoggingEvent event) {
        return row(Stream.concat(Stream.of(timestamp(event)), ((List<?>) event.getMessage()).stream()));
    }

    private String timestamp(LoggingEvent event) {
        return switch (timestampFormat) {
            case NUMERIC_TIMESTAMP -> Long.toString(event.getTimeStamp());
        };
    }

    private static String row(Stream<?> values) {
        return values.map(CsvLayout::field).collect(Collectors.joining(",")) + LINE_END;
    }

    private static String field(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return '"' + text.replace("\"", "\"\"") + '"';
        }
        return text;
    }

    @Override
    public boolean ignoresThrowable() {
        return true;
    }

    @Override
    public void activateOptions() {
    }
}
