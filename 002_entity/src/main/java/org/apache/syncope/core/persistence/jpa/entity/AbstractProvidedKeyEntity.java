/*
 * Gives entities a caller-supplied String key stored in the @Id field, and implements OpenJPA's
 * PersistenceCapable contract for that one field by hand. Each read or write of id goes through
 * pcGetid or pcSetid, which report to pcStateManager while the object is attached and touch the
 * field directly when it is not. Fields are numbered absolutely as pcInheritedFieldCount plus a
 * local index. Here the inherited count is 0, so id is field 0, and subclasses number their fields
 * after it. The static initializer registers the field tables with PCRegistry before any instance
 * is used.
 */
package org.apache.syncope.core.persistence.jpa.entity;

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
import org.apache.syncope.core.persistence.api.entity.ProvidedKeyEntity;

/**
 * Base class for entities with user-provided key.
 */
@MappedSuperclass
public abstract class AbstractProvidedKeyEntity extends AbstractEntity
        implements ProvidedKeyEntity, PersistenceCapable {

    private static final long serialVersionUID = 821537874069666593L;

    /**
     * Actual ID of this entity.
     */
    @Id
    private String id;

    @Override
    public String getKey() {
        // Reading through pcGetid tells an attached state manager that field 0 is being accessed,
        // so it can load the value before the raw field is returned.
        return pcGetid(this);
    }

    public void setKey(final String key) {
        // Writing through pcSetid lets an attached state manager see both the old and the new key
        // for change tracking.
        pcSetid(this, key);
    }

    public int pcGetEnhancementContractVersion() {
        return 1759663;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, which is unchecked, so static
     * initializers can call this without handling a checked exception.
     */
    static Class lookupClass(String string)
    {
        try
        {
            return Class.forName(string);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    protected void pcClearFields()
    {
        // Subclasses call this first and then null their own fields.
        this.id = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm,
            Object oid, boolean clear)
    {
        // The class is abstract, so the runtime cannot build instances of it here and gets a
        // UserException instead.
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
    {
        throw new UserException();
    }

    protected static int pcGetManagedFieldCount()
    {
        // Counts only id. AbstractSchema adds this value to its own count and uses it as its
        // inherited offset.
        return 1;
    }

    public void pcReplaceField(int field)
    {
        // Turns an absolute field number into a local one. Example: field 0 gives i = 0, which is
        // id. Any other number falls through to IllegalArgumentException.
        int i = field - this.pcInheritedFieldCount;
        if (i < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (i)
        {
        case 0:
            this.id = this.pcStateManager.
                    replaceStringField(this, field);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields)
    {
        // Calls pcReplaceField for each number in array order. Duplicates are handled twice.
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    public void pcProvideField(int field)
    {
        int i = field - this.pcInheritedFieldCount;
        if (i < 0)
        {
            throw new IllegalArgumentException();
        }
        switch (i)
        {
        case 0:
            this.pcStateManager.providedStringField(this, field, this.id);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields)
    {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies the raw value from the other instance without notifying the state manager.
     */
    protected void pcCopyField(AbstractProvidedKeyEntity other, int field)
    {
        int i = field - this.pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i)
        {
        case 0:
            this.id = other.id;
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object fromObject, int[] fields)
    {
        AbstractProvidedKeyEntity other = (AbstractProvidedKeyEntity)fromObject;
        // Both objects must share one state manager, and it must not be null. If both managers are
        // null, the first check passes and the second throws IllegalStateException.
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length;i++) {
            pcCopyField(other, fields[i]);
        }
    }

    /**
     * This accessor and the state checks below return null or false while no state manager is
     * attached.
     */
    public Object pcGetGenericContext()
    {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId()
    {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted()
    {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isDeleted();
    }

    public boolean pcIsDirty()
    {
        if (this.pcStateManager == null) {
            return false;
        }
        // Runs dirtyCheck before asking isDirty, so changes made outside the tracked setters can
        // be detected first.
        RedefinitionHelper.dirtyCheck(this.pcStateManager);
        return this.pcStateManager.isDirty();
    }

    public boolean pcIsNew()
    {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent()
    {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional()
    {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing()
    {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.serializing();
    }

    public void pcDirty(String fieldName)
    {
        if (this.pcStateManager == null) {
            return;
        }
        this.pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager()
    {
        return this.pcStateManager;
    }

    public Object pcGetVersion()
    {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getVersion();
    }

    /**
     * Transient, so a serialized copy comes back with no state manager and is treated as detached.
     */
    protected transient StateManager pcStateManager;

    public void pcReplaceStateManager(StateManager sm)
        throws SecurityException
    {
        // An existing manager chooses its own successor through replaceStateManager instead of
        // being overwritten directly.
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        } else {
            this.pcStateManager = sm;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid)
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid)
    {
        // The object id must be a StringId, or the cast throws ClassCastException. Its key is
        // passed to the consumer at absolute field number 0 + pcInheritedFieldCount.
        StringId o = (StringId)oid;

        fc.storeStringField(0 + this.pcInheritedFieldCount, o.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid)
    {
        StringId o = (StringId)oid;

        // Assigns the field directly, bypassing the state manager.
        this.id = o.getId();
    }

    public Class pcGetIDOwningClass()
    {
        // Resolves the Class once and caches it in a static field. Subclasses override this, and
        // the pcNewObjectIdInstance methods use whichever class they report.
        return providedKeyEntityClass != null ? providedKeyEntityClass : (providedKeyEntityClass = lookupClass("org.apache.syncope.core.persistence.jpa.entity.AbstractProvidedKeyEntity"));
    }

    public Object pcNewObjectIdInstance(Object key)
    {
        // key must be a String, or the cast throws ClassCastException.
        return new StringId(pcGetIDOwningClass(), (String)key);
    }

    public Object pcNewObjectIdInstance()
    {
        return new StringId(pcGetIDOwningClass(), this.id);
    }

    /**
     * 0 because pcPCSuperclass is null, so no managed fields come before id.
     */
    private static int pcInheritedFieldCount = 0;

    private static final String pcGetid(AbstractProvidedKeyEntity instance)
    {
    if (instance.pcStateManager == null) {
        return instance.id;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return instance.id;
    }

    private static final void pcSetid(AbstractProvidedKeyEntity instance, String key)
    {
    if (instance.pcStateManager == null) {
        instance.id = key;
        return;
    }
    // The field is not assigned here. The state manager receives the current value and the new
    // one.
    instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 0, instance.id, key, 0);
    }

    /**
     * pcFieldNames, pcFieldTypes and pcFieldFlags are parallel arrays indexed by local field
     * number.
     */
    private static String[] pcFieldNames = { "id" };

    private static Class[] pcFieldTypes = { AbstractProvidedKeyEntity.stringClass != null ? AbstractProvidedKeyEntity.stringClass : (AbstractProvidedKeyEntity.stringClass = lookupClass("java.lang.String")) };

    private static byte[] pcFieldFlags = { 26 };

    private static Class pcPCSuperclass = null;

    /**
     * Returns TRUE, FALSE or null, where null means undetermined. Example: with no state manager,
     * after readObject the detached state is DESERIALIZED, pcisDetachedStateDefinitive is false,
     * and the result is null.
     */
    public Boolean pcIsDetached()
    {
    if (this.pcStateManager != null) {
        if (this.pcStateManager.isDetached()) {
        return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    if ((pcGetDetachedState() == null) || (pcGetDetachedState() == PersistenceCapable.DESERIALIZED)) {
        if (!pcisDetachedStateDefinitive()) {
        return null;
        }
        if (pcGetDetachedState() == null) {
        return Boolean.FALSE;
        }
        return null;
    }
    return Boolean.TRUE;
    }

    private boolean pcisDetachedStateDefinitive()
    {
    return false;
    }

    public Object pcGetDetachedState()
    {
    return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object state)
    {
    this.pcDetachedState = state;
    }

    private transient Object pcDetachedState;

    static Class stringClass;

    static Class providedKeyEntityClass;

    static
    {
    // Registered under the alias "AbstractProvidedKeyEntity", with pcPCSuperclass null.
    PCRegistry.register(providedKeyEntityClass != null ? providedKeyEntityClass : (providedKeyEntityClass = lookupClass("org.apache.syncope.core.persistence.jpa.entity.AbstractProvidedKeyEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractProvidedKeyEntity", null);
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // Reads the serializing flag before writing. If it was set, the detached state is cleared
        // only after defaultWriteObject has completed.
        boolean isDirty = pcSerializing();

        out.defaultWriteObject();
        if (isDirty)
        {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Marks the object DESERIALIZED before its fields are read, so pcIsDetached reports
        // undetermined for the copy.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
