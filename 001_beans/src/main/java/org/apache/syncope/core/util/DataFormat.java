/*
 * Static helpers that convert strings to numbers and dates and back; each call builds its own
 * DecimalFormat or SimpleDateFormat, so no formatter instance is shared between threads.
 */
package org.apache.syncope.core.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses and formats numbers and dates, with a given conversion pattern or with the default date pattern.
 */
public final class DataFormat {

    /**
     * Example value in this pattern: 2025-12-24T10:00:00.000+0000, with the numeric offset that
     * the Z letter asks for.
     */
    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static Number parseNumber(final String source, final String pattern) throws ParseException {
        // DecimalFormat returns a Long when the parsed value is integral and fits, otherwise a
        // Double.
        return new DecimalFormat(pattern).parse(source);
    }

    public static Date parseDate(final String source) throws ParseException {
        return parseDate(source, DEFAULT_DATE_PATTERN);
    }

    public static Date parseDate(final String source, final String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing: a field out of range, such as month 13, throws ParseException instead of
        // rolling into the next year.
        format.setLenient(false);
        return format.parse(source);
    }

    public static String format(final Number number, final String pattern) {
        return new DecimalFormat(pattern).format(number);
    }

    public static String format(final Date date) {
        return format(date, true, DEFAULT_DATE_PATTERN);
    }

    public static String format(final Date date, final boolean lenient, final String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(lenient);
        return format.format(date);
    }

    private DataFormat() {
    }
}
