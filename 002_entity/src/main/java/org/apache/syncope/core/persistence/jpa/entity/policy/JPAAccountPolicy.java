/*
 * Persists an account policy: a suspension propagation flag, a maximum number of authentication
 * attempts, a list of account rule implementations and a set of external resources, with both
 * collections in join tables and fetched eagerly. Public accessors go through static accessors
 * that touch the fields directly when no state manager is attached and otherwise notify it. The
 * add methods check the argument's type before inserting into the collection those accessors
 * return. The JPA runtime reaches the four managed fields by absolute index, offset by the count
 * AbstractPolicy manages. It builds new instances through pcNewInstance on the prototype
 * registered when the class loads.
 */
package org.apache.syncope.core.persistence.jpa.entity.policy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.apache.syncope.common.lib.types.ImplementationType;
import org.apache.syncope.core.persistence.api.entity.Implementation;
import org.apache.syncope.core.persistence.api.entity.policy.AccountPolicy;
import org.apache.syncope.core.persistence.api.entity.resource.ExternalResource;
import org.apache.syncope.core.persistence.jpa.entity.JPAImplementation;
import org.apache.syncope.core.persistence.jpa.entity.resource.JPAExternalResource;

@Entity
@Table(name = org.apache.syncope.core.persistence.jpa.entity.policy.JPAAccountPolicy.TABLE)
public class JPAAccountPolicy extends AbstractPolicy implements AccountPolicy, org.apache.openjpa.enhance.PersistenceCapable {



    /**
     * ID.
     */
    private static final long serialVersionUID = -2767606675667839060L;

    /**
     * Table name for the entity mapping, held as a constant so the Table annotation can refer to
     * it.
     */
    public static final String TABLE = "AccountPolicy";

    /**
     * Starts as false on new instances; bean validation rejects null, which is what pcClearFields
     * stores here.
     */
    @NotNull
    private Boolean propagateSuspension = false;

    /**
     * Primitive, so it defaults to 0 and can never be null.
     */
    private int maxAuthenticationAttempts;

    /**
     * Rules are linked through the AccountPolicyRule table by policy and implementation columns,
     * and eager fetching loads them together with the policy.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "AccountPolicyRule",
            joinColumns =
            @JoinColumn(name = "policy_id"),
            inverseJoinColumns =
            @JoinColumn(name = "implementation_id"))
    private List<JPAImplementation> rules;

    /**
     * The join table name is left to the mapping default; only its column names are set here.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(joinColumns =
            @JoinColumn(name = "accountPolicy_id"),
            inverseJoinColumns =
            @JoinColumn(name = "resource_id"))
    private Set<JPAExternalResource> resources;

    /**
     * Starts with empty collections, so add and the getters work on a new instance before it is
     * ever persisted.
     */
    public JPAAccountPolicy() {
        this.rules = new ArrayList<>();
        this.resources = new HashSet<>();
    }

    /**
     * Unboxes the stored Boolean, so a null value, such as the one pcClearFields leaves, makes
     * this throw NullPointerException.
     */
    @Override
    public boolean isPropagateSuspension() {
        return this.pcGetpropagateSuspension(this);
    }

    /**
     * The primitive argument is boxed, so this setter can never store null.
     */
    public void setPropagateSuspension(final boolean propagateSuspension) {
        this.pcSetpropagateSuspension(this, propagateSuspension);
    }

    @Override
    public int getMaxAuthenticationAttempts() {
        return this.pcGetmaxAuthenticationAttempts(this);
    }

    public void setMaxAuthenticationAttempts(final int maxAuthenticationAttempts) {
        this.pcSetmaxAuthenticationAttempts(this, maxAuthenticationAttempts);
    }

