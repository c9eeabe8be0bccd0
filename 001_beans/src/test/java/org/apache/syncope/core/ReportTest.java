/*
 * Tests three things about Report. It stores a report with reportlet configurations and an
 * execution, checks how the configuration list handles removal and null, and checks that a report
 * without a name is refused. One factory is shared across the class.
 */
package org.apache.syncope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.syncope.common.report.ReportletConf;
import org.apache.syncope.common.types.ReportExecStatus;
import org.apache.syncope.core.persistence.beans.Report;
import org.apache.syncope.core.persistence.beans.ReportExec;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReportTest {

    private static EntityManagerFactory emf;

    @BeforeClass
    public static void open() {
        emf = Persistence.createEntityManagerFactory("security");
    }

    @AfterClass
    public static void close() {
        emf.close();
    }

    @Test
    public void storesReportWithReportletsAndExec() {
        Report report = new Report();
        report.setName("weekly");
        report.addReportletConf(new ReportletConf("users"));
        report.addReportletConf(new ReportletConf("roles"));
        ReportExec exec = new ReportExec();
        exec.setReport(report);
        exec.setStatus(ReportExecStatus.FAILURE);
        exec.setStartDate(new Date());
        // The result is a byte array, read back through Arrays.toString so its content is compared
        // rather than the array's identity.
        exec.setExecResult(new byte[] {1, 2, 3});
        report.addExec(exec);

        assertEquals("weekly [ReportletConf[users], ReportletConf[roles]] FAILURE [1, 2, 3]",
                Example.store(emf, report, read -> read.getName() + " " + read.getReportletConfs() + " "
                + read.getExecs().get(0).getStatus() + " " + Arrays.toString(read.getExecs().get(0).getExecResult())));
    }

    @Test
    public void reportletConfsAreReplacedAndRemovedByEquals() {
        Report report = new Report();
        // The list holds a null between two entries. Removing an equal new ReportletConf("a")
        // succeeds, and afterwards only "b" is left, so the null is not kept either.
        report.setReportletConfs(Arrays.asList(new ReportletConf("a"), null, new ReportletConf("b")));
        assertTrue(report.removeReportletConf(new ReportletConf("a")));
        assertEquals(Arrays.asList(new ReportletConf("b")), report.getReportletConfs());
        // Setting null yields an empty list, not null.
        report.setReportletConfs(null);
        assertTrue(report.getReportletConfs().isEmpty());
    }

    @Test
    public void refusesReportWithoutName() {
        // A new Report has no name and is refused when flushed.
        assertEquals("Report name is required", Refusal.onPersist(emf, new Report()));
    }
}
