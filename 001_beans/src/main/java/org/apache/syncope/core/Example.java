/*
 * Builds one bean graph for each kind of persistent bean, stores it through store and prints the
 * description read back from a fresh EntityManager. store calls persist, which saves the bean and
 * any extra beans in one transaction and returns the first bean's identifier. store then finds
 * that id in a new EntityManager and applies a describe function while that EntityManager is still
 * open. Schemas are persisted first, because the attributes, templates and values that point at
 * them are stored later, and beans the stored bean may not reach are passed as extras. main
 * creates the factory once and closes it in its finally block.
 */
package org.apache.syncope.core;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.syncope.common.report.ReportletConf;
import org.apache.syncope.common.to.RoleTO;
import org.apache.syncope.common.to.UserTO;
import org.apache.syncope.common.types.AttributeSchemaType;
import org.apache.syncope.common.types.CipherAlgorithm;
import org.apache.syncope.common.types.IntMappingType;
import org.apache.syncope.common.types.MatchingRule;
import org.apache.syncope.common.types.ReportExecStatus;
import org.apache.syncope.common.types.TraceLevel;
import org.apache.syncope.common.types.UnmatchingRule;
import org.apache.syncope.core.persistence.beans.AbstractAttr;
import org.apache.syncope.core.persistence.beans.AbstractAttrTemplate;
import org.apache.syncope.core.persistence.beans.AbstractAttributable;
import org.apache.syncope.core.persistence.beans.AbstractBaseBean;
import org.apache.syncope.core.persistence.beans.AbstractDerAttr;
import org.apache.syncope.core.persistence.beans.AbstractMappingItem;
import org.apache.syncope.core.persistence.beans.AbstractDerSchema;
import org.apache.syncope.core.persistence.beans.AbstractVirAttr;
import org.apache.syncope.core.persistence.beans.AbstractVirSchema;
import org.apache.syncope.core.persistence.beans.AbstractAttrValue;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;
import org.apache.syncope.core.persistence.beans.AccountPolicy;
import org.apache.syncope.core.persistence.beans.ExternalResource;
import org.apache.syncope.core.persistence.beans.Notification;
import org.apache.syncope.core.persistence.beans.PropagationTask;
import org.apache.syncope.core.persistence.beans.PushTask;
import org.apache.syncope.core.persistence.beans.Report;
import org.apache.syncope.core.persistence.beans.ReportExec;
import org.apache.syncope.core.persistence.beans.SyncTask;
import org.apache.syncope.core.persistence.beans.conf.CAttr;
import org.apache.syncope.core.persistence.beans.conf.CAttrUniqueValue;
import org.apache.syncope.core.persistence.beans.conf.CAttrValue;
import org.apache.syncope.core.persistence.beans.conf.CSchema;
import org.apache.syncope.core.persistence.beans.conf.SyncopeConf;
import org.apache.syncope.core.persistence.beans.membership.MAttr;
import org.apache.syncope.core.persistence.beans.membership.MAttrTemplate;
import org.apache.syncope.core.persistence.beans.membership.MDerAttrTemplate;
import org.apache.syncope.core.persistence.beans.membership.MDerSchema;
import org.apache.syncope.core.persistence.beans.membership.MAttrValue;
import org.apache.syncope.core.persistence.beans.membership.MSchema;
import org.apache.syncope.core.persistence.beans.membership.Membership;
import org.apache.syncope.core.persistence.beans.role.RDerAttrTemplate;
import org.apache.syncope.core.persistence.beans.role.RDerSchema;
import org.apache.syncope.core.persistence.beans.role.RMapping;
import org.apache.syncope.core.persistence.beans.role.RMappingItem;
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
import org.apache.syncope.types.PropagationMode;
import org.apache.syncope.types.PropagationOperation;
import org.identityconnectors.framework.common.objects.Attribute;
import org.identityconnectors.framework.common.objects.AttributeBuilder;

/**
 * Opens the persistence unit, stores beans of each part and prints what a new EntityManager reads back.
 */
public final class Example {

