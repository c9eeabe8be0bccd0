package org.apache.syncope.core;

import java.util.Date;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.syncope.common.report.ReportletConf;
import org.apache.syncope.common.types.IntMappingType;
import org.apache.syncope.common.types.ReportExecStatus;
import org.apache.syncope.common.types.TraceLevel;
import org.apache.syncope.core.persistence.beans.AccountPolicy;
import org.apache.syncope.core.persistence.beans.Notification;
import org.apache.syncope.core.persistence.beans.Report;
import org.apache.syncope.core.persistence.beans.ReportExec;

/**
 * Opens the persistence unit, stores beans of each part and prints what a new EntityManager reads back.
 */
public final class Example {

    public static void main(final String[] args) {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("security");
        try {
            Report report = new Report();
            report.setName("daily");
            report.setCronExpression("0 0 2 * * ?");
            report.addReportletConf(new ReportletConf("users"));
            report.addReportletConf(new ReportletConf("roles"));
            ReportExec exec = new ReportExec();
            exec.setReport(report);
            exec.setStatus(ReportExecStatus.SUCCESS);
            exec.setStartDate(new Date());
            exec.setExecResult("done".getBytes());
            report.addExec(exec);
            System.out.println(store(emf, report, read -> "Report " + read.getName()
                    + " cron " + read.getCronExpression() + " reportlets " + read.getReportletConfs()
                    + " execs " + read.getExecs().size() + " status " + read.getExecs().get(0).getStatus()
                    + " result " + new String(read.getExecs().get(0).getExecResult())));

            Notification notification = new Notification();
            notification.addEvent("create");
            notification.addEvent("update");
            notification.setUserAbout("username == 'alice'");
            notification.setRecipients("role == 'admins'");
            notification.addStaticRecipient("ops@example.org");
            notification.setRecipientAttrType(IntMappingType.UserSchema);
            notification.setRecipientAttrName("email");
            notification.setSender("security@example.org");
            notification.setSubject("Account changed");
            notification.setTemplate("changed");
            notification.setTraceLevel(TraceLevel.SUMMARY);
            System.out.println(store(emf, notification, read -> "Notification events " + read.getEvents()
                    + " about " + read.getUserAbout() + " recipients " + read.getRecipients() + " "
                    + read.getStaticRecipients() + " attr " + read.getRecipientAttrType() + " "
                    + read.getRecipientAttrName() + " from " + read.getSender() + " subject " + read.getSubject()
                    + " template " + read.getTemplate() + " trace " + read.getTraceLevel()));

            for (boolean global : new boolean[] { true, false }) {
                System.out.println(store(emf, new AccountPolicy(global), read -> "AccountPolicy type " + read.getType()));
            }
        } finally {
            emf.close();
        }
    }

    /**
     * Persists the bean in one EntityManager, finds it again in a new one and describes it there,
     * while its lazy fields can still be loaded.
     */
    public static <T> String store(final EntityManagerFactory emf, final T bean, final Function<T, String> describe) {
        EntityManager em = emf.createEntityManager();
        Object id;
        try {
            em.getTransaction().begin();
            em.persist(bean);
            em.getTransaction().commit();
            id = emf.getPersistenceUnitUtil().getIdentifier(bean);
        } finally {
            em.close();
        }
        em = emf.createEntityManager();
        try {
            @SuppressWarnings("unchecked")
            T found = (T) em.find(bean.getClass(), id);
            return describe.apply(found);
        } finally {
            em.close();
        }
    }

    private Example() {
    }
}
