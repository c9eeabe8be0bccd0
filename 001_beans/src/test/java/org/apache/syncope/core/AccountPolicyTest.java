/*
 * Stores two account policies through the security persistence unit and reads each back: the
 * policy built with true comes back typed GLOBAL_ACCOUNT, and the one from the no-argument
 * constructor comes back typed ACCOUNT.
 */
package org.apache.syncope.core;

import static org.junit.Assert.assertEquals;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.syncope.core.persistence.beans.AccountPolicy;
import org.junit.Test;

public class AccountPolicyTest {

    @Test
    public void storesGlobalAndOwnPolicies() {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("security");
        try {
            assertEquals("GLOBAL_ACCOUNT", Example.store(emf, new AccountPolicy(true), read -> read.getType().name()));
            assertEquals("ACCOUNT", Example.store(emf, new AccountPolicy(), read -> read.getType().name()));
        } finally {
            emf.close();
        }
    }
}
