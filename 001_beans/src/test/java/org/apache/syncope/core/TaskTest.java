/*
 * Tests storing and validating propagation, sync and push tasks. A resource named "tasks" is
 * persisted once before all tests and reused by them. The propagation helper builds an UPDATE task
 * from a mode, resource and account id; passing null or a blank id lets the check tests drop one
 * required field at a time. Refused tasks are reported through Refusal.
 */
package org.apache.syncope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.syncope.common.to.RoleTO;
import org.apache.syncope.common.to.UserTO;
import org.apache.syncope.common.types.MatchingRule;
import org.apache.syncope.common.types.UnmatchingRule;
import org.apache.syncope.core.persistence.beans.ExternalResource;
import org.apache.syncope.core.persistence.beans.PropagationTask;
import org.apache.syncope.core.persistence.beans.PushTask;
import org.apache.syncope.core.persistence.beans.SyncTask;
import org.apache.syncope.core.persistence.beans.user.SyncopeUser;
import org.apache.syncope.core.sync.impl.PushJob;
import org.apache.syncope.types.PropagationMode;
import org.apache.syncope.types.PropagationOperation;
import org.identityconnectors.framework.common.objects.Attribute;
import org.identityconnectors.framework.common.objects.AttributeBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TaskTest {

    private static EntityManagerFactory emf;

    /**
     * Persisted in open, so every task refers to an already stored resource.
     */
    private static ExternalResource resource;

    @BeforeClass
    public static void open() {
        emf = Persistence.createEntityManagerFactory("security");
        resource = new ExternalResource();
        resource.setName("tasks");
        Example.persist(emf, resource);
    }

    @AfterClass
    public static void close() {
        emf.close();
    }

    private static PropagationTask propagation(final PropagationMode mode, final ExternalResource on,
            final String accountId) {
        PropagationTask task = new PropagationTask();
        task.setPropagationMode(mode);
        task.setPropagationOperation(PropagationOperation.UPDATE);
        task.setResource(on);
        task.setAccountId(accountId);
        return task;
    }

    @Test
    public void storesPropagationTaskWithItsAttributes() {
        SyncopeUser user = new SyncopeUser();
        // The user is persisted before the task. The check compares ids, not objects, to show the
        // stored task points at that user.
        Example.persist(emf, user);
        PropagationTask task = propagation(PropagationMode.TWO_PHASES, resource, "bob");
        task.setOldAccountId("robert");
        task.setSyncopeUser(user);
        Set<Attribute> attributes = new HashSet<Attribute>();
        // Connector attributes come from AttributeBuilder: age with one Long value, mail with two
        // String values. The set's own text forms the end of the expected string.
        attributes.add(AttributeBuilder.build("age", 42L));
        attributes.add(AttributeBuilder.build("mail", "bob@example.org", "b@example.org"));
        task.setAttributes(attributes);

        assertEquals("UPDATE TWO_PHASES tasks bob robert true " + attributes, Example.store(emf, task,
                read -> read.getPropagationOperation() + " " + read.getPropagationMode() + " "
                        + read.getResource().getName() + " " + read.getAccountId() + " " + read.getOldAccountId()
                        + " " + read.getSyncopeUser().getId().equals(user.getId()) + " " + read.getAttributes()));
    }

    @Test
    public void storesSyncTaskWithItsTemplates() {
        SyncTask task = new SyncTask();
        // The expected text shows SyncJob's class name, not "ignored", so the name set here is not
        // the one read back.
        task.setJobClassName("ignored");
        task.setResource(resource);
        // A new sync task already returns a user template, with no username set.
        assertNull(task.getUserTemplate().getUsername());
        UserTO user = new UserTO();
        user.setUsername("u");
        task.setUserTemplate(user);
        RoleTO role = new RoleTO();
        role.setName("r");
        task.setRoleTemplate(role);
        task.setSyncStatus(true);
        task.setActionsClassName(PushJob.class.getName());

        // isPerformDelete is expected false because it was never set.
        assertEquals("org.apache.syncope.core.sync.impl.SyncJob tasks u r true false " + PushJob.class.getName(),
                Example.store(emf, task, read -> read.getJobClassName() + " " + read.getResource().getName() + " "
                        + read.getUserTemplate().getUsername() + " " + read.getRoleTemplate().getName() + " "
                        + read.isSyncStatus() + " " + read.isPerformDelete() + " " + read.getActionsClassName()));
    }

    @Test
    public void storesPushTaskWithItsFiltersAndRules() {
        PushTask task = new PushTask();
        // As with the sync task, the expected job class is PushJob's, not "ignored".
        task.setJobClassName("ignored");
        task.setResource(resource);
        task.setUserFilter("u==1");
        task.setRoleFilter("r==2");
        task.setMatchingRule(MatchingRule.LINK);
        task.setUnmatchingRule(UnmatchingRule.IGNORE);
        task.setPerformUpdate(true);
        // The name is added to the list the getter returns, and the expected text shows it stored
        // with the task.
        task.getActionsClassNames().add(PushJob.class.getName());

        assertEquals(PushJob.class.getName() + " tasks u==1 r==2 LINK IGNORE true "
                + Collections.singletonList(PushJob.class.getName()), Example.store(emf, task,
                        read -> read.getJobClassName() + " " + read.getResource().getName() + " "
                                + read.getUserFilter() + " " + read.getRoleFilter() + " " + read.getMatchingRule()
                                + " " + read.getUnmatchingRule() + " " + read.isPerformUpdate() + " "
                                + read.getActionsClassNames()));
    }

    @Test
    public void propagationTaskCheckRefusesIncompleteTasks() {
        // Each call drops one required field: a null mode, a null resource, then a blank account
        // id, which counts as missing.
        assertEquals("A propagation task needs a mode and an operation",
                Refusal.onPersist(emf, propagation(null, resource, "bob")));
        assertEquals("A propagation task needs a resource",
                Refusal.onPersist(emf, propagation(PropagationMode.ONE_PHASE, null, "bob")));
        assertEquals("A propagation task needs an account id",
                Refusal.onPersist(emf, propagation(PropagationMode.ONE_PHASE, resource, " ")));
    }

    @Test
    public void syncTaskChecksRefuseMissingResourceAndUnknownActions() {
        // A bare sync task is refused for its missing resource. Once a resource is set, an actions
        // class that cannot be found gives the next message.
        assertEquals("A sync task needs a resource", Refusal.onPersist(emf, new SyncTask()));
        SyncTask sync = new SyncTask();
        sync.setResource(resource);
        sync.setActionsClassName("no.such.Actions");
        assertEquals("Unknown actions class no.such.Actions", Refusal.onPersist(emf, sync));

        PushTask push = new PushTask();
        // With both rules set, the push task's first refusal is the missing resource, worded
        // differently from the sync task's.
        push.setMatchingRule(MatchingRule.IGNORE);
        push.setUnmatchingRule(UnmatchingRule.IGNORE);
        assertEquals("A synchronization task needs a resource", Refusal.onPersist(emf, push));
        push.setResource(resource);
        // The same push task, now with a resource, is refused for the unknown actions class in its
        // list.
        push.getActionsClassNames().add("no.such.Actions");
        assertEquals("Unknown actions class no.such.Actions", Refusal.onPersist(emf, push));
    }
}
