/*
 * Tests that users, memberships and roles store their attributes, and that owners accept only
 * attributes of their own kind. One factory is opened before all tests and closed after them.
 * Schemas are persisted first, then the owner with attributes that point at them. The storing
 * tests compare a text description; the others call add and setOwner directly and check return
 * values or the ClassCastException raised.
 */
package org.apache.syncope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.syncope.common.types.AttributeSchemaType;
import org.apache.syncope.core.persistence.beans.membership.MAttr;
import org.apache.syncope.core.persistence.beans.membership.MAttrTemplate;
import org.apache.syncope.core.persistence.beans.membership.MAttrValue;
import org.apache.syncope.core.persistence.beans.membership.MDerAttr;
import org.apache.syncope.core.persistence.beans.membership.MSchema;
import org.apache.syncope.core.persistence.beans.membership.Membership;
import org.apache.syncope.core.persistence.beans.role.RDerAttrTemplate;
import org.apache.syncope.core.persistence.beans.role.RVirAttr;
import org.apache.syncope.core.persistence.beans.role.RVirAttrTemplate;
import org.apache.syncope.core.persistence.beans.role.RVirSchema;
import org.apache.syncope.core.persistence.beans.role.SyncopeRole;
import org.apache.syncope.core.persistence.beans.user.SyncopeUser;
import org.apache.syncope.core.persistence.beans.user.UAttr;
import org.apache.syncope.core.persistence.beans.user.UAttrUniqueValue;
import org.apache.syncope.core.persistence.beans.user.UAttrValue;
import org.apache.syncope.core.persistence.beans.user.UDerAttr;
import org.apache.syncope.core.persistence.beans.user.UDerSchema;
import org.apache.syncope.core.persistence.beans.user.USchema;
import org.apache.syncope.core.persistence.beans.user.UVirAttr;
import org.apache.syncope.core.persistence.beans.user.UVirSchema;
import org.apache.syncope.core.persistence.validation.attrvalue.ParsingValidationException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OwnersTest {

    /**
     * Shared by every test in the class; created in open and closed in close, so no test may close
     * it.
     */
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
    public void storesUserWithItsAttributes() throws ParsingValidationException {
        USchema nickname = Example.named(new USchema(), "nickname");
        USchema login = Example.named(new USchema(), "login");
        login.setUniqueConstraint(true);
        UDerSchema initials = Example.named(new UDerSchema(), "initials");
        UVirSchema phone = Example.named(new UVirSchema(), "phone");
        // The schemas are persisted before the user whose attributes refer to them.
        Example.persist(emf, nickname, login, initials, phone);
        SyncopeUser user = new SyncopeUser();
        UAttr nicknameAttr = new UAttr();
        nicknameAttr.setSchema(nickname);
        // Each attribute is linked both ways: to its schema and owner here, and into the owner's
        // collection by addAttr below.
        nicknameAttr.setOwner(user);
        UAttrValue value = new UAttrValue();
        // parseValue reads the text by the schema's type; this schema sets none and shows as
        // String in the expected text. It can throw ParsingValidationException, which the test
        // declares.
        value.parseValue(nickname, "bob");
        nicknameAttr.addValue(value);
        assertTrue(user.addAttr(nicknameAttr));
        UAttr loginAttr = new UAttr();
        loginAttr.setSchema(login);
        loginAttr.setOwner(user);
        // A unique-constraint schema keeps its value in a UAttrUniqueValue linked to both schema
        // and attribute, set with setUniqueValue rather than addValue; the expected text marks it
        // "unique".
        UAttrUniqueValue unique = new UAttrUniqueValue();
        unique.setSchema(login);
        unique.setAttribute(loginAttr);
        unique.parseValue(login, "bob1");
        loginAttr.setUniqueValue(unique);
        user.addAttr(loginAttr);
        UDerAttr initialsAttr = new UDerAttr();
        initialsAttr.setSchema(initials);
        initialsAttr.setOwner(user);
        assertTrue(user.addDerAttr(initialsAttr));
        UVirAttr phoneAttr = new UVirAttr();
        phoneAttr.setSchema(phone);
        phoneAttr.setOwner(user);
        assertTrue(user.addVirAttr(phoneAttr));

        // The expected text lists derived and virtual attributes first, then each normal attribute
        // with its schema type and values.
        assertEquals("SyncopeUser derived initials virtual phone nickname String [bob] login String [bob1 unique]",
                Example.store(emf, user, Example::describe, value));
    }

    @Test
    public void storesMembershipWithItsAttributes() throws ParsingValidationException {
        MSchema level = Example.named(new MSchema(), "level");
        level.setType(AttributeSchemaType.Long);
        Example.persist(emf, level);
        Membership membership = new Membership();
        MAttr levelAttr = new MAttr();
        levelAttr.setSchema(level);
        levelAttr.setOwner(membership);
        MAttrValue value = new MAttrValue();
        value.parseValue(level, "3");
        levelAttr.addValue(value);
        membership.addAttr(levelAttr);

        assertEquals("Membership level Long [3]", Example.store(emf, membership, Example::describe, value));
        // A fresh entity manager loads the attribute by id, so the removal acts on the loaded copy
        // rather than on the object built in the test.
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        MAttr found = em.find(MAttr.class, levelAttr.getId());
        MAttrValue stored = (MAttrValue) found.getValues().get(0);
        // The value is removed both from the attribute's list and through em.remove, so collection
        // and stored row agree at commit.
        assertTrue(found.removeValue(stored));
        em.remove(stored);
        em.getTransaction().commit();
        em.close();
        // Another new entity manager reads the membership back, so the empty value list comes from
        // storage rather than from the previous manager's objects.
        em = emf.createEntityManager();
        assertEquals("Membership level Long []", Example.describe(em.find(Membership.class, membership.getId())));
        em.close();
    }

    @Test
    public void storesRoleWithVirtualAttributeOnItsTemplate() {
        MSchema grade = Example.named(new MSchema(), "grade");
        RVirSchema desk = Example.named(new RVirSchema(), "desk");
        Example.persist(emf, grade, desk);
        SyncopeRole role = new SyncopeRole();
        // Role attributes go through templates. A membership-schema template is added and its
        // result ignored; the virtual-schema template becomes the virtual attribute's template.
        Example.template(role, MAttrTemplate.class, grade);
        RVirAttr deskAttr = new RVirAttr();
        deskAttr.setTemplate(Example.template(role, RVirAttrTemplate.class, desk));
        deskAttr.setOwner(role);
        role.addVirAttr(deskAttr);

        // The check also reads the first MAttrTemplate's schema name and the count of
        // RDerAttrTemplate entries, 0 because none was added.
        assertEquals("SyncopeRole virtual desk grade 0", Example.store(emf, role, read -> Example.describe(read) + " "
                + read.getAttrTemplates(MAttrTemplate.class).get(0).getSchema().getName() + " "
                + read.getAttrTemplates(RDerAttrTemplate.class).size()));
    }

    @Test
    public void roleHasNoNormalOrDerivedAttributes() {
        SyncopeRole role = new SyncopeRole();
        // A role refuses normal and derived attributes by returning false rather than throwing,
        // and its lists stay empty.
        assertFalse(role.addAttr(new UAttr()));
        assertFalse(role.addDerAttr(new UDerAttr()));
        assertTrue(role.getAttrs().isEmpty());
        assertTrue(role.getDerAttrs().isEmpty());
    }

    @Test
    public void attributesOfAnotherKindAreRefused() {
        SyncopeUser user = new SyncopeUser();
        Membership membership = new Membership();
        SyncopeRole role = new SyncopeRole();
        // Each lambda gives an owner an attribute of another owner kind, or sets an owner of the
        // wrong kind. Each must throw a ClassCastException whose message contains "expected";
        // reaching fail() means one was accepted.
        for (Runnable wrong : new Runnable[] {
            () -> user.addAttr(new MAttr()),
            () -> user.addVirAttr(new RVirAttr()),
            () -> membership.addDerAttr(new UDerAttr()),
            () -> role.addVirAttr(new UVirAttr()),
            () -> new UAttr().setOwner(membership),
            () -> new MDerAttr().setOwner(user),
            () -> new RVirAttr().setOwner(user) }) {
            try {
                wrong.run();
                fail();
            } catch (ClassCastException e) {
                assertTrue(e.getMessage().contains("expected"));
            }
        }
    }
}
