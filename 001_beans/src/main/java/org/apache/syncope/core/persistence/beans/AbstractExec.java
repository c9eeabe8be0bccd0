/*
 * Persistent base for an execution record holding a status, a long message and start and end
 * timestamps, whose columns are inherited by subclass entities. The public getters and setters
 * never touch the fields directly: they go through the static pcGet/pcSet helpers, which report
 * each read and write to the attached OpenJPA StateManager when there is one, and otherwise use
 * the field as a plain variable. The StateManager addresses fields by an absolute index,
 * pcInheritedFieldCount plus the slot in pcFieldNames (endDate 0, message 1, startDate 2, status
 * 3), and pcReplaceField, pcProvideField and pcCopyField switch on that slot. Dates are copied on
 * the way in and out. The custom serialization hooks keep the detached-state marker that
 * pcIsDetached reads.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;

@MappedSuperclass
public abstract class AbstractExec extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = -812344822970166317L;

    /**
     * Execution status.
     */
    @Column(nullable = false)
    protected String status;

    /**
     * Mapped as a LOB, so the message can be longer than an ordinary column allows; it is written
     * only through setMessage, which normalizes NUL characters.
     */
    @Lob
    protected String message;

    /**
     * Start date.
     */
    @NotNull
    @Temporal(TemporalType.TIMESTAMP)
    protected Date startDate;

    /**
     * End date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    protected Date endDate;

    public String getStatus() {
        return pcGetstatus(this);
    }

    public void setStatus(final String status) {
        pcSetstatus(this, status);
    }

    public String getMessage() {
        return pcGetmessage(this);
    }

    /**
     * Every NUL character becomes a line feed before storing, so "a\0b" is stored as "a\nb"; null
     * stays null rather than failing on replace.
     */
    public void setMessage(final String logMessage) {
        // replace '\0' with line feed
        pcSetmessage(this, logMessage == null ? null : logMessage.replace('\0', '\n'));
    }

    /**
     * Returns a new Date, so a caller that mutates the result cannot change the stored value
     * behind the StateManager's back; the field is read twice, and each read is reported as an
     * access.
     */
    public Date getEndDate() {
        return pcGetendDate(this) == null
                ? null
                : new Date(pcGetendDate(this).getTime());
    }

    /**
     * Stores a copy of the argument, so later changes to the caller's Date do not reach the
     * persistent field.
     */
    public void setEndDate(final Date endDate) {
        pcSetendDate(this, (endDate == null)
                ? null
                : new Date(endDate.getTime()));
    }

    public Date getStartDate() {
        return pcGetstartDate(this) == null
                ? null
                : new Date(pcGetstartDate(this).getTime());
    }

    public void setStartDate(final Date startDate) {
        pcSetstartDate(this, startDate == null
                ? null
                : new Date(startDate.getTime()));
    }
    // ====================================
    // OpenJPA-enhanced methods
    // ====================================

    protected transient StateManager pcStateManager;
    /**
     * Class caches filled lazily by classOf the first time the static type array needs them, then
     * reused for the later entries.
     */
    static Class dateClass;
    static Class stringClass;

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, which the static
     * initializers can throw without a throws clause.
     */
    static Class classOf(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets all four managed fields to null directly, without telling the StateManager.
     */
    protected void pcClearFields() {
        endDate = null;
        message = null;
        startDate = null;
        status = null;
    }

    /**
     * Always throws UserException: an abstract class cannot produce new managed instances through
     * either overload.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object obj, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    /**
     * Never assigned in this class, so it stays 0 and an absolute field index equals the local
     * slot; for example, index 2 is startDate.
     */
    private static int pcInheritedFieldCount;
    /**
     * Slot order for every switch and accessor below; a new field must be added here, in
     * pcFieldTypes and pcFieldFlags at the same position, and counted in pcGetManagedFieldCount.
     */
    private static String pcFieldNames[] = {
            "endDate", "message", "startDate", "status"
    };
    /**
     * Parallel to pcFieldNames: Date, String, Date, String, each resolved once through the cached
     * Class fields.
     */
    private static Class pcFieldTypes[] = {
            (dateClass != null ? dateClass : (AbstractExec.dateClass = classOf("java.util.Date"))), (stringClass != null ? stringClass : (AbstractExec.stringClass = classOf("java.lang.String"))), (dateClass != null ? dateClass : (AbstractExec.dateClass = classOf("java.util.Date"))), (stringClass != null ? stringClass : (AbstractExec.stringClass = classOf("java.lang.String")))
    };
    /**
     * One flag byte per field, parallel to pcFieldNames, handed to the registry unchanged.
     */
    private static byte pcFieldFlags[] = {
            26, 26, 26, 26
    };
    /**
     * Left null, so no persistence-capable superclass is registered, which matches the inherited
     * count of 0.
     */
    private static Class pcPCSuperclass;
    static Class execClass;

    static {
        // Runs at class load and registers the field layout under the alias "AbstractExec", before
        // any instance can be handed to a StateManager.
        PCRegistry.register(execClass != null
                ? execClass
                : (execClass = classOf("org.apache.syncope.core.persistence.beans.AbstractExec")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractExec", null);
    }

    /**
     * Must equal the length of pcFieldNames; the switches below accept slots 0 to 3 only.
     */
    protected static int pcGetManagedFieldCount() {
        return 4;
    }

    /**
     * Pulls a value from the StateManager into the field; a negative slot or one above 3 throws
     * IllegalArgumentException, and a StateManager must be attached or the call fails on null.
     */
    public void pcReplaceField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch(j) {
        case 0:
            endDate = (Date)pcStateManager.replaceObjectField(this, i);
            return;

        case 1:
            message = pcStateManager.replaceStringField(this, i);
            return;

        case 2:
            startDate = (Date)pcStateManager.replaceObjectField(this, i);
            return;

        case 3:
            status = pcStateManager.replaceStringField(this, i);
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Replaces fields in array order; an invalid index stops the loop and leaves the earlier
     * fields already replaced.
     */
    public void pcReplaceFields(int indexes[]) {
        for(int i = 0; i < indexes.length; i++) {
            pcReplaceField(indexes[i]);
        }
    }

    /**
     * The reverse of pcReplaceField: hands the current raw field value to the StateManager, with
     * the same slot checks.
     */
    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch(j) {
        case 0:
            pcStateManager.providedObjectField(this, i, endDate);
            return;

        case 1:
            pcStateManager.providedStringField(this, i, message);
            return;

        case 2:
            pcStateManager.providedObjectField(this, i, startDate);
            return;

        case 3:
            pcStateManager.providedStringField(this, i, status);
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
     * Copies the raw field from the other instance without notifying anyone; callers go through
     * pcCopyFields, which checks ownership.
     */
    protected void pcCopyField(AbstractExec manageable, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch(j) {
        case 0:
            endDate = manageable.endDate;
            return;

        case 1:
            message = manageable.message;
            return;

        case 2:
            startDate = manageable.startDate;
            return;

        case 3:
            status = manageable.status;
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both instances must share one StateManager and it must be non-null; the identity check runs
     * first, so two unmanaged instances pass it and then fail with IllegalStateException.
     */
    public void pcCopyFields(Object obj, int indexes[]) {
        AbstractExec manageable = (AbstractExec)obj;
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
     * This query and the ones that follow return a neutral default (null or false) when no
     * StateManager is attached, and otherwise forward to it.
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
     * Runs the helper's dirty check on the StateManager before asking it whether the instance is
     * dirty.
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

    /**
     * Ignored for an unmanaged instance.
     */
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
     * When a StateManager is already attached, it decides what replaces it and its answer is
     * stored; otherwise sm is installed as is.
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
     * No key fields are declared in this class, so the object-id copy methods do nothing and the
     * factories return null.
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
     * Reports the access with the absolute index before reading, so the StateManager can load the
     * field first.
     */
    protected static final Date pcGetendDate(AbstractExec manageable) {
        if (manageable.pcStateManager == null) {
            return manageable.endDate;
        } else {
            manageable.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return manageable.endDate;
        }
    }

    /**
     * When managed, the field is not assigned here: the old and new values go to
     * settingObjectField, and the new value reaches the field only through the StateManager.
     */
    protected static final void pcSetendDate(AbstractExec manageable, Date date) {
        if (manageable.pcStateManager == null) {
            manageable.endDate = date;
            return;
        } else {
            manageable.pcStateManager.settingObjectField(manageable, pcInheritedFieldCount + 0, manageable.endDate, date, 0);
            return;
        }
    }

    protected static final String pcGetmessage(AbstractExec manageable) {
        if (manageable.pcStateManager == null) {
            return manageable.message;
        } else {
            manageable.pcStateManager.accessingField(pcInheritedFieldCount + 1);
            return manageable.message;
        }
    }

    protected static final void pcSetmessage(AbstractExec manageable, String s) {
        if (manageable.pcStateManager == null) {
            manageable.message = s;
            return;
        } else {
            manageable.pcStateManager.settingStringField(manageable, pcInheritedFieldCount + 1, manageable.message, s, 0);
            return;
        }
    }

    protected static final Date pcGetstartDate(AbstractExec manageable) {
        if (manageable.pcStateManager == null) {
            return manageable.startDate;
        } else {
            manageable.pcStateManager.accessingField(pcInheritedFieldCount + 2);
            return manageable.startDate;
        }
    }

    /**
     * Same pattern as pcSetendDate, at slot 2.
     */
    protected static final void pcSetstartDate(AbstractExec manageable, Date date) {
        if (manageable.pcStateManager == null) {
            manageable.startDate = date;
            return;
        } else {
            manageable.pcStateManager.settingObjectField(manageable, pcInheritedFieldCount + 2, manageable.startDate, date, 0);
            return;
        }
    }

    protected static final String pcGetstatus(AbstractExec manageable) {
        if (manageable.pcStateManager == null) {
            return manageable.status;
        } else {
            manageable.pcStateManager.accessingField(pcInheritedFieldCount + 3);
            return manageable.status;
        }
    }

    protected static final void pcSetstatus(AbstractExec manageable, String s) {
        if (manageable.pcStateManager == null) {
            manageable.status = s;
            return;
        } else {
            manageable.pcStateManager.settingStringField(manageable, pcInheritedFieldCount + 3, manageable.status, s, 0);
            return;
        }
    }

    /**
     * A StateManager answers definitively; otherwise any detached state other than the
     * DESERIALIZED marker means TRUE. Because pcisDetachedStateDefinitive returns false, every
     * remaining case returns null (unknown), including a freshly deserialized copy.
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
     * Transient, so default serialization skips it and readObject sets it explicitly.
     */
    private transient Object pcDetachedState;

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object obj) {
        pcDetachedState = obj;
    }

    /**
     * Reads the serializing flag before writing and clears the detached state after the write when
     * it was set.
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
     * The marker is set before the fields are read; because the field is transient,
     * defaultReadObject leaves it in place, so pcIsDetached on the copy returns null rather than
     * TRUE.
     */
    private void readObject(ObjectInputStream oos) throws IOException, ClassNotFoundException
    {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        oos.defaultReadObject();
    }


}
