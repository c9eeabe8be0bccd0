package org.apache.syncope.common.types;

/**
 * How much of an execution is traced.
 */
public enum TraceLevel {

    NONE,
    FAILURES,
    SUMMARY,
    ALL

}
