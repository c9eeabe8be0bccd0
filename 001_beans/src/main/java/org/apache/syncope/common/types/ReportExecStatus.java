/*
 * Status values of a report execution: running, success or failure.
 */
package org.apache.syncope.common.types;

public enum ReportExecStatus {

    RUNNING,
    SUCCESS,
    FAILURE

}