    /**
     * Accepts only a JPAImplementation of type ACCOUNT_RULE, checked by helpers inherited from
     * AbstractPolicy. If the rule is already in the list (by equals), nothing is added and the
     * result is true, so the list gets no duplicates through this method; otherwise the result is
     * that of List.add.
     */
    public boolean add(final Implementation rule) {
        checkType(rule, JPAImplementation.class);
        checkImplementationType(rule, ImplementationType.ACCOUNT_RULE);
        return this.pcGetrules(this).contains((JPAImplementation)rule) || this.pcGetrules(this).add((JPAImplementation)rule);
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter the policy's
     * rules.
     */
    @Override
    public List<? extends Implementation> getRules() {
        return this.pcGetrules(this);
    }

    /**
     * Like the rule variant but with no implementation type check; it returns true both when the
     * resource is newly added and when the set already held it.
     */
    public boolean add(final ExternalResource resource) {
        checkType(resource, JPAExternalResource.class);
        return this.pcGetresources(this).contains((JPAExternalResource)resource) || this.pcGetresources(this).add((JPAExternalResource)resource);
    }

    @Override
    public Set<? extends ExternalResource> getResources() {
        return this.pcGetresources(this);
    }

    /**
     * Count of fields AbstractPolicy manages; the four fields here take the absolute indices right
     * after it.
     */
    private static int pcInheritedFieldCount = AbstractPolicy.pcGetManagedFieldCount();

    /**
     * Names in sorted order; a field's position here is the relative index every switch below
     * uses, so maxAuthenticationAttempts is 0 and rules is 3. The types and flags arrays follow
     * the same positions.
     */
    private static String[] pcFieldNames = new String[] { "maxAuthenticationAttempts", "propagateSuspension", "resources", "rules" };

    /**
     * The int field is recorded as Integer.TYPE; the object types are looked up once and cached in
     * the static Class fields.
     */
    private static Class[] pcFieldTypes = new Class[] { Integer.TYPE, JPAAccountPolicy.classBoolean != null ? JPAAccountPolicy.classBoolean : (JPAAccountPolicy.classBoolean = JPAAccountPolicy.classForName("java.lang.Boolean")), JPAAccountPolicy.classSet != null ? JPAAccountPolicy.classSet : (JPAAccountPolicy.classSet = JPAAccountPolicy.classForName("java.util.Set")), JPAAccountPolicy.classList != null ? JPAAccountPolicy.classList : (JPAAccountPolicy.classList = JPAAccountPolicy.classForName("java.util.List")) };

    private static byte[] pcFieldFlags = new byte[] { 26, 26, 10, 10 };

    /**
     * Recorded so the runtime knows this class's managed superclass.
     */
    private static Class pcPCSuperclass = JPAAccountPolicy.classAbstractPolicy != null ? JPAAccountPolicy.classAbstractPolicy : (JPAAccountPolicy.classAbstractPolicy = JPAAccountPolicy.classForName("org.apache.syncope.core.persistence.jpa.entity.policy.AbstractPolicy"));

    static Class classAbstractPolicy;

    static Class classBoolean;

    static Class classSet;

    static Class classList;

    static Class classJPAAccountPolicy;

    static {
        // Registers the metadata together with a prototype built by the public constructor, on
        // which pcNewInstance can be called to make further instances.
        org.apache.openjpa.enhance.PCRegistry.register(JPAAccountPolicy.classJPAAccountPolicy != null ? JPAAccountPolicy.classJPAAccountPolicy : (JPAAccountPolicy.classJPAAccountPolicy = JPAAccountPolicy.classForName("org.apache.syncope.core.persistence.jpa.entity.policy.JPAAccountPolicy")), JPAAccountPolicy.pcFieldNames, JPAAccountPolicy.pcFieldTypes, JPAAccountPolicy.pcFieldFlags, JPAAccountPolicy.pcPCSuperclass, "JPAAccountPolicy", new JPAAccountPolicy());

    }

    public int pcGetEnhancementContractVersion() {
                return 1759663;
            }

    /**
     * Wraps the checked lookup failure in an Error, so the static initializers can call this
     * without handling exceptions.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets every local field to its Java default, undoing the constructor's empty collections
     * and the false flag.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.maxAuthenticationAttempts = 0;
        this.propagateSuspension = null;
        this.resources = null;
        this.rules = null;
    }

    /**
     * When the flag is set, constructor defaults (empty collections, false) are cleared, so only
     * values supplied through the state manager remain. Key fields are then copied from the object
     * id oid.
     */
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(final org.apache.openjpa.enhance.StateManager sm, final Object oid, final boolean clear) {
        final JPAAccountPolicy jpaAccountPolicy = new JPAAccountPolicy();
        if (clear) {
            jpaAccountPolicy.pcClearFields();
        }
        jpaAccountPolicy.pcStateManager = sm;
        jpaAccountPolicy.pcCopyKeyFieldsFromObjectId(oid);
        return jpaAccountPolicy;
    }

    /**
     * Same as the other overload, but no key fields are copied, since no object id is given.
     */
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(final org.apache.openjpa.enhance.StateManager sm, final boolean clear) {
        final JPAAccountPolicy jpaAccountPolicy = new JPAAccountPolicy();
        if (clear) {
            jpaAccountPolicy.pcClearFields();
        }
        jpaAccountPolicy.pcStateManager = sm;
        return jpaAccountPolicy;
    }

    /**
     * Adds the four local fields to the inherited count. A new persistent field needs this number,
     * the three arrays and every switch updated together.
     */
    protected static int pcGetManagedFieldCount() {
        return 4 + AbstractPolicy.pcGetManagedFieldCount();
    }

    /**
     * Takes one field's value from the state manager. If the inherited count were 3, index 5 gives
     * relative 2 and sets resources, index 2 goes to the superclass, and index 7 throws
     * IllegalArgumentException.
     */
    public void pcReplaceField(final int fieldIndex) {
        final int relativeIndex = fieldIndex - JPAAccountPolicy.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                // The int field uses the state manager's int-specific call, while the others use
                // the object call with a cast.
                this.maxAuthenticationAttempts = this.pcStateManager.replaceIntField(this, fieldIndex);
                break;
            case 1:
                this.propagateSuspension = (Boolean)this.pcStateManager.replaceObjectField(this, fieldIndex);
                break;
            case 2:
                this.resources = (Set)this.pcStateManager.replaceObjectField(this, fieldIndex);
                break;
            case 3:
                this.rules = (List)this.pcStateManager.replaceObjectField(this, fieldIndex);
                break;
            default:
                throw new IllegalArgumentException();
            }
    }

