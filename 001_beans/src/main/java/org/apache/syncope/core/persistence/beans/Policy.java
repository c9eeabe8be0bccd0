/*
 * Abstract JPA entity holding a policy's id and type, tied into OpenJPA through the
 * PersistenceCapable contract. Reads go through the static pcGetid and pcGettype helpers, which
 * tell an attached StateManager about the access before returning the field and read the field
 * directly when no manager is attached. The manager moves values in and out by index through
 * pcReplaceField and pcProvideField, where index 0 is id and 1 is type, matching pcFieldNames and
 * pcFieldTypes. The static block registers these tables with PCRegistry during class
 * initialization, and writeObject and readObject keep the detached state consistent across Java
 * serialization.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.types.PolicyType;

/**
 * The persistent root of the policies; each subclass sets its type when it is built.
 */
@Entity
public abstract class Policy extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = 8425843298710417467L;

    @Id
    private Long id;

    /**
     * Stored as the constant's name rather than its ordinal, so reordering PolicyType constants is
     * harmless but renaming one leaves stored rows that no longer map to a constant.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    protected PolicyType type;

    /**
     * Goes through pcGetid so an attached state manager can load the id before it is returned.
     */
    public Long getId() {
        return pcGetid(this);
    }

    public PolicyType getType() {
        return pcGettype(this);
    }

    /**
     * Reports the PersistenceCapable contract version that these pc methods follow.
     */
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
     * initializers below can call it without a try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets both managed fields so a state manager can refill them from scratch.
     */
    protected void pcClearFields() {
        id = null;
        type = null;
    }

    protected static int pcGetManagedFieldCount() {
        return 2;
    }

    /**
     * The absolute index minus pcInheritedFieldCount gives the relative index: 0 takes id and 1
     * takes type from the manager, and any other value, negative included, throws
     * IllegalArgumentException. pcStateManager must be set, or the call fails with
     * NullPointerException.
     */
    public void pcReplaceField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case 0:
                id = (Long) pcStateManager.replaceObjectField(this, index);
                return;
            case 1:
                type = (PolicyType) pcStateManager.replaceObjectField(this, index);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Indexes are applied in order, so an invalid index throws after the earlier fields have
     * already been replaced.
     */
    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Mirror of pcReplaceField: it hands the current value to the manager instead of taking one,
     * with the same index rules.
     */
    public void pcProvideField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case 0:
                pcStateManager.providedObjectField(this, index, id);
                return;
            case 1:
                pcStateManager.providedObjectField(this, index, type);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Reads obj's raw field without notifying any state manager.
     */
    protected void pcCopyField(Policy obj, int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case 0:
                id = obj.id;
                return;
            case 1:
                type = obj.type;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * The manager equality check runs first, so two unmanaged instances pass it and then fail with
     * IllegalStateException. Example: fields {0, 1} copies id and then type from obj.
     */
    public void pcCopyFields(Object obj, int[] fields) {
        Policy other = (Policy) obj;
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(other, fields[i]);
        }
    }

    /**
     * The status queries below delegate to the state manager and answer null or false when the
     * instance is unmanaged.
     */
    public Object pcGetGenericContext() {
        return (pcStateManager == null) ? null : pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        return (pcStateManager == null) ? null : pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        return (pcStateManager == null) ? false : pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        // Runs OpenJPA's dirty check on the manager before its dirty flag is read.
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        return (pcStateManager == null) ? false : pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        return (pcStateManager == null) ? false : pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        return (pcStateManager == null) ? false : pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        return (pcStateManager == null) ? false : pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        return (pcStateManager == null) ? null : pcStateManager.getVersion();
    }

    /**
     * An existing manager decides its successor, and the value returned by its replaceStateManager
     * is stored; only an unmanaged instance takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    /**
     * Copying key fields into an object id is unsupported here, and both variants always throw
     * InternalException; ids are built with pcNewObjectIdInstance.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * A non-LongId oid throws ClassCastException. Example: a LongId holding 42 stores Long 42 at
     * index 0 plus the inherited count.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        LongId o = (LongId) oid;
        fc.storeObjectField(0 + pcInheritedFieldCount, new Long(o.getId()));
    }

    /**
     * Writes id directly, bypassing the state manager.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        LongId o = (LongId) oid;
        id = new Long(o.getId());
    }

    /**
     * Transient, so Java serialization never writes the manager and a deserialized instance starts
     * unmanaged.
     */
    protected transient StateManager pcStateManager;

    /**
     * Never assigned, so it stays 0 and absolute indexes equal relative ones.
     */
    private static int pcInheritedFieldCount;

    /**
     * Class caches, null until the ternaries below fill each one through classForName on first
     * use.
     */
    static Class longClass;

    static Class policyTypeClass;

    static Class policyClass;

    /**
     * Relative indices follow this order: id 0, type 1.
     */
    private static String[] pcFieldNames = { "id", "type" };

    /**
     * Kept in the same order as pcFieldNames.
     */
    private static Class[] pcFieldTypes = new Class[] {
        (longClass != null) ? longClass : (longClass = classForName("java.lang.Long")),
        (policyTypeClass != null) ? policyTypeClass
                : (policyTypeClass = classForName("org.apache.syncope.types.PolicyType")) };

    /**
     * One flag byte per managed field, aligned with pcFieldNames.
     */
    private static byte[] pcFieldFlags = new byte[] { 26, 26 };

    /**
     * Null marks Policy as the root of its persistent hierarchy.
     */
    private static Class pcPCSuperclass = null;

    static {
        // Abstract, so no sample instance is registered.
        PCRegistry.register((policyClass != null) ? policyClass
                : (policyClass = classForName("org.apache.syncope.core.persistence.beans.Policy")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Policy", null);
    }

    /**
     * Builds a LongId for Policy from a string key; a key that is not a String throws
     * ClassCastException.
     */
    public Object pcNewObjectIdInstance(final Object o) {
        return new LongId((policyClass != null) ? policyClass
                : (policyClass = classForName("org.apache.syncope.core.persistence.beans.Policy")),
                (String) o);
    }

    /**
     * Wraps the raw id, read without notifying the manager.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId((policyClass != null) ? policyClass
                : (policyClass = classForName("org.apache.syncope.core.persistence.beans.Policy")),
                id);
    }

    /**
     * When a manager is attached, accessingField at index 0 lets it load id before the raw field
     * is returned.
     */
    private static final Long pcGetid(final Policy inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.id;
    }

    private static final PolicyType pcGettype(final Policy inst) {
        if (inst.pcStateManager == null) {
            return inst.type;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.type;
    }

    /**
     * Answers TRUE, FALSE or null when the state is unknown. Example: an instance restored by
     * readObject with id 7 carries the DESERIALIZED marker, skips the marker test and returns
     * TRUE; a new instance with a null id returns null.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (this.id != null) {
            return Boolean.TRUE;
        }
        return null;
    }

    private transient Object pcDetachedState;

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        // The flag is sampled before writing because the detached state is cleared only
        // afterwards, and only when the manager reported serializing.
        final boolean clean = pcSerializing();
        out.defaultWriteObject();
        if (clean) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The marker is set before fields are read, so pcIsDetached falls through to the id test.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
