/*
 * Keeps the derived schema's one persistent field, its name, which is also its identity, and
 * implements OpenJPA's PersistenceCapable contract around it. getName and setName go through
 * pcGetname and pcSetname, which touch the field directly when no StateManager is attached. When
 * one is attached, they announce a read with accessingField or hand a write to settingStringField.
 * The manager moves the value by index through pcProvideField and pcReplaceField. Object ids are
 * StringId values built from name or copied into it.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;
import org.apache.openjpa.util.UserException;

/**
 * The persistent root of the derived schemas; the name is the id.
 */
@MappedSuperclass
public abstract class AbstractDerSchema extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = 2024120071L;

    @Id
    private String name;

    public String getName() {
        return pcGetname(this);
    }

    public void setName(final String name) {
        pcSetname(this, name);
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets the only managed field.
     */
    protected void pcClearFields() {
        name = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    /**
     * One managed field, matching the single entry in pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 1;
    }

    /**
     * For example, index 0 minus an inherited count of 0 is slot 0, which takes the value from
     * replaceStringField. Any other index throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                name = pcStateManager.replaceStringField(this, index);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Slot 0 hands the current name to the manager with providedStringField; other indices are
     * rejected.
     */
    public void pcProvideField(int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                pcStateManager.providedStringField(this, index, name);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies the name directly from obj, bypassing any manager; pcCopyFields checks the managers
     * first.
     */
    protected void pcCopyField(AbstractDerSchema obj, int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                name = obj.name;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one non-null StateManager, otherwise this throws
     * IllegalArgumentException or IllegalStateException before anything is copied.
     */
    public void pcCopyFields(Object obj, int[] fields) {
        AbstractDerSchema other = (AbstractDerSchema) obj;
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

    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * The StringId's value goes to the consumer at index 0 plus the inherited count. For example,
     * a StringId holding a schema name stores that same String at index 0.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        fc.storeStringField(0 + pcInheritedFieldCount, ((StringId) oid).getId());
    }

    /**
     * Writes the key straight into name without notifying any manager.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        name = ((StringId) oid).getId();
    }

    /**
     * Each entity subclass names itself as the owner of its ids.
     */
    public Class pcGetIDOwningClass() {
        return (abstractDerSchemaClass != null) ? abstractDerSchemaClass
                : (abstractDerSchemaClass = classForName("org.apache.syncope.core.persistence.beans.AbstractDerSchema"));
    }

    /**
     * Wraps the given String as a StringId owned by the class that pcGetIDOwningClass returns.
     */
    public Object pcNewObjectIdInstance(Object o) {
        return new StringId(pcGetIDOwningClass(), (String) o);
    }

    /**
     * Builds the id from the name field read directly, so a null name gives a StringId over null.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId(pcGetIDOwningClass(), name);
    }

    protected transient StateManager pcStateManager;

    /**
     * Never assigned here, so it stays 0 and relative and absolute indices coincide.
     */
    private static int pcInheritedFieldCount;

    static Class abstractDerSchemaClass;

    /**
     * Relative indices follow this alphabetical order.
     */
    private static String[] pcFieldNames = { "name" };

    private static Class[] pcFieldTypes = { String.class };

    private static byte[] pcFieldFlags = { 26 };

    private static Class pcPCSuperclass = null;

    static {
        // Registers the class and its single String field with PCRegistry when the class loads,
        // caching the Class object in abstractDerSchemaClass.
        PCRegistry.register((abstractDerSchemaClass != null) ? abstractDerSchemaClass
                : (abstractDerSchemaClass = classForName("org.apache.syncope.core.persistence.beans.AbstractDerSchema")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractDerSchema", null);
    }

    /**
     * A managed instance reports the read at index 0 first, so the manager can load the name
     * before it is returned.
     */
    private static final String pcGetname(final AbstractDerSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.name;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.name;
    }

    /**
     * A managed instance does not assign the field here. The old and new values go to
     * settingStringField with the absolute index, and the manager records and stores the change.
     */
    private static final void pcSetname(final AbstractDerSchema inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.name = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 0, inst.name, val, 0);
    }

    /**
     * With no id check, an unmanaged instance that has a name but no detached state answers null.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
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

    /**
     * The detached state is cleared after the write only when the manager reported serializing
     * beforehand.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        final boolean clean = pcSerializing();
        out.defaultWriteObject();
        if (clean) {
            pcSetDetachedState(null);
        }
    }

    /**
     * Sets the DESERIALIZED marker before the fields are read; pcIsDetached does not count that
     * marker as detached.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
