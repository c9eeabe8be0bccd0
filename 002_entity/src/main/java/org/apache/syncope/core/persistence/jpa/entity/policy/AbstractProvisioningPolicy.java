/*
 * Persists the conflict resolution action that provisioning policy entities share, and exposes it
 * to the JPA runtime through a numbered field protocol. The public getter and setter go through
 * static accessors. With no state manager attached, these read or write the field directly;
 * otherwise they tell that manager about each read or change. The runtime loads, provides and
 * copies fields by absolute index: indices below the inherited count go to AbstractPolicy, and the
 * next index is this class's only field. A static initializer registers this field metadata, and
 * both instance factory methods refuse to build an instance.
 */
package org.apache.syncope.core.persistence.jpa.entity.policy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;

import org.apache.syncope.common.lib.types.ConflictResolutionAction;
import org.apache.syncope.core.persistence.api.entity.policy.ProvisioningPolicy;

@MappedSuperclass
abstract class AbstractProvisioningPolicy extends AbstractPolicy implements ProvisioningPolicy, org.apache.openjpa.enhance.PersistenceCapable {



    private static final long serialVersionUID = 3804545832315575686L;

    /**
     * Stored by enum constant name rather than ordinal, so reordering the enum's constants does
     * not change stored values; bean validation rejects null.
     */
    @Enumerated(EnumType.STRING)
    @NotNull
    private ConflictResolutionAction conflictResolutionAction;

    /**
     * Goes through pcGetconflictResolutionAction, so an attached state manager learns of the read
     * before the value is returned.
     */
    public ConflictResolutionAction getConflictResolutionAction() {
        return this.pcGetconflictResolutionAction(this);
    }

    public void setConflictResolutionAction(final ConflictResolutionAction conflictResolutionAction) {
        this.pcSetconflictResolutionAction(this, conflictResolutionAction);
    }

    /**
     * Number of fields managed by AbstractPolicy and above; this class's field sits at this
     * absolute index. For example, if it were 5, conflictResolutionAction would be field 5, and
     * index 5 maps to case 0 in the switches below.
     */
    private static int pcInheritedFieldCount = AbstractPolicy.pcGetManagedFieldCount();

    /**
     * Names, types and flags are parallel arrays indexed by relative field number, so a new field
     * must go into all three at the same position.
     */
    private static String[] pcFieldNames = new String[] { "conflictResolutionAction" };

    /**
     * The Class is looked up once and cached in classConflictResolutionAction; later evaluations
     * reuse the cached value.
     */
    private static Class[] pcFieldTypes = new Class[] {
    AbstractProvisioningPolicy.classConflictResolutionAction != null ? AbstractProvisioningPolicy.classConflictResolutionAction : (AbstractProvisioningPolicy.classConflictResolutionAction = AbstractProvisioningPolicy.classForName("org.apache.syncope.common.lib.types.ConflictResolutionAction")), };

    private static byte[] pcFieldFlags = new byte[] { 26 };

    /**
     * Recorded at registration so the runtime knows which managed class sits directly above this
     * one.
     */
    private static Class pcPCSuperclass = AbstractProvisioningPolicy.classAbstractPolicy != null ? AbstractProvisioningPolicy.classAbstractPolicy : (AbstractProvisioningPolicy.classAbstractPolicy = AbstractProvisioningPolicy.classForName("org.apache.syncope.core.persistence.jpa.entity.policy.AbstractPolicy"));

    /**
     * Lazily filled Class caches, each set on its first lookup through classForName.
     */
    static Class classAbstractPolicy;

    static Class classConflictResolutionAction;

    static Class classAbstractProvisioningPolicy;

    static {
        // Registers the metadata when the class loads, passing null where a concrete class passes
        // a prototype instance, because an abstract class has no instance to offer.
        org.apache.openjpa.enhance.PCRegistry.register(AbstractProvisioningPolicy.classAbstractProvisioningPolicy != null ? AbstractProvisioningPolicy.classAbstractProvisioningPolicy : (AbstractProvisioningPolicy.classAbstractProvisioningPolicy = AbstractProvisioningPolicy.classForName("org.apache.syncope.core.persistence.jpa.entity.policy.AbstractProvisioningPolicy")), AbstractProvisioningPolicy.pcFieldNames, AbstractProvisioningPolicy.pcFieldTypes, AbstractProvisioningPolicy.pcFieldFlags, AbstractProvisioningPolicy.pcPCSuperclass, "AbstractProvisioningPolicy", null);

    }

