package org.apache.syncope.core;

import java.util.Date;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.syncope.common.report.ReportletConf;
import org.apache.syncope.common.types.AttributeSchemaType;
import org.apache.syncope.common.types.CipherAlgorithm;
import org.apache.syncope.common.types.IntMappingType;
import org.apache.syncope.common.types.ReportExecStatus;
import org.apache.syncope.common.types.TraceLevel;
import org.apache.syncope.core.persistence.beans.AbstractAttr;
import org.apache.syncope.core.persistence.beans.AbstractAttrValue;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;
import org.apache.syncope.core.persistence.beans.AccountPolicy;
import org.apache.syncope.core.persistence.beans.Notification;
import org.apache.syncope.core.persistence.beans.Report;
import org.apache.syncope.core.persistence.beans.ReportExec;
import org.apache.syncope.core.persistence.beans.conf.CAttr;
import org.apache.syncope.core.persistence.beans.conf.CAttrUniqueValue;
import org.apache.syncope.core.persistence.beans.conf.CAttrValue;
import org.apache.syncope.core.persistence.beans.conf.CSchema;
import org.apache.syncope.core.persistence.beans.conf.SyncopeConf;
import org.apache.syncope.core.persistence.validation.attrvalue.ParsingValidationException;

/**
 * Opens the persistence unit, stores beans of each part and prints what a new EntityManager reads back.
 */
public final class Example {

    public static void main(final String[] args) throws ParsingValidationException {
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

            SyncopeConf conf = new SyncopeConf();
            CSchema timeout = schema("timeout", AttributeSchemaType.Long);
            timeout.setConversionPattern("#,##0");
            CSchema token = schema("token", AttributeSchemaType.Encrypted);
            token.setSecretKey("secret");
            token.setCipherAlgorithm(CipherAlgorithm.SHA1);
            CSchema code = schema("code", AttributeSchemaType.String);
            code.setUniqueConstraint(true);
            CSchema expires = schema("expires", AttributeSchemaType.Date);
            CSchema logo = schema("logo", AttributeSchemaType.Binary);
            persist(emf, timeout, token, code, expires, logo);
            conf.addAttr(attr(conf, timeout, "1,500"));
            conf.addAttr(attr(conf, token, "password"));
            conf.addAttr(attr(conf, expires, "2026-12-24T10:00:00.000+0000"));
            conf.addAttr(attr(conf, logo, "bG9nbw=="));
            CAttr unique = attr(conf, code);
            CAttrUniqueValue uniqueValue = new CAttrUniqueValue();
            uniqueValue.setAttribute(unique);
            uniqueValue.setSchema(code);
            uniqueValue.parseValue(code, "ABC-1");
            unique.setUniqueValue(uniqueValue);
            conf.addAttr(unique);
            System.out.println(store(emf, conf, Example::describe));
        } finally {
            emf.close();
        }
    }

    private static CSchema schema(final String name, final AttributeSchemaType type) {
        CSchema schema = new CSchema();
        schema.setName(name);
        schema.setType(type);
        return schema;
    }

    private static CAttr attr(final SyncopeConf conf, final CSchema schema, final String... values)
            throws ParsingValidationException {
        CAttr attr = new CAttr();
        attr.setOwner(conf);
        attr.setSchema(schema);
        for (String value : values) {
            CAttrValue attrValue = new CAttrValue();
            attrValue.parseValue(schema, value);
            attr.addValue(attrValue);
        }
        return attr;
    }

    private static String describe(final SyncopeConf conf) {
        StringBuilder description = new StringBuilder("SyncopeConf");
        for (AbstractAttr attr : conf.getAttrs()) {
            AbstractNormalSchema schema = attr.getSchema();
            description.append(' ').append(schema.getName()).append(' ').append(schema.getType()).append(" [");
            for (AbstractAttrValue value : attr.getValues()) {
                description.append(value.getValueAsString());
            }
            if (attr.getUniqueValue() != null) {
                description.append(((AbstractAttrValue) attr.getUniqueValue()).getValueAsString()).append(" unique");
            }
            description.append(']');
        }
        return description.toString();
    }

    /**
     * Persists the beans together in one transaction.
     */
    public static void persist(final EntityManagerFactory emf, final Object... beans) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            for (Object bean : beans) {
                em.persist(bean);
            }
            em.getTransaction().commit();
        } finally {
            em.close();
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
