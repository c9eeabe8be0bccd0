/*
 * Abstract persistent root for tasks: it holds only the id and implements OpenJPA's
 * PersistenceCapable contract for it. Subclasses place their fields after index 0 and pass
 * negative relative indexes back up to these methods. pcGetIDOwningClass makes every LongId built
 * here name Task as its class, including ids of subclass instances. Because the class is abstract,
 * pcNewInstance refuses to build instances and the registration passes no sample instance.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.openjpa.util.UserException;

/**
 * The persistent root of the tasks: propagation tasks and scheduled tasks.
 */
@Entity
public abstract class Task extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = 4065096731L;

    /**
     * There is no setter; id is filled only by the state manager or from an object id.
     */
    @Id
    private Long id;

    public Long getId() {
        return pcGetid(this);
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError so static initializers can call
     * it.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Subclasses chain to this through super to clear id.
     */
    protected void pcClearFields() {
        id = null;
    }

    /**
     * Always throws UserException because Task is abstract; SchedTask overrides both variants.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    /**
     * Subclasses add their own counts to this one to find where their indexes start.
     */
    protected static int pcGetManagedFieldCount() {
        return 1;
    }

    public void pcReplaceField(int index) {
        // pcInheritedFieldCount is never assigned and stays 0, so relative 0 is id and any other
        // index, negative ones included, throws IllegalArgumentException.
        switch (index - pcInheritedFieldCount) {
            case 0:
                id = (Long) pcStateManager.replaceObjectField(this, index);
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

    public void pcProvideField(int index) {
        // Mirror of pcReplaceField that hands id to the manager.
        switch (index - pcInheritedFieldCount) {
            case 0:
                pcStateManager.providedObjectField(this, index, id);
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
     * Copies obj's raw id for index 0; subclasses pass their own instances here for inherited
     * indexes.
     */
    protected void pcCopyField(Task obj, int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                id = obj.id;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one non-null manager, and the equality check runs first, so two
     * unmanaged instances fail with IllegalStateException.
     */
    public void pcCopyFields(Object obj, int[] fields) {
        Task other = (Task) obj;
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
     * These status queries delegate to the state manager and answer null or false when the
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

    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        // An existing manager chooses its successor through replaceStateManager; only an unmanaged
        // instance takes sm directly.
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    /**
     * Unsupported: both variants always throw InternalException, and ids are built by
     * pcNewObjectIdInstance instead.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        // A non-LongId oid throws ClassCastException. Example: a LongId holding 42 stores Long 42
        // at index 0.
        fc.storeObjectField(0 + pcInheritedFieldCount, new Long(((LongId) oid).getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        id = new Long(((LongId) oid).getId());
    }

    /**
     * Task owns the ids of all its subclasses: they share one id space.
     */
    public Class pcGetIDOwningClass() {
        return (taskClass != null) ? taskClass
                : (taskClass = classForName("org.apache.syncope.core.persistence.beans.Task"));
    }

    /**
     * Parses a string key into a LongId named for Task; a key that is not a String throws
     * ClassCastException.
     */
    public Object pcNewObjectIdInstance(Object o) {
        return new LongId(pcGetIDOwningClass(), (String) o);
    }

    public Object pcNewObjectIdInstance() {
        // Wraps the raw id, read without notifying the manager.
        return new LongId(pcGetIDOwningClass(), id);
    }

    /**
     * Transient, so a deserialized instance starts unmanaged.
     */
    protected transient StateManager pcStateManager;

    private static int pcInheritedFieldCount;

    static Class taskClass;

    /**
     * Relative indices follow this alphabetical order.
     */
    private static String[] pcFieldNames = { "id" };

    /**
     * Type of id, aligned with pcFieldNames.
     */
    private static Class[] pcFieldTypes = { Long.class };

    private static byte[] pcFieldFlags = { 26 };

    private static Class pcPCSuperclass = null;

    static {
        PCRegistry.register((taskClass != null) ? taskClass
                : (taskClass = classForName("org.apache.syncope.core.persistence.beans.Task")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Task", null);
    }

    /**
     * Notifies an attached manager that index 0 is being read so it can load id first.
     */
    private static final Long pcGetid(final Task inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.id;
    }

    /**
     * Returns TRUE, FALSE or null when unknown. Without a manager, a marker other than
     * DESERIALIZED or a non-null id counts as detached. Example: a new subclass instance with a
     * null id and no marker yields null.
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
        // Sampled before writing so the detached state is cleared afterwards, and only in that
        // case.
        final boolean clean = pcSerializing();
        out.defaultWriteObject();
        if (clean) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The DESERIALIZED marker is set before fields are read.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