    /**
     * Any parseValue call below may throw ParsingValidationException, which ends main at that
     * point; beans committed before it stay stored, and the finally block still closes the
     * factory.
     */
    public static void main(final String[] args) throws ParsingValidationException {
        // The name must match a persistence unit in the JPA configuration; every EntityManager
        // used below comes from this one factory.
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("security");
        try {
            Report report = new Report();
            report.setName("daily");
            report.setCronExpression("0 0 2 * * ?");
            // Each ReportletConf prints as its name in brackets, so the list reads back as
            // [ReportletConf[users], ReportletConf[roles]] if it keeps insertion order.
            report.addReportletConf(new ReportletConf("users"));
            report.addReportletConf(new ReportletConf("roles"));
            ReportExec exec = new ReportExec();
            exec.setReport(report);
            exec.setStatus(ReportExecStatus.SUCCESS);
            exec.setStartDate(new Date());
            // The result is stored as bytes and turned back into text with new String in the
            // description, both in the platform default charset, so "done" prints unchanged.
            exec.setExecResult("done".getBytes());
            // The exec is not passed to store as an extra bean, so the description's
            // getExecs().get(0) depends on the report bringing its exec along; an empty exec list
            // would throw there.
            report.addExec(exec);
            // The lambda runs inside store against the bean found in a new EntityManager, not
            // against the report object built here.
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

            // Two policies are stored, each in its own transaction, one built with true and one
            // with false, and the type read back for each is printed.
            for (boolean global : new boolean[] { true, false }) {
                System.out.println(store(emf, new AccountPolicy(global), read -> "AccountPolicy type " + read.getType()));
            }

            SyncopeConf conf = new SyncopeConf();
            // schema sets only name and type; the pattern, key, algorithm and unique flag are set
            // on the result afterwards.
            CSchema timeout = schema("timeout", AttributeSchemaType.Long);
            // Long is one of the types whose isConversionPatternNeeded is true; the value parsed
            // for this schema below, "1,500", is written with this grouping pattern.
            timeout.setConversionPattern("#,##0");
            CSchema token = schema("token", AttributeSchemaType.Encrypted);
            token.setSecretKey("secret");
            // The token value below is parsed against this Encrypted schema together with its key
            // and CipherAlgorithm.
            token.setCipherAlgorithm(CipherAlgorithm.SHA1);
            CSchema code = schema("code", AttributeSchemaType.String);
            // A schema with the unique constraint gets its value through a CAttrUniqueValue on the
            // attribute, built below, rather than through the value list.
            code.setUniqueConstraint(true);
            CSchema expires = schema("expires", AttributeSchemaType.Date);
            CSchema logo = schema("logo", AttributeSchemaType.Binary);
            // The schemas go in first, in their own transaction, because store persists only the
            // bean and its extras, and the attributes below refer to these schemas.
            persist(emf, timeout, token, code, expires, logo);
            conf.addAttr(attr(conf, timeout, "1,500"));
            conf.addAttr(attr(conf, token, "password"));
            conf.addAttr(attr(conf, expires, "2026-12-24T10:00:00.000+0000"));
            conf.addAttr(attr(conf, logo, "bG9nbw=="));
            // With no values passed, attr adds nothing to the value list; the single value is set
            // as the unique value next.
            CAttr unique = attr(conf, code);
            CAttrUniqueValue uniqueValue = new CAttrUniqueValue();
            // The unique value points back at both its attribute and its schema, and it is parsed
            // against that schema before the attribute takes it.
            uniqueValue.setAttribute(unique);
            uniqueValue.setSchema(code);
            uniqueValue.parseValue(code, "ABC-1");
            unique.setUniqueValue(uniqueValue);
            conf.addAttr(unique);
            // Example::describe resolves to the AbstractAttributable overload here, so the conf
            // prints its class name and then each attribute's schema, type and values in brackets.
            System.out.println(store(emf, conf, Example::describe));

            USchema surname = named(new USchema(), "surname");
            USchema userId = named(new USchema(), "userId");
            userId.setUniqueConstraint(true);
            UDerSchema fullname = named(new UDerSchema(), "fullname");
            UVirSchema mailbox = named(new UVirSchema(), "mailbox");
            // As with the conf schemas, the user schemas are stored before the user that refers to
            // them.
            persist(emf, surname, userId, fullname, mailbox);
            SyncopeUser user = new SyncopeUser();
            UAttr surnameAttr = new UAttr();
            surnameAttr.setSchema(surname);
            surnameAttr.setOwner(user);
            UAttrValue surnameValue = new UAttrValue();
            surnameValue.parseValue(surname, "Rossi");
            surnameAttr.addValue(surnameValue);
            user.addAttr(surnameAttr);
            UAttr userIdAttr = new UAttr();
            userIdAttr.setSchema(userId);
            userIdAttr.setOwner(user);
            // Like the conf's code value, userId uses a unique value linked to its schema and
            // attribute instead of an entry in the value list.
            UAttrUniqueValue userIdValue = new UAttrUniqueValue();
            userIdValue.setSchema(userId);
            userIdValue.setAttribute(userIdAttr);
            userIdValue.parseValue(userId, "rossi@example.org");
            userIdAttr.setUniqueValue(userIdValue);
            user.addAttr(userIdAttr);
            // Derived and virtual attributes get only a schema and an owner here, and describe
            // prints only their schema names.
            UDerAttr fullnameAttr = new UDerAttr();
            fullnameAttr.setSchema(fullname);
            fullnameAttr.setOwner(user);
            user.addDerAttr(fullnameAttr);
            UVirAttr mailboxAttr = new UVirAttr();
            mailboxAttr.setSchema(mailbox);
            mailboxAttr.setOwner(user);
            user.addVirAttr(mailboxAttr);
            // surnameValue is passed as an extra, so it is persisted in the same transaction as
            // the user; userIdValue is not passed.
            System.out.println(store(emf, user, Example::describe, surnameValue));

            MSchema since = named(new MSchema(), "since");
            since.setType(AttributeSchemaType.Date);
            // The Date value parsed below is written in this pattern.
            since.setConversionPattern("yyyy-MM-dd");
            persist(emf, since);
            Membership membership = new Membership();
            MAttr sinceAttr = new MAttr();
            sinceAttr.setSchema(since);
            sinceAttr.setOwner(membership);
            MAttrValue sinceValue = new MAttrValue();
            sinceValue.parseValue(since, "2026-01-31");
            sinceAttr.addValue(sinceValue);
            membership.addAttr(sinceAttr);
            // As for the user, the membership's plain value is passed as an extra bean.
            System.out.println(store(emf, membership, Example::describe, sinceValue));

            MDerSchema seniority = named(new MDerSchema(), "seniority");
            RDerSchema members = named(new RDerSchema(), "members");
            RVirSchema room = named(new RVirSchema(), "room");
            // These schemas, like since stored earlier, are persisted before the role's templates
            // point at them.
            persist(emf, seniority, members, room);
            SyncopeRole role = new SyncopeRole();
            // since is the membership schema stored above, reused here as the schema of a
            // membership attribute template.
            template(role, MAttrTemplate.class, since);
            template(role, MDerAttrTemplate.class, seniority);
            template(role, RDerAttrTemplate.class, members);
            RVirAttr roomAttr = new RVirAttr();
            // template returns the new virtual template, which the virtual attribute then takes as
            // its template.
            roomAttr.setTemplate(template(role, RVirAttrTemplate.class, room));
            roomAttr.setOwner(role);
            role.addVirAttr(roomAttr);
            // Each kind got one template above, and get(0) reads it back; a kind with an empty
            // list would throw here.
            System.out.println(store(emf, role, read -> describe(read) + " templates "
                    + read.getAttrTemplates(MAttrTemplate.class).get(0).getSchema().getName() + " "
                    + read.getAttrTemplates(MDerAttrTemplate.class).get(0).getSchema().getName() + " "
                    + read.getAttrTemplates(RDerAttrTemplate.class).get(0).getSchema().getName() + " "
                    + read.getAttrTemplates(RVirAttrTemplate.class).get(0).getSchema().getName()));

            // ldap is not persisted on its own; it goes into the mapping's transaction as an
            // extra, and the tasks below reuse the same object.
            ExternalResource ldap = new ExternalResource();
            ldap.setName("ldap");
            RMapping mapping = new RMapping();
            mapping.setResource(ldap);
            mapping.setAccountLink("cn=${name},ou=roles");
            // The account id item is set apart from the items added with addItem; describe prints
            // it after the link and the others after "items".
            mapping.setAccountIdItem(item(mapping, IntMappingType.RoleSchema, "cn"));
            mapping.addItem(item(mapping, IntMappingType.Password, "userPassword"));
            System.out.println(store(emf, mapping, Example::describe, ldap));

            PropagationTask propagation = new PropagationTask();
            propagation.setPropagationMode(PropagationMode.ONE_PHASE);
            propagation.setPropagationOperation(PropagationOperation.CREATE);
            propagation.setAccountId("rossi");
            propagation.setResource(ldap);
            // user was stored earlier, and the description prints its id.
            propagation.setSyncopeUser(user);
            // The attributes go into a HashSet with no fixed order, which describe sorts by name;
            // mail carries two values.
            propagation.setAttributes(new HashSet<Attribute>(Arrays.asList(AttributeBuilder.build("cn", "Rossi"),
                    AttributeBuilder.build("mail", "rossi@example.org", "mario@example.org"))));
            System.out.println(store(emf, propagation, Example::describe));

            SyncTask sync = new SyncTask();
            sync.setResource(ldap);
            UserTO userTemplate = new UserTO();
            userTemplate.setUsername("synced");
            sync.setUserTemplate(userTemplate);
            RoleTO roleTemplate = new RoleTO();
            roleTemplate.setName("imported");
            sync.setRoleTemplate(roleTemplate);
            // performUpdate is never set here, so the description shows whatever value the task
            // holds without it.
            sync.setPerformCreate(true);
            sync.setFullReconciliation(true);
            System.out.println(store(emf, sync, read -> "SyncTask job " + read.getJobClassName() + " on "
                    + read.getResource().getName() + " user template " + read.getUserTemplate().getUsername()
                    + " role template " + read.getRoleTemplate().getName() + " create " + read.isPerformCreate()
                    + " update " + read.isPerformUpdate() + " full reconciliation " + read.isFullReconciliation()));

            PushTask push = new PushTask();
            push.setResource(ldap);
            push.setUserFilter("username==rossi");
            push.setRoleFilter("name==staff");
            push.setMatchingRule(MatchingRule.UPDATE);
            push.setUnmatchingRule(UnmatchingRule.PROVISION);
            System.out.println(store(emf, push, read -> "PushTask job " + read.getJobClassName() + " on "
                    + read.getResource().getName() + " users " + read.getUserFilter() + " roles "
                    + read.getRoleFilter() + " matching " + read.getMatchingRule() + " unmatching "
                    + read.getUnmatchingRule()));
        } finally {
            // Closed in finally so the factory is released even when a parse or persist step
            // throws.
            emf.close();
        }
    }

