/*
 * Converts objects to JSON and back with one shared Jackson ObjectMapper, wrapping Jackson's
 * checked I/O failures in an IllegalArgumentException that names the input.
 */
package org.apache.syncope.core.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Turns plain objects into JSON and back.
 */
public final class POJOHelper {

    /**
     * Shared by every call; an ObjectMapper that is not reconfigured after creation may be used
     * from many threads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String serialize(final Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not serialize " + object, e);
        }
    }

    public static <T> T deserialize(final String serialized, final Class<T> reference) {
        try {
            return MAPPER.readValue(serialized, reference);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not deserialize " + serialized, e);
        }
    }

    private POJOHelper() {
    }
}
