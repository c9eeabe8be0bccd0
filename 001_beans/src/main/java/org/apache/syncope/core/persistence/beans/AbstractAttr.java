/*
 * Declares the typed accessors that each normal-attribute subclass implements (owner, schema,
 * value list and unique value) and implements the PersistenceCapable contract for a class with no
 * managed fields. Most pc* queries read through the transient state manager and fall back to false
 * or null when there is none, while the field-index methods reject every index because the
 * registered field tables are empty. The serialization hooks keep the detached state consistent:
 * reading marks the object as deserialized, and writing clears the detached state when the state
 * manager reports that it is serializing.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.UserException;

/**
 * The persistent root of the normal attributes: an owner, a schema, values and a unique value.
 * It manages no field of its own; its subclasses hold the id and the other fields.
 */
@MappedSuperclass
public abstract class AbstractAttr extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = 4160208985817404313L;

    public abstract Long getId();

    /**
     * The caller picks T; the result is cast unchecked, so asking for the wrong owner type fails
     * only where the value is used.
     */
    public abstract <T extends AbstractAttributable> T getOwner();

    public abstract <T extends AbstractAttributable> void setOwner(T owner);

    public abstract <T extends AbstractNormalSchema> T getSchema();

    /**
     * Overridden by the subclasses that take any schema here; the others take their own schema type.
     */
    public <T extends AbstractNormalSchema> void setSchema(final T schema) {
        // A subclass that does not override this fails here at run time, not at compile time.
        throw new UnsupportedOperationException(getClass().getName() + " takes its schema through its own type");
    }

    public abstract <T extends AbstractAttrValue> boolean addValue(T attributeValue);

    public abstract <T extends AbstractAttrValue> boolean removeValue(T attributeValue);

    public abstract <T extends AbstractAttrValue> List<T> getValues();

    /**
     * Replaces the values through removeValue and addValue; subclasses may do it on their list at once.
     */
    public <T extends AbstractAttrValue> void setValues(final List<T> values) {
        // Removes from a copy of the list, so removeValue can change the list that getValues
        // returns without breaking this loop; with values [a, b] and new values [c], a and b are
        // removed, then c is added.
        for (AbstractAttrValue value : new ArrayList<AbstractAttrValue>(getValues())) {
            removeValue(value);
        }
        // A null list only clears the values.
        if (values != null) {
            for (T value : values) {
                addValue(value);
            }
        }
    }

    public abstract <T extends AbstractAttrValue> T getUniqueValue();

    public abstract <T extends AbstractAttrValue> void setUniqueValue(T uniqueAttributeValue);

    public int pcGetEnhancementContractVersion() {
        // Returns the fixed contract value of the PersistenceCapable interface; nothing in this
        // class derives it.
        return 1504673;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so the static registration below fails when
     * the class is loaded.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void pcClearFields() {
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        // The class is abstract, so no instance of it can be made here.
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    protected static int pcGetManagedFieldCount() {
        // Zero managed fields here, which matches the empty field tables registered below.
        return 0;
    }

    public void pcReplaceField(int index) {
        // With no managed fields, every index is out of range for this class.
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    public void pcProvideField(int index) {
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    protected void pcCopyField(AbstractAttr obj, int index) {
        throw new IllegalArgumentException();
    }

    /**
     * Both objects must share the same non-null state manager; each index is then copied through
     * pcCopyField.
     */
    public void pcCopyFields(Object obj, int[] fields) {
        AbstractAttr other = (AbstractAttr) obj;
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
        // Each query from here on answers from the state manager, or gives null or false for an
        // object that has none.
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
        // Runs a dirty check on the state manager before asking whether it is dirty.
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
     * An existing state manager decides the replacement through replaceStateManager; only an
     * unmanaged object takes the new one directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        // No key fields here, so copying them into an object id is not supported.
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * No key field here: the subclasses copy their id after calling this.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
    }

    /**
     * No object id class is declared here, so no id instance is built.
     */
    public Object pcNewObjectIdInstance(Object o) {
        return null;
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    /**
     * Transient, so a deserialized object starts unmanaged and every query above falls back to its
     * default.
     */
    protected transient StateManager pcStateManager;

    private static String[] pcFieldNames = {};

    private static Class[] pcFieldTypes = {};

    private static byte[] pcFieldFlags = {};

    private static Class pcPCSuperclass = null;

    static Class abstractAttrClass;

    static {
        // Registers the class with empty field tables and no persistent superclass, resolving the
        // class object once and caching it in abstractAttrClass.
        PCRegistry.register((abstractAttrClass != null) ? abstractAttrClass
                : (abstractAttrClass = classForName("org.apache.syncope.core.persistence.beans.AbstractAttr")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractAttr", null);
    }

    /**
     * TRUE or FALSE comes from the state manager when there is one; otherwise any detached state
     * other than the DESERIALIZED marker means detached, and null is returned when neither tells.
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

    private void writeObject(final ObjectOutputStream out) throws IOException {
        // Read before writing, because the detached state is cleared only after a write that the
        // state manager reports as serializing.
        final boolean clean = pcSerializing();
        out.defaultWriteObject();
        if (clean) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Set before defaultReadObject, which does not touch this transient field, so the marker
        // survives and pcIsDetached does not report the object as detached.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
