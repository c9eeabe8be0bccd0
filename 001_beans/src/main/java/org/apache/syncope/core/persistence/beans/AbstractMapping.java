/*
 * Base for a mapping between an external resource and its attribute items, cached at the second
 * level. Subclasses supply the id, the resource and the item list, and this class builds
 * account-id handling on those abstract calls. The only state it holds is accountLink, which is
 * read and written through static helpers that notify an attached OpenJPA StateManager and
 * otherwise touch the field directly. That field occupies slot 0, so every StateManager callback
 * below accepts exactly one index.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.MappedSuperclass;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;
import org.apache.syncope.common.types.IntMappingType;

@MappedSuperclass
@Cacheable
public abstract class AbstractMapping extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = 4316047254916259158L;

    /**
     * Returns this mapping id.
     * @return this mapping id
     */
    public abstract Long getId();

    /**
     * This mapping resource.
     * @param resource this mapping resource
     */
    public abstract void setResource(ExternalResource resource);

    /**
     * Gets this mapping resource.
     * @return this mapping resource.
     */
    public abstract ExternalResource getResource();

    /**
     * Account link.
     */
    private String accountLink;

    public String getAccountLink() {
        return pcGetaccountLink(this);
    }

    /**
     * Goes through pcSetaccountLink, so a managed instance records the change.
     */
    public void setAccountLink(final String accountLink) {
        pcSetaccountLink(this, accountLink);
    }

    /**
     * Scans every item from getItems and keeps the last one flagged as account id; for items [a,
     * b(accountid), c] the result is b. It returns null for an empty list or when no item is
     * flagged. The cast is unchecked, so a T that does not match the subclass's item type fails
     * with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
	public <T extends AbstractMappingItem> T getAccountIdItem(){
        T accountIdItem = null;
        for (AbstractMappingItem item : getItems()) {
            if (item.isAccountid()) {
            	accountIdItem = (T)item;
            }
        }
        return accountIdItem;
    }
    
    /**
     * Rejects the three virtual-schema types and Password with IllegalArgumentException. Any other
     * item is flagged as account id before the subclass's addItem is called, so the flag stays set
     * even if addItem returns false.
     */
    protected <T extends AbstractMappingItem> boolean addAccountIdItem(T accountIdItem) {
        // check if we have suitable types for mapping
        if (IntMappingType.UserVirtualSchema == accountIdItem.getIntMappingType()
                || IntMappingType.RoleVirtualSchema == accountIdItem.getIntMappingType()
                || IntMappingType.MembershipVirtualSchema == accountIdItem.getIntMappingType()
                || IntMappingType.Password == accountIdItem.getIntMappingType()) {

            // Within the rejected set, Password gets its own message; every virtual type shares
            // the other one.
            if (IntMappingType.Password == accountIdItem.getIntMappingType()) {
                throw new IllegalArgumentException("Password attributes cannot be set as accountId");
            } else {
                throw new IllegalArgumentException("Virtual attributes cannot be set as accountId");
            }
        }
        accountIdItem.setExtAttrName(accountIdItem.getExtAttrName());
        accountIdItem.setAccountid(true);

        return addItem(accountIdItem);
    }
    
    
    /**
     * Item storage belongs to subclasses; addAccountIdItem and getAccountIdItem rely on addItem
     * and getItems here.
     */
    public abstract <T extends AbstractMappingItem> void setAccountIdItem(T accountIdItem);

    public abstract <T extends AbstractMappingItem> List<T> getItems();

    public abstract <T extends AbstractMappingItem> boolean addItem(final T item);

    public abstract <T extends AbstractMappingItem> boolean removeItem(final T item);

    public abstract <T extends AbstractMappingItem> void setItems(final List<T> items);

    // ====================================
    // OpenJPA-enhanced methods
    // ====================================

    protected transient StateManager pcStateManager;
    /**
     * Class cache filled on first use by classOf while pcFieldTypes is built.
     */
    static Class stringClass;

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Wraps the checked lookup failure in NoClassDefFoundError so the static initializers can call
     * it.
     */
    static Class classOf(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Clears the single managed field directly, without going through the StateManager.
     */
    protected void pcClearFields() {
        accountLink = null;
    }

    /**
     * Always throws UserException: abstract, so it cannot create managed instances through either
     * overload.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object obj, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    /**
     * Never assigned here, so it stays 0 and absolute index 0 is accountLink.
     */
    private static int pcInheritedFieldCount;
    /**
     * Slot order used by the switches; names, types and flags must stay aligned by position.
     */
    private static String pcFieldNames[] = {
            "accountLink"
    };
    private static Class pcFieldTypes[] = {
            (stringClass != null ? stringClass : (AbstractMapping.stringClass = classOf("java.lang.String")))
    };
    /**
     * One flag byte, parallel to pcFieldNames, passed to the registry unchanged.
     */
    private static byte pcFieldFlags[] = {
            26
    };
    private static Class pcPCSuperclass;
    static Class mappingClass;

    static {
        // Registers the one-field layout under the alias "AbstractMapping" when the class loads,
        // with no persistence-capable superclass.
        PCRegistry.register(mappingClass != null
                ? mappingClass
                : (mappingClass = classOf("org.apache.syncope.core.persistence.beans.AbstractMapping")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractMapping", null);
    }

    /**
     * Must match the length of pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 1;
    }

    /**
     * Only slot 0 is valid; any other index throws IllegalArgumentException, and a StateManager
     * must be attached.
     */
    public void pcReplaceField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch(j) {
        case 0:
            accountLink = pcStateManager.replaceStringField(this, i);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int indexes[]) {
        for(int i = 0; i < indexes.length; i++) {
            pcReplaceField(indexes[i]);
        }
    }

    /**
     * Hands the raw accountLink to the StateManager under the caller's absolute index.
     */
    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch(j) {
        case 0:
            pcStateManager.providedStringField(this, i, accountLink);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int indexes[]) {
        for(int i = 0; i < indexes.length; i++) {
            pcProvideField(indexes[i]);
        }
    }

    /**
     * Raw copy from another instance with no notification; reached through pcCopyFields.
     */
    protected void pcCopyField(AbstractMapping manageable, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch(j) {
        case 0:
            accountLink = manageable.accountLink;
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * The other instance must share this one's StateManager and it must be non-null; two unmanaged
     * instances pass the first check and then fail with IllegalStateException.
     */
    public void pcCopyFields(Object obj, int indexes[]) {
        AbstractMapping manageable = (AbstractMapping)obj;
        if (manageable.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for(int i = 0; i < indexes.length; i++) {
            pcCopyField(manageable, indexes[i]);
        }
    }

    /**
     * This query and the ones that follow fall back to null or false when unmanaged.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    /**
     * Runs the helper's dirty check before asking whether the instance is dirty.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing();
    }

    public void pcDirty(String s) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(s);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getVersion();
    }

    /**
     * An attached StateManager chooses its successor; an unmanaged instance takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm)
            throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
            return;
        } else {
            pcStateManager = sm;
            return;
        }
    }

    /**
     * With no key fields in this class, the object-id hooks are empty and the factories return
     * null.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object obj) {
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object obj) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object obj) {
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    public Object pcNewObjectIdInstance(Object obj) {
        return null;
    }

    /**
     * Reports the read with its absolute index first, so the StateManager can load the value
     * before it is returned.
     */
    private static final String pcGetaccountLink(AbstractMapping manageable) {
        if (manageable.pcStateManager == null) {
            return manageable.accountLink;
        } else {
            manageable.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return manageable.accountLink;
        }
    }

    /**
     * When managed, only the StateManager is told of the old and new values; the field is not
     * assigned here.
     */
    private static final void pcSetaccountLink(AbstractMapping manageable, String s) {
        if (manageable.pcStateManager == null) {
            manageable.accountLink = s;
            return;
        } else {
            manageable.pcStateManager.settingStringField(manageable, pcInheritedFieldCount + 0, manageable.accountLink, s, 0);
            return;
        }
    }

    /**
     * A StateManager gives TRUE or FALSE; otherwise non-null detached state other than
     * DESERIALIZED gives TRUE, and because pcisDetachedStateDefinitive is false, every remaining
     * case gives null.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        if (pcGetDetachedState() == null) {
            return Boolean.FALSE;
        } else {
            return null;
        }
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }
    /**
     * Transient, so it is not written by default serialization.
     */
    private transient Object pcDetachedState;

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object obj) {
        pcDetachedState = obj;
    }

    /**
     * Reads the serializing flag before writing and clears the detached state afterwards when it
     * was set.
     */
    private void writeObject(ObjectOutputStream s) throws IOException
    {
        boolean indicateDetached = pcSerializing();
        s.defaultWriteObject();

        if (indicateDetached) {
            pcSetDetachedState(null);
        }
    }

    /**
     * Marks the instance as deserialized before reading the fields; defaultReadObject does not
     * overwrite the transient marker.
     */
    private void readObject(ObjectInputStream oos) throws IOException, ClassNotFoundException
    {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        oos.defaultReadObject();
    }


}