    /**
     * Builds the conf schema in memory only; callers persist it before storing anything that
     * refers to it.
     */
    private static CSchema schema(final String name, final AttributeSchemaType type) {
        CSchema schema = new CSchema();
        schema.setName(name);
        schema.setType(type);
        return schema;
    }

    /**
     * Parses each given value into its own CAttrValue against the same schema; with no values the
     * list stays empty, and the first value that fails to parse throws before any attribute is
     * returned.
     */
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

    /**
     * An item of the mapping, mapping the internal attribute type onto the external attribute.
     */
    public static RMappingItem item(final RMapping mapping, final IntMappingType type, final String extAttrName) {
        // The item only points at its mapping; the caller still has to hand it to setAccountIdItem
        // or addItem.
        RMappingItem item = new RMappingItem();
        item.setMapping(mapping);
        item.setIntMappingType(type);
        item.setExtAttrName(extAttrName);
        return item;
    }

    /**
     * Names the mapping's resource and account link, then each item as type, external name and whether it is the
     * account id.
     */
    static String describe(final RMapping mapping) {
        // Needs both a resource and an account id item on the mapping; for the mapping built in
        // main the text begins "RMapping ldap link cn=${name},ou=roles account id cn items".
        StringBuilder description = new StringBuilder("RMapping ").append(mapping.getResource().getName())
                .append(" link ").append(mapping.getAccountLink()).append(" account id ")
                .append(mapping.getAccountIdItem().getExtAttrName()).append(" items");
        for (AbstractMappingItem item : mapping.getItems()) {
            description.append(' ').append(item.getIntMappingType()).append(' ').append(item.getExtAttrName());
        }
        return description.toString();
    }

