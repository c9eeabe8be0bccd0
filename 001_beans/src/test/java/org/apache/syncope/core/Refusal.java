/*
 * Persists a bean in a transaction that the finally block always rolls back, and returns the first
 * message of the validation exception in the cause chain.
 */
package org.apache.syncope.core;

import static org.junit.Assert.fail;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.validation.ConstraintViolationException;

/**
 * Persists a bean that its check must refuse and gives the message of the first violation.
 */
final class Refusal {

    static String onPersist(final EntityManagerFactory emf, final Object bean) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            em.persist(bean);
            em.flush();
            // fail throws AssertionError, which is not a RuntimeException and escapes the catch,
            // so a bean that persists fails the test.
            fail();
            return null;
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The provider may wrap the validation exception, so the cause chain is walked to find
            // it.
            while (!(cause instanceof ConstraintViolationException)) {
                cause = cause.getCause();
            }
            return ((ConstraintViolationException) cause).getConstraintViolations().iterator().next().getMessage();
        } finally {
            em.getTransaction().rollback();
            em.close();
        }
    }

    private Refusal() {
    }
}