    public void pcReplaceFields(final int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcReplaceField(fieldIndices[i]);
        }
    }

    /**
     * Reverse of pcReplaceField: passes the indexed field's current value to the state manager.
     */
    public void pcProvideField(final int fieldIndex) {
        final int relativeIndex = fieldIndex - JPAAccountPolicy.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.pcStateManager.providedIntField(this, fieldIndex, this.maxAuthenticationAttempts);
                break;
            case 1:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.propagateSuspension);
                break;
            case 2:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.resources);
                break;
            case 3:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.rules);
                break;
            default:
                throw new IllegalArgumentException();
            }
    }

    public void pcProvideFields(final int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies values by reference, so both instances then share the same resources and rules
     * collection objects.
     */
    protected void pcCopyField(final JPAAccountPolicy jpaAccountPolicy, final int fieldIndex) {
        final int relativeIndex = fieldIndex - JPAAccountPolicy.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(jpaAccountPolicy, fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.maxAuthenticationAttempts = jpaAccountPolicy.maxAuthenticationAttempts;
                return;
            case 1:
                this.propagateSuspension = jpaAccountPolicy.propagateSuspension;
                return;
            case 2:
                this.resources = jpaAccountPolicy.resources;
                return;
            case 3:
                this.rules = jpaAccountPolicy.rules;
                return;
            default:
                throw new IllegalArgumentException();
            }
    }

    /**
     * Needs the same non-null state manager on both instances. A different manager gives
     * IllegalArgumentException, and two null managers pass the first check, then fail the second
     * with IllegalStateException.
     */
    public void pcCopyFields(final Object source, final int[] fieldIndices) {
        final JPAAccountPolicy jpaAccountPolicy = (JPAAccountPolicy)source;
        if (jpaAccountPolicy.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcCopyField(jpaAccountPolicy, fieldIndices[i]);
        }
    }

    public Class pcGetIDOwningClass() {
        return JPAAccountPolicy.classJPAAccountPolicy != null ? JPAAccountPolicy.classJPAAccountPolicy : (JPAAccountPolicy.classJPAAccountPolicy = JPAAccountPolicy.classForName("org.apache.syncope.core.persistence.jpa.entity.policy.JPAAccountPolicy"));
    }

    /**
     * Reads directly when no state manager is attached; otherwise it reports access to absolute
     * index inherited count plus 0, so the manager can load the field before it is returned.
     */
    private static final int pcGetmaxAuthenticationAttempts(final JPAAccountPolicy accountPolicy) {
        if (accountPolicy.pcStateManager == null) {
            return accountPolicy.maxAuthenticationAttempts;
        }
        accountPolicy.pcStateManager.accessingField(JPAAccountPolicy.pcInheritedFieldCount + 0);
        return accountPolicy.maxAuthenticationAttempts;
    }

    /**
     * With a state manager, the old and new values are handed over and the field is not written
     * here; without one it is assigned directly.
     */
    private static final void pcSetmaxAuthenticationAttempts(final JPAAccountPolicy accountPolicy, final int maxAuthenticationAttempts) {
        if (accountPolicy.pcStateManager == null) {
            accountPolicy.maxAuthenticationAttempts = maxAuthenticationAttempts;
            return;
        }
        accountPolicy.pcStateManager.settingIntField(accountPolicy, JPAAccountPolicy.pcInheritedFieldCount + 0, accountPolicy.maxAuthenticationAttempts, maxAuthenticationAttempts, 0);
    }

    /**
     * Returns the boxed value unchanged; unboxing happens in isPropagateSuspension.
     */
    private static final Boolean pcGetpropagateSuspension(final JPAAccountPolicy accountPolicy) {
        if (accountPolicy.pcStateManager == null) {
            return accountPolicy.propagateSuspension;
        }
        accountPolicy.pcStateManager.accessingField(JPAAccountPolicy.pcInheritedFieldCount + 1);
        return accountPolicy.propagateSuspension;
    }

    private static final void pcSetpropagateSuspension(final JPAAccountPolicy accountPolicy, final Boolean propagateSuspension) {
        if (accountPolicy.pcStateManager == null) {
            accountPolicy.propagateSuspension = propagateSuspension;
            return;
        }
        accountPolicy.pcStateManager.settingObjectField(accountPolicy, JPAAccountPolicy.pcInheritedFieldCount + 1, accountPolicy.propagateSuspension, propagateSuspension, 0);
    }

    /**
     * Returns the field itself after any access notice, so the add method's changes land in the
     * stored set.
     */
    private static final Set pcGetresources(final JPAAccountPolicy accountPolicy) {
        if (accountPolicy.pcStateManager == null) {
            return accountPolicy.resources;
        }
        accountPolicy.pcStateManager.accessingField(JPAAccountPolicy.pcInheritedFieldCount + 2);
        return accountPolicy.resources;
    }

    private static final void pcSetresources(final JPAAccountPolicy accountPolicy, final Set resources) {
        if (accountPolicy.pcStateManager == null) {
            accountPolicy.resources = resources;
            return;
        }
        accountPolicy.pcStateManager.settingObjectField(accountPolicy, JPAAccountPolicy.pcInheritedFieldCount + 2, accountPolicy.resources, resources, 0);
    }

    /**
     * Same pattern at relative index 3; getRules and the rule add method both work on the list
     * returned here.
     */
    private static final List pcGetrules(final JPAAccountPolicy accountPolicy) {
        if (accountPolicy.pcStateManager == null) {
            return accountPolicy.rules;
        }
        accountPolicy.pcStateManager.accessingField(JPAAccountPolicy.pcInheritedFieldCount + 3);
        return accountPolicy.rules;
    }

    /**
     * Replaces the whole list reference, whereas add and getRules change the existing list.
     */
    private static final void pcSetrules(final JPAAccountPolicy accountPolicy, final List rules) {
        if (accountPolicy.pcStateManager == null) {
            accountPolicy.rules = rules;
            return;
        }
        accountPolicy.pcStateManager.settingObjectField(accountPolicy, JPAAccountPolicy.pcInheritedFieldCount + 3, accountPolicy.rules, rules, 0);
    }

    /**
     * The serializing flag is captured before default serialization, and the detached state is
     * cleared only when that flag was true.
     */
    private void writeObject(final ObjectOutputStream oos) throws IOException {
        final boolean pcSerializing = this.pcSerializing();
        oos.defaultWriteObject();
        if (pcSerializing) {
            this.pcSetDetachedState(null);
        }
    }

    /**
     * Sets the deserialized marker first, then restores the fields through default
     * deserialization.
     */
    private void readObject(final ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
        ois.defaultReadObject();
    }
}