    /**
     * Names the propagation task's operation, mode, resource, account, user and attributes, sorted by name.
     */
    static String describe(final PropagationTask task) {
        // The TreeMap sorts the attributes by name, so the output is stable whatever order the set
        // yields, cn before mail in main; two attributes with the same name would keep only the
        // later one.
        Map<String, List<Object>> attributes = new TreeMap<String, List<Object>>();
        for (Attribute attribute : task.getAttributes()) {
            attributes.put(attribute.getName(), attribute.getValue());
        }
        // The user id comes from the user stored earlier, so it is the generated identifier, not
        // null.
        return "PropagationTask " + task.getPropagationOperation() + " " + task.getPropagationMode() + " on "
                + task.getResource().getName() + " account " + task.getAccountId() + " of user "
                + task.getSyncopeUser().getId() + " attributes "
                + attributes;
    }

    /**
     * Gives the role a template of the given class on the schema.
     */
    public static <S extends AbstractBaseBean, T extends AbstractAttrTemplate<S>> T template(final SyncopeRole role,
            final Class<T> kind, final S schema) {
        T template;
        try {
            // newInstance needs an accessible no-argument constructor on the template class; any
            // reflective failure becomes an IllegalArgumentException carrying the cause.
            template = kind.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        template.setSchema(schema);
        template.setOwner(role);
        // The template reaches the role only through this add to the list that getAttrTemplates
        // returns for the kind.
        role.getAttrTemplates(kind).add(template);
        return template;
    }

    /**
     * Picks the setter by schema kind: normal, then derived, and anything else is cast to
     * AbstractVirSchema, so a bean of another kind fails with ClassCastException and a null one
     * with NullPointerException.
     */
    static <T extends AbstractBaseBean> T named(final T schema, final String name) {
        if (schema instanceof AbstractNormalSchema) {
            ((AbstractNormalSchema) schema).setName(name);
        } else if (schema instanceof AbstractDerSchema) {
            ((AbstractDerSchema) schema).setName(name);
        } else {
            ((AbstractVirSchema) schema).setName(name);
        }
        return schema;
    }

    /**
     * Names the owner's class and describes each of its attributes: normal ones with their values, derived
     * and virtual ones with their schema.
     */
    static String describe(final AbstractAttributable owner) {
        // Writes derived and virtual attributes before normal ones; values of one attribute are
        // appended with no separator, so values "a" and "b" print as [ab].
        StringBuilder description = new StringBuilder(owner.getClass().getSimpleName());
        for (AbstractDerAttr attr : owner.getDerAttrs()) {
            description.append(" derived ").append(attr.getSchema().getName());
        }
        for (AbstractVirAttr attr : owner.getVirAttrs()) {
            description.append(" virtual ").append(attr.getSchema().getName());
        }
        for (AbstractAttr attr : owner.getAttrs()) {
            AbstractNormalSchema schema = attr.getSchema();
            description.append(' ').append(schema.getName()).append(' ').append(schema.getType()).append(" [");
            for (AbstractAttrValue value : attr.getValues()) {
                description.append(value.getValueAsString());
            }
            // The unique value follows any plain values inside the same brackets, marked "
            // unique".
            if (attr.getUniqueValue() != null) {
                description.append(attr.getUniqueValue().getValueAsString()).append(" unique");
            }
            description.append(']');
        }
        return description.toString();
    }

    /**
     * Persists the beans together in one transaction and answers the id of the first.
     */
    public static Object persist(final EntityManagerFactory emf, final Object first, final Object... others) {
        // Each call gets its own EntityManager, so nothing stays managed after it returns.
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            // The first bean is persisted before the others, and its identifier is the one
            // returned.
            em.persist(first);
            for (Object other : others) {
                em.persist(other);
            }
            em.getTransaction().commit();
            // Read after commit so that an identifier generated on flush is already assigned.
            return emf.getPersistenceUnitUtil().getIdentifier(first);
        } finally {
            // The transaction is still active only when a persist or the commit threw, and then it
            // is rolled back before the EntityManager is closed.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    /**
     * Persists the bean, with the beans that it does not cascade to, in one transaction, finds it again in a new EntityManager and describes it there,
     * while its lazy fields can still be loaded.
     */
    public static <T> String store(final EntityManagerFactory emf, final T bean, final Function<T, String> describe,
            final Object... with) {
        // The extras are persisted in the same transaction as the bean, so a failure in any of
        // them rolls all of them back.
        Object id = persist(emf, bean, with);
        // A fresh EntityManager makes find load the bean again instead of returning the instance
        // persisted above.
        EntityManager em = emf.createEntityManager();
        try {
            @SuppressWarnings("unchecked")
            T found = (T) em.find(bean.getClass(), id);
            // The describe function runs before close, so lazily loaded fields it touches can
            // still be fetched.
            return describe.apply(found);
        } finally {
            em.close();
        }
    }

    /**
     * Only static helpers here, so no instance is ever created.
     */
    private Example() {
    }
}