    public int pcGetEnhancementContractVersion() {
                return 1759663;
            }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so it can be
     * thrown from static and field initializers without a throws clause.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Clears the inherited fields first, then resets the one local field to null.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.conflictResolutionAction = null;
    }

    /**
     * Both overloads always throw, because an abstract type cannot be instantiated, so the runtime
     * must create instances of a concrete subclass.
     */
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(final org.apache.openjpa.enhance.StateManager sm, final Object oid, final boolean clear) {
        throw new org.apache.openjpa.util.UserException();
    }

    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(final org.apache.openjpa.enhance.StateManager sm, final boolean clear) {
        throw new org.apache.openjpa.util.UserException();
    }

    /**
     * Adds this class's single field to the inherited count; a subclass uses the result as its own
     * inherited count.
     */
    protected static int pcGetManagedFieldCount() {
        return 1 + AbstractPolicy.pcGetManagedFieldCount();
    }

    /**
     * Pulls a new value for one field from the state manager. Indices below the inherited count go
     * to the superclass, the only local index is relative 0, and any higher index throws
     * IllegalArgumentException.
     */
    public void pcReplaceField(final int fieldIndex) {
        final int relativeIndex = fieldIndex - AbstractProvisioningPolicy.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.conflictResolutionAction = (ConflictResolutionAction)this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            default:
                throw new IllegalArgumentException();
            }
    }

    /**
     * Replaces the fields in array order; an empty array does nothing, and a bad index stops the
     * loop after earlier fields were already replaced.
     */
    public void pcReplaceFields(final int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcReplaceField(fieldIndices[i]);
        }
    }

    /**
     * Counterpart of pcReplaceField that hands the current value to the state manager instead of
     * taking one.
     */
    public void pcProvideField(final int fieldIndex) {
        final int relativeIndex = fieldIndex - AbstractProvisioningPolicy.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.conflictResolutionAction);
                return;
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
     * Copies the field reference straight from another instance, with no state manager involved;
     * inherited indices are copied by the superclass.
     */
    protected void pcCopyField(final AbstractProvisioningPolicy abstractProvisioningPolicy, final int fieldIndex) {
        final int relativeIndex = fieldIndex - AbstractProvisioningPolicy.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(abstractProvisioningPolicy, fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.conflictResolutionAction = abstractProvisioningPolicy.conflictResolutionAction;
                return;
            default:
                throw new IllegalArgumentException();
            }
    }

    /**
     * Both instances must share one state manager, otherwise IllegalArgumentException. If both
     * have none, the first check passes because null equals null, and the second check throws
     * IllegalStateException.
     */
    public void pcCopyFields(final Object source, final int[] fieldIndices) {
        final AbstractProvisioningPolicy abstractProvisioningPolicy = (AbstractProvisioningPolicy)source;
        if (abstractProvisioningPolicy.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcCopyField(abstractProvisioningPolicy, fieldIndices[i]);
        }
    }

    /**
     * Returns this class, through the same cache the static initializer fills.
     */
    public Class pcGetIDOwningClass() {
        return AbstractProvisioningPolicy.classAbstractProvisioningPolicy != null ? AbstractProvisioningPolicy.classAbstractProvisioningPolicy : (AbstractProvisioningPolicy.classAbstractProvisioningPolicy = AbstractProvisioningPolicy.classForName("org.apache.syncope.core.persistence.jpa.entity.policy.AbstractProvisioningPolicy"));
    }

    /**
     * With no state manager attached, the field is read directly; otherwise the manager is told
     * which absolute index is read, so it can load the value first.
     */
    private static final ConflictResolutionAction pcGetconflictResolutionAction(final AbstractProvisioningPolicy abstractProvisioningPolicy) {
        if (abstractProvisioningPolicy.pcStateManager == null) {
            return abstractProvisioningPolicy.conflictResolutionAction;
        }
        abstractProvisioningPolicy.pcStateManager.accessingField(AbstractProvisioningPolicy.pcInheritedFieldCount + 0);
        return abstractProvisioningPolicy.conflictResolutionAction;
    }

    /**
     * Without a state manager the field is assigned here; with one, the old and new values go to
     * the manager and this method does not write the field itself.
     */
    private static final void pcSetconflictResolutionAction(final AbstractProvisioningPolicy abstractProvisioningPolicy, final ConflictResolutionAction conflictResolutionAction) {
        if (abstractProvisioningPolicy.pcStateManager == null) {
            abstractProvisioningPolicy.conflictResolutionAction = conflictResolutionAction;
            return;
        }
        abstractProvisioningPolicy.pcStateManager.settingObjectField(abstractProvisioningPolicy, AbstractProvisioningPolicy.pcInheritedFieldCount + 0, abstractProvisioningPolicy.conflictResolutionAction, conflictResolutionAction, 0);
    }

    /**
     * pcSerializing is read before writing because its result decides whether the detached state
     * is cleared afterwards; the field values go through default serialization.
     */
    private void writeObject(final ObjectOutputStream oos) throws IOException {
        final boolean pcSerializing = this.pcSerializing();
        oos.defaultWriteObject();
        if (pcSerializing) {
            this.pcSetDetachedState(null);
        }
    }

    /**
     * Marks the instance as deserialized before its fields are read back from the stream.
     */
    private void readObject(final ObjectInputStream ois) throws IOException, ClassNotFoundException {
        this.pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
        ois.defaultReadObject();
    }
}
