/*
 * Implements OpenJPA's PersistenceCapable contract for the abstract base of virtual attributes,
 * with one managed field, the Long id, identified through LongId. Reads of the id go through
 * pcGetid, which first tells an attached StateManager about the access. The manager then moves the
 * id by index through pcReplaceField and pcProvideField. The read values live in a plain list
 * outside the managed fields, and the owner is left to subclasses. Without a state manager the
 * state queries report false or null, and the serialization hooks mark copies as deserialized.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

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
 * The persistent root of the virtual attributes, whose values are read from external resources and not stored.
 */
@MappedSuperclass
public abstract class AbstractVirAttr extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = 1432979142L;

    /**
     * The only managed field, at relative index 0. There is no setter, so it is assigned by the
     * state manager or copied from an object id.
     */
    @Id
    private Long id;

    /**
     * Reads through pcGetid so a managed instance can load the id before it is returned.
     */
    public Long getId() {
        return pcGetid(this);
    }

    public abstract <T extends AbstractAttributable> T getOwner();

    public abstract <T extends AbstractAttributable> void setOwner(T owner);

    /**
     * Subclasses keep their schema under this name or under getVirtualSchema, and override one of the two.
     */
    public <T extends AbstractVirSchema> T getSchema() {
        return getVirtualSchema();
    }

    public <T extends AbstractVirSchema> T getVirtualSchema() {
        return getSchema();
    }

    /**
     * Overridden by the subclasses that keep their schema under getVirtualSchema.
     */
    public <T extends AbstractVirSchema> void setVirtualSchema(final T virtualSchema) {
        throw new UnsupportedOperationException(getClass().getName() + " sets its schema through setSchema");
    }

    /**
     * The values read for this attribute; they are not stored.
     */
    @Transient
    private List<String> values = new ArrayList<String>();

    /**
     * Returns the live list, so callers add read values straight into it. The list is not in
     * pcFieldNames, so the state manager never replaces or provides it.
     */
    public List<String> getValues() {
        return values;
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
     * Resets only the managed id; values is left as it is.
     */
    protected void pcClearFields() {
        id = null;
    }

    /**
     * Abstract, so there is no instance to create; both overloads throw UserException.
     */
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
     * Subtracts the inherited count to get the relative index. With pcInheritedFieldCount at 0,
     * index 0 takes the id from the manager and index 1 throws.
     */
    public void pcReplaceField(int index) {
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

    /**
     * Mirror of pcReplaceField: for index 0 it hands the current id to the manager.
     */
    public void pcProvideField(int index) {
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
     * Copies the field straight from obj without the manager seeing it; pcCopyFields checks the
     * managers before calling this.
     */
    protected void pcCopyField(AbstractVirAttr obj, int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                id = obj.id;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one non-null state manager. Differing managers give
     * IllegalArgumentException, and two unmanaged instances pass the first check but fail the
     * second with IllegalStateException.
     */
    public void pcCopyFields(Object obj, int[] fields) {
        AbstractVirAttr other = (AbstractVirAttr) obj;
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
     * dirtyCheck runs first so the manager can detect changes it did not intercept.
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

    /**
     * An unmanaged instance ignores the call.
     */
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
     * An attached manager chooses its replacement and may refuse by throwing SecurityException.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    /**
     * Copying key fields into an id is unsupported here; both overloads throw InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * Passes the LongId's key to the consumer at the id's absolute index; an oid that is not a
     * LongId fails the cast.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        fc.storeObjectField(0 + pcInheritedFieldCount, new Long(((LongId) oid).getId()));
    }

    /**
     * Writes the id directly from the LongId's key, without notifying a state manager.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        id = new Long(((LongId) oid).getId());
    }

    /**
     * Each entity subclass names itself as the owner of its ids.
     */
    public Class pcGetIDOwningClass() {
        return (abstractVirAttrClass != null) ? abstractVirAttrClass
                : (abstractVirAttrClass = classForName("org.apache.syncope.core.persistence.beans.AbstractVirAttr"));
    }

    /**
     * Builds a LongId for the ID-owning class from the id's string form.
     */
    public Object pcNewObjectIdInstance(Object o) {
        return new LongId(pcGetIDOwningClass(), (String) o);
    }

    /**
     * Builds a LongId from the current id field, read directly rather than through pcGetid.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId(pcGetIDOwningClass(), id);
    }

    protected transient StateManager pcStateManager;

    /**
     * Nothing here assigns it, so it stays 0 and absolute and relative field indices coincide;
     * pcPCSuperclass is null, so no field is inherited.
     */
    private static int pcInheritedFieldCount;

    /**
     * Cached Class object, filled on first use by pcGetIDOwningClass or by the static block.
     */
    static Class abstractVirAttrClass;

    /**
     * Relative indices follow this alphabetical order.
     */
    private static String[] pcFieldNames = { "id" };

    private static Class[] pcFieldTypes = { Long.class };

    private static byte[] pcFieldFlags = { 26 };

    private static Class pcPCSuperclass = null;

    static {
        // Registers a null prototype instance, since the class is abstract.
        PCRegistry.register((abstractVirAttrClass != null) ? abstractVirAttrClass
                : (abstractVirAttrClass = classForName("org.apache.syncope.core.persistence.beans.AbstractVirAttr")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractVirAttr", null);
    }

    /**
     * Tells an attached manager about the access before returning, so it can load the id first; an
     * unmanaged instance returns the field as it is.
     */
    private static final Long pcGetid(final AbstractVirAttr inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.id;
    }

    /**
     * After the manager and detached-state checks, a non-null id alone counts as detached. An
     * unmanaged copy read back with an id therefore reports TRUE, and one without an id reports
     * null.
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

    /**
     * Transient, so readObject sets it to the DESERIALIZED marker on each copy.
     */
    private transient Object pcDetachedState;

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    /**
     * Captures whether the manager is serializing before the fields are written; if it was, the
     * detached state is cleared afterwards.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        final boolean clean = pcSerializing();
        out.defaultWriteObject();
        if (clean) {
            pcSetDetachedState(null);
        }
    }

    /**
     * The marker is set before the fields are read, so pcIsDetached on the copy falls through to
     * the id check.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
