/*
 * Holds one mapping item's three persistent fields and implements OpenJPA's PersistenceCapable
 * contract for them. The public accessors go through static pcGet and pcSet helpers, which use the
 * fields directly when no StateManager is attached. When one is attached, they announce reads with
 * accessingField and pass writes to settingObjectField or settingStringField. The manager moves
 * values by index, 0 for accountid, 1 for extAttrName and 2 for intMappingType, through
 * pcProvideField, pcReplaceField and pcCopyField. The accountid flag is stored as an Integer 0 or
 * 1 and converted by the AbstractBaseBean helpers.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Basic;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.UserException;
import org.apache.syncope.common.types.IntMappingType;

/**
 * A mapping item: the internal attribute, by its type, mapped onto the external attribute extAttrName;
 * at most one item of a mapping is flagged as accountId.
 */
@MappedSuperclass
public abstract class AbstractMappingItem extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = 1398576450L;

    @Basic
    @Min(0)
    @Max(1)
    private Integer accountid;

    private String extAttrName;

    /**
     * Stored by constant name rather than ordinal, so reordering IntMappingType keeps stored
     * values readable but renaming a constant does not.
     */
    @Enumerated(EnumType.STRING)
    private IntMappingType intMappingType;

    /**
     * Only a stored 1 yields true; 0 and an unset null both yield false.
     */
    public boolean isAccountid() {
        return isBooleanAsInteger(pcGetaccountid(this));
    }

    /**
     * For example, true is stored as 1 and false as 0, so reading back always returns what was
     * set.
     */
    public void setAccountid(final boolean accountid) {
        pcSetaccountid(this, getBooleanAsInteger(accountid));
    }

    public String getExtAttrName() {
        return pcGetextAttrName(this);
    }

    public void setExtAttrName(final String extAttrName) {
        pcSetextAttrName(this, extAttrName);
    }

    /**
     * Read through pcGetintMappingType, so a managed instance notifies its manager at index 2
     * first.
     */
    public IntMappingType getIntMappingType() {
        return pcGetintMappingType(this);
    }

    public void setIntMappingType(final IntMappingType intMappingType) {
        pcSetintMappingType(this, intMappingType);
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
     * Resets all three managed fields to null, which isAccountid reads as false.
     */
    protected void pcClearFields() {
        accountid = null;
        extAttrName = null;
        intMappingType = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    /**
     * Three managed fields, one for each entry in pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    /**
     * Relative slot 0 is accountid, 1 is extAttrName and 2 is intMappingType. For example, index 2
     * minus 0 is slot 2, so the manager's object value is cast to IntMappingType. A slot outside 0
     * to 2 throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                // accountid travels as an object field because it is an Integer, not an int.
                accountid = (Integer) pcStateManager.replaceObjectField(this, index);
                return;
            case 1:
                extAttrName = pcStateManager.replaceStringField(this, index);
                return;
            case 2:
                intMappingType = (IntMappingType) pcStateManager.replaceObjectField(this, index);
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
     * Hands the slot's current value to the manager, using the String variant only for
     * extAttrName.
     */
    public void pcProvideField(int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                pcStateManager.providedObjectField(this, index, accountid);
                return;
            case 1:
                pcStateManager.providedStringField(this, index, extAttrName);
                return;
            case 2:
                pcStateManager.providedObjectField(this, index, intMappingType);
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
     * Copies one field directly from obj by slot, bypassing any manager; pcCopyFields checks the
     * managers before this runs.
     */
    protected void pcCopyField(AbstractMappingItem obj, int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                accountid = obj.accountid;
                return;
            case 1:
                extAttrName = obj.extAttrName;
                return;
            case 2:
                intMappingType = obj.intMappingType;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one StateManager, which must not be null. The checks run before
     * any field is copied, so a failed check leaves this object unchanged.
     */
    public void pcCopyFields(Object obj, int[] fields) {
        AbstractMappingItem other = (AbstractMappingItem) obj;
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
     * RedefinitionHelper.dirtyCheck runs before isDirty is asked; with no manager the item always
     * reports clean.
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
     * An attached manager chooses its own successor; sm is stored directly only on first
     * attachment.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    /**
     * Building an object id from these fields is not supported here; both overloads throw
     * InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * No key field here: the entity subclass copies its id.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
    }

    /**
     * With no id field at this level, both overloads return null.
     */
    public Object pcNewObjectIdInstance(Object o) {
        return null;
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    protected transient StateManager pcStateManager;

    /**
     * Never assigned here, so it stays 0 and the slot numbers above are also the absolute indices.
     */
    private static int pcInheritedFieldCount;

    static Class abstractMappingItemClass;

    /**
     * Relative indices follow this alphabetical order.
     */
    private static String[] pcFieldNames = { "accountid", "extAttrName", "intMappingType" };

    /**
     * Lines up with pcFieldNames by position: Integer for accountid, String for extAttrName and
     * the enum for intMappingType.
     */
    private static Class[] pcFieldTypes = { Integer.class, String.class, IntMappingType.class };

    private static byte[] pcFieldFlags = { 26, 26, 26 };

    private static Class pcPCSuperclass = null;

    static {
        // Registers the three field names, types and flags with PCRegistry when the class loads.
        PCRegistry.register((abstractMappingItemClass != null) ? abstractMappingItemClass
                : (abstractMappingItemClass = classForName("org.apache.syncope.core.persistence.beans.AbstractMappingItem")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractMappingItem", null);
    }

    /**
     * A managed item reports the read at index 0 before returning the Integer, which may be null.
     */
    private static final Integer pcGetaccountid(final AbstractMappingItem inst) {
        if (inst.pcStateManager == null) {
            return inst.accountid;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.accountid;
    }

    /**
     * Receives the already converted 0 or 1. When managed, the old and new Integer go to
     * settingObjectField and the field is not assigned here.
     */
    private static final void pcSetaccountid(final AbstractMappingItem inst, final Integer val) {
        if (inst.pcStateManager == null) {
            inst.accountid = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.accountid, val, 0);
    }

    /**
     * A managed item reports the read at index 1 first, so the manager can supply the value.
     */
    private static final String pcGetextAttrName(final AbstractMappingItem inst) {
        if (inst.pcStateManager == null) {
            return inst.extAttrName;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.extAttrName;
    }

    /**
     * The String variant of the setting callback is used, with index 1 and the old value.
     */
    private static final void pcSetextAttrName(final AbstractMappingItem inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.extAttrName = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.extAttrName, val, 0);
    }

    /**
     * A managed item reports the read at index 2 first.
     */
    private static final IntMappingType pcGetintMappingType(final AbstractMappingItem inst) {
        if (inst.pcStateManager == null) {
            return inst.intMappingType;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.intMappingType;
    }

    /**
     * When managed, the old and new enum values go to settingObjectField at index 2 instead of
     * being assigned here.
     */
    private static final void pcSetintMappingType(final AbstractMappingItem inst, final IntMappingType val) {
        if (inst.pcStateManager == null) {
            inst.intMappingType = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 2, inst.intMappingType, val, 0);
    }

    /**
     * With no id here, an unmanaged item without a real detached state answers null rather than
     * FALSE.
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
     * pcSerializing is sampled before the write, and the detached state is dropped afterwards only
     * if that sample was true.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        final boolean clean = pcSerializing();
        out.defaultWriteObject();
        if (clean) {
            pcSetDetachedState(null);
        }
    }

    /**
     * Sets the DESERIALIZED marker before the fields are read, and pcIsDetached does not count
     * that marker as detached.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
