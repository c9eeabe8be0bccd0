/*
 * Tests a role mapping in two ways. One test stores a mapping that holds a resource, an account-id
 * item and a password item, and checks the text built from it. The other test checks which item
 * types setAccountIdItem rejects.
 */
package org.apache.syncope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.syncope.common.types.IntMappingType;
import org.apache.syncope.core.persistence.beans.ExternalResource;
import org.apache.syncope.core.persistence.beans.role.RMapping;
import org.junit.Test;

public class MappingTest {

    @Test
    public void storesMappingWithItsItemsAndResource() {
        // Each database test builds its own factory for the "security" persistence unit and closes
        // it in finally, so a failed assertion still releases it.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("security");
        try {
            ExternalResource db = new ExternalResource();
            db.setName("db");
            RMapping mapping = new RMapping();
            mapping.setResource(db);
            mapping.setAccountLink("group");
            mapping.setAccountIdItem(Example.item(mapping, IntMappingType.RoleSchema, "gid"));
            mapping.addItem(Example.item(mapping, IntMappingType.Password, "secret"));

            assertEquals("RMapping db link group account id gid items RoleSchema gid Password secret",
                    Example.store(emf, mapping, Example::describe, db));
        } finally {
            emf.close();
        }
    }

    @Test
    public void passwordAndVirtualItemsCannotBeAccountId() {
        RMapping mapping = new RMapping();
        mapping.addItem(Example.item(mapping, IntMappingType.RoleSchema, "gid"));
        // Adding an ordinary item does not make it the account id.
        assertNull(mapping.getAccountIdItem());
        for (IntMappingType type : new IntMappingType[] { IntMappingType.Password, IntMappingType.RoleVirtualSchema }) {
            try {
                // Both a Password item and a RoleVirtualSchema item must throw
                // IllegalArgumentException; reaching fail() means the setter accepted one.
                mapping.setAccountIdItem(Example.item(mapping, type, "x"));
                fail();
            } catch (IllegalArgumentException e) {
                assertEquals(type == IntMappingType.Password ? "Password attributes cannot be set as accountId"
                        : "Virtual attributes cannot be set as accountId", e.getMessage());
            }
        }
        // The refused items were not added either, so only the RoleSchema item added first
        // remains.
        assertEquals(1, mapping.getItems().size());
    }
}
