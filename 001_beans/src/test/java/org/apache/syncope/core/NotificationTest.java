/*
 * Tests Notification's validation rules and its persistence. The helper builds a notification with
 * events, recipient attribute, sender, subject and template but no recipients, so each test adds
 * only what it checks. Missing events or missing recipients are reported both by the validator and
 * on persist. Self as recipient, or a recipients condition, satisfies the recipient check.
 */
package org.apache.syncope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;

import org.apache.syncope.common.types.IntMappingType;
import org.apache.syncope.common.types.TraceLevel;
import org.apache.syncope.core.persistence.beans.Notification;
import org.junit.Test;

public class NotificationTest {

    /**
     * With no arguments the event list is empty, which the validator reports as missing events.
     */
    private static Notification notification(final String... events) {
        Notification notification = new Notification();
        notification.setEvents(Arrays.asList(events));
        notification.setRecipientAttrType(IntMappingType.Username);
        notification.setRecipientAttrName("username");
        notification.setSender("a@b.c");
        notification.setSubject("subject");
        notification.setTemplate("template");
        return notification;
    }

    /**
     * Runs the default validator directly, with no entity manager. It returns the message of the
     * first violation the returned set yields, or null when the bean passes.
     */
    private static String violation(final Notification notification) {
        for (ConstraintViolation<Notification> violation
                : Validation.buildDefaultValidatorFactory().getValidator().validate(notification)) {
            return violation.getMessage();
        }
        return null;
    }

    @Test
    public void refusesNotificationWithoutRecipientsOnPersist() {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("security");
        try {
            // A notification with events but no recipients is refused when flushed, and Refusal
            // digs the validation message out of the persistence exception.
            assertEquals("Notification recipients are required", Refusal.onPersist(emf, notification("create")));
        } finally {
            emf.close();
        }
    }

    @Test
    public void storesNotification() {
        Notification notification = notification("create", "delete");
        notification.addStaticRecipient("x@y.z");
        notification.setTraceLevel(TraceLevel.FAILURES);
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("security");
        try {
            // The lambda builds the compared text from the events list, static recipients,
            // recipient attribute type and name, and trace level.
            assertEquals("[create, delete] [x@y.z] Username username FAILURES", Example.store(emf, notification,
                    read -> read.getEvents() + " " + read.getStaticRecipients() + " " + read.getRecipientAttrType()
                    + " " + read.getRecipientAttrName() + " " + read.getTraceLevel()));
        } finally {
            emf.close();
        }
    }

    @Test
    public void checkNeedsEventsAndRecipients() {
        assertEquals("Notification events are required", violation(notification()));
        assertEquals("Notification recipients are required", violation(notification("create")));
        Notification self = notification("create");
        self.setSelfAsRecipient(true);
        // Self as recipient alone counts as a recipient, so no violation remains.
        assertNull(violation(self));
        Notification condition = notification("create");
        condition.setRecipients("role == 'admins'");
        assertNull(violation(condition));
    }
}
