/*
 * Makes the attribute-template root an OpenJPA PersistenceCapable type even though it maps no
 * column of its own. Its field tables are empty, so every per-field callback rejects whatever
 * index it gets. The state queries forward to the StateManager held in pcStateManager and answer
 * false or null while none is attached. The static initializer registers the class with PCRegistry
 * when the class loads. Detachment is tracked in pcDetachedState, which readObject sets and
 * writeObject may clear during Java serialization.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.UserException;
import org.apache.syncope.core.persistence.beans.role.SyncopeRole;

/**
 * The persistent root of the attribute templates of a role: a schema of type T that the role's members get.
 * It manages no field of its own; its subclasses hold the other fields.
 */
@MappedSuperclass
public abstract class AbstractAttrTemplate<T extends AbstractBaseBean> extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = 2452373236L;

    public abstract T getSchema();

    public abstract void setSchema(T schema);

    public abstract SyncopeRole getOwner();

    public abstract void setOwner(SyncopeRole owner);

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the static
     * initializer can call this without handling a checked exception.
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

    /**
     * The class is abstract, so no instance can be created from here; both overloads throw
     * UserException.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    /**
     * The count is 0, matching the empty pcFieldNames, pcFieldTypes and pcFieldFlags arrays below.
     */
    protected static int pcGetManagedFieldCount() {
        return 0;
    }

    /**
     * No index belongs to this class, so every call throws IllegalArgumentException. As a result,
     * pcReplaceFields fails on the first element of any non-empty array and does nothing on an
     * empty one.
     */
    public void pcReplaceField(int index) {
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Like pcReplaceField, every index is rejected, so pcProvideFields succeeds only for an empty
     * array.
     */
    public void pcProvideField(int index) {
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    protected void pcCopyField(AbstractAttrTemplate obj, int index) {
        throw new IllegalArgumentException();
    }

    /**
     * Both instances must share one StateManager, and it must not be null. Two unmanaged instances
     * pass the first check, because null equals null, and then fail with IllegalStateException.
     * With a shared manager, any non-empty fields array still fails in pcCopyField.
     */
    public void pcCopyFields(Object obj, int[] fields) {
        AbstractAttrTemplate other = (AbstractAttrTemplate) obj;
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

    /**
     * RedefinitionHelper.dirtyCheck runs before the manager is asked; with no manager the object
     * always reports clean.
     */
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

    /**
     * An attached manager chooses its successor through replaceStateManager; sm is stored directly
     * only when nothing is attached yet.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    /**
     * Filling an object id from fields is not supported at this level; both overloads throw
     * InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * No key field here: a subclass with an id copies it after calling this.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
    }

    /**
     * With no id field here, both overloads build nothing and return null.
     */
    public Object pcNewObjectIdInstance(Object o) {
        return null;
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    /**
     * Transient, so the manager link is never serialized; every pc method reads null as not
     * managed.
     */
    protected transient StateManager pcStateManager;

    private static String[] pcFieldNames = {};

    private static Class[] pcFieldTypes = {};

    private static byte[] pcFieldFlags = {};

    private static Class pcPCSuperclass = null;

    static Class abstractAttrTemplateClass;

    static {
        // Registers the class and its empty field tables with PCRegistry at class load. The Class
        // object is cached in abstractAttrTemplateClass on first use.
        PCRegistry.register((abstractAttrTemplateClass != null) ? abstractAttrTemplateClass
                : (abstractAttrTemplateClass = classForName("org.apache.syncope.core.persistence.beans.AbstractAttrTemplate")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractAttrTemplate", null);
    }

    /**
     * A managed instance answers TRUE or FALSE from its manager. Otherwise the answer is TRUE only
     * for a detached state other than the DESERIALIZED marker. In every other case it is null,
     * because with no id field there is nothing else to decide by.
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
     * pcSerializing is sampled before defaultWriteObject. The detached state is cleared only
     * afterwards, and only when that sample was true.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        final boolean clean = pcSerializing();
        out.defaultWriteObject();
        if (clean) {
            pcSetDetachedState(null);
        }
    }

    /**
     * The DESERIALIZED marker is set before the fields are read, and pcIsDetached does not count
     * that marker alone as detached.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
