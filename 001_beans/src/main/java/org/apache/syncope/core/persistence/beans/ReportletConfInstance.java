/*
 * Persists one reportlet configuration attached to a report. The ReportletConf object is kept as a
 * serialized string in a large-object column and turned back into an object on every read. The
 * class holds its own state manager and detached-state fields, so all OpenJPA bookkeeping for
 * identity, dirtiness, version and detachment lives here. The managed fields are id, report and
 * serializedInstance at indexes 0, 1 and 2; with no inherited fields, an index is used as it is
 * and anything outside that range throws. Accessors consult the state manager when one is attached
 * and touch the fields directly otherwise.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.common.report.ReportletConf;
import org.apache.syncope.core.util.POJOHelper;

@Entity
public class ReportletConfInstance extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = -2436055132955674610L;

    @Id
    private Long id;

    @Lob
    private String serializedInstance;

    /**
     * This relation has no optional = false, so a configuration may be stored without a report.
     */
    @ManyToOne
    private Report report;

    public Long getId() {
        return pcGetid(this);
    }

    public Report getReport() {
        return pcGetreport(this);
    }

    public void setReport(final Report report) {
        pcSetreport(this, report);
    }

    /**
     * Returns null when nothing is stored; otherwise deserializes the stored string. Changes to
     * the returned object reach the column only after the object is passed back to setInstance.
     */
    public ReportletConf getInstance() {
        return pcGetserializedInstance(this) == null ? null
                : POJOHelper.deserialize(pcGetserializedInstance(this), ReportletConf.class);
    }

    /**
     * Serializes the configuration to a string before storing it; null clears the stored value.
     */
    public void setInstance(final ReportletConf instance) {
        pcSetserializedInstance(this, instance == null ? null : POJOHelper.serialize(instance));
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * With no persistent superclass there is nothing to clear upstream, so only the three own
     * fields are reset.
     */
    protected void pcClearFields() {
        this.id = null;
        this.report = null;
        this.serializedInstance = null;
    }

    /**
     * Creates an instance bound to the given state manager and copies id from the object id, which
     * must be a LongId.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
        ReportletConfInstance instance = new ReportletConfInstance();
        if (clearFields) {
            instance.pcClearFields();
        }

        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(oid);
        return instance;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        ReportletConfInstance instance = new ReportletConfInstance();
        if (clearFields) {
            instance.pcClearFields();
        }

        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Counts only this class's fields, since it has no managed superclass.
     */
    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    /**
     * pcInheritedFieldCount is never assigned and stays 0, so the index is used as is. 0 is id, 1
     * is report, and 2 is the serialized string, read through the string-specific call. Negative
     * or higher indexes throw IllegalArgumentException.
     */
    public void pcReplaceField(int field) {
        int relative = field - ReportletConfInstance.pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (relative) {
                case 0:
                    this.id = (Long) this.pcStateManager.replaceObjectField(this, field);
                    return;
                case 1:
                    this.report = (Report) this.pcStateManager.replaceObjectField(this, field);
                    return;
                case 2:
                    this.serializedInstance = this.pcStateManager.replaceStringField(this, field);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            this.pcReplaceField(fields[i]);
        }

    }

    /**
     * Pushes the current value to the state manager with the same index mapping as pcReplaceField.
     */
    public void pcProvideField(int field) {
        int relative = field - ReportletConfInstance.pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (relative) {
                case 0:
                    this.pcStateManager.providedObjectField(this, field, this.id);
                    return;
                case 1:
                    this.pcStateManager.providedObjectField(this, field, this.report);
                    return;
                case 2:
                    this.pcStateManager.providedStringField(this, field, this.serializedInstance);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            this.pcProvideField(fields[i]);
        }

    }

    /**
     * Copies directly from another instance, bypassing the state manager, with the same index
     * mapping.
     */
    protected void pcCopyField(ReportletConfInstance other, int field) {
        int relative = field - ReportletConfInstance.pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (relative) {
                case 0:
                    this.id = other.id;
                    return;
                case 1:
                    this.report = other.report;
                    return;
                case 2:
                    this.serializedInstance = other.serializedInstance;
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Both instances must share one non-null state manager. A mismatch throws
     * IllegalArgumentException, and two unmanaged instances throw IllegalStateException.
     */
    public void pcCopyFields(Object source, int[] fields) {
        ReportletConfInstance other = (ReportletConfInstance) source;
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        } else if (this.pcStateManager == null) {
            throw new IllegalStateException();
        } else {
            for (int i = 0; i < fields.length; ++i) {
                this.pcCopyField(other, fields[i]);
            }

        }
    }

    /**
     * These status queries give a fixed answer for an instance without a state manager: null for
     * context, object id and version, false for each boolean check.
     */
    public Object pcGetGenericContext() {
        return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
    }

    /**
     * Asks RedefinitionHelper to run a dirty check on the state manager before reading its dirty
     * flag.
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        } else {
            RedefinitionHelper.dirtyCheck(this.pcStateManager);
            return this.pcStateManager.isDirty();
        }
    }

    public boolean pcIsNew() {
        return this.pcStateManager == null ? false : this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        return this.pcStateManager == null ? false : this.pcStateManager.serializing();
    }

    /**
     * Ignored when unmanaged; otherwise marks the named field dirty.
     */
    public void pcDirty(String fieldName) {
        if (this.pcStateManager != null) {
            this.pcStateManager.dirty(fieldName);
        }
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
    }

    /**
     * An attached state manager decides what replaces it, and its answer is kept; with none
     * attached, the given manager is adopted directly.
     */
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
        } else {
            this.pcStateManager = stateManager;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * Hands the long from the LongId to the consumer at index 0, the id field; any other oid type
     * fails with ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        LongId longId = (LongId) oid;
        consumer.storeObjectField(0 + ReportletConfInstance.pcInheritedFieldCount, new Long(longId.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        LongId longId = (LongId) oid;
        this.id = new Long(longId.getId());
    }

    /**
     * Builds the object id from a string key; the class is loaded once and cached in
     * reportletConfInstanceClass.
     */
    public Object pcNewObjectIdInstance(Object oid) {
        return new LongId(reportletConfInstanceClass != null ? reportletConfInstanceClass : (reportletConfInstanceClass = loadClass("org.apache.syncope.core.persistence.beans.ReportletConfInstance")), (String) oid);
    }

    public Object pcNewObjectIdInstance() {
        return new LongId(reportletConfInstanceClass != null ? reportletConfInstanceClass : (reportletConfInstanceClass = loadClass("org.apache.syncope.core.persistence.beans.ReportletConfInstance")), this.id);
    }

    private static final Long pcGetid(ReportletConfInstance instance) {
        if (instance.pcStateManager == null) {
            return instance.id;
        } else {
            instance.pcStateManager.accessingField(ReportletConfInstance.pcInheritedFieldCount + 0);
            return instance.id;
        }
    }

    private static final void pcSetid(ReportletConfInstance instance, Long id) {
        if (instance.pcStateManager == null) {
            instance.id = id;
        } else {
            instance.pcStateManager.settingObjectField(instance, ReportletConfInstance.pcInheritedFieldCount + 0, instance.id, id, 0);
        }
    }

    private static final Report pcGetreport(ReportletConfInstance instance) {
        if (instance.pcStateManager == null) {
            return instance.report;
        } else {
            instance.pcStateManager.accessingField(ReportletConfInstance.pcInheritedFieldCount + 1);
            return instance.report;
        }
    }

    private static final void pcSetreport(ReportletConfInstance instance, Report report) {
        if (instance.pcStateManager == null) {
            instance.report = report;
        } else {
            instance.pcStateManager.settingObjectField(instance, ReportletConfInstance.pcInheritedFieldCount + 1, instance.report, report, 0);
        }
    }

    /**
     * getInstance calls this twice per read, so a managed instance reports two accesses of the
     * string field.
     */
    private static final String pcGetserializedInstance(ReportletConfInstance instance) {
        if (instance.pcStateManager == null) {
            return instance.serializedInstance;
        } else {
            instance.pcStateManager.accessingField(ReportletConfInstance.pcInheritedFieldCount + 2);
            return instance.serializedInstance;
        }
    }

    /**
     * Managed writes pass the old and new serialized forms to the string-specific state manager
     * call, and the field is stored back through pcReplaceField.
     */
    private static final void pcSetserializedInstance(ReportletConfInstance instance, String serializedInstance) {
        if (instance.pcStateManager == null) {
            instance.serializedInstance = serializedInstance;
        } else {
            instance.pcStateManager.settingStringField(instance, ReportletConfInstance.pcInheritedFieldCount + 2, instance.serializedInstance, serializedInstance, 0);
        }
    }

    /**
     * Transient, so Java serialization never writes it; readObject sets it to DESERIALIZED
     * instead.
     */
    private transient Object pcDetachedState;

    /**
     * With a state manager, that manager decides. Without one, a detached state other than null or
     * DESERIALIZED means detached. Otherwise pcisDetachedStateDefinitive is false, so the last
     * branch yields TRUE when id is set and null (unknown) when it is not, e.g. a fresh instance
     * with no id returns null rather than FALSE.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        } else if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        } else {
            return this.id != null ? Boolean.TRUE : (!this.pcisDetachedStateDefinitive() ? null : (this.pcGetDetachedState() == null ? Boolean.FALSE : null));
        }
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object detachedState) {
        this.pcDetachedState = detachedState;
    }

    /**
     * The serializing flag is taken before writing; the detached state is cleared only after
     * defaultWriteObject has written it.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean serializing = this.pcSerializing();
        stream.defaultWriteObject();
        if (serializing) {
            this.pcSetDetachedState(null);
        }

    }

    /**
     * Marks the instance as deserialized before its fields are read back, so pcIsDetached can tell
     * it apart from a new instance.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }

    // OpenJPA enhancement metadata, registered with PCRegistry below
    private static String[] pcFieldNames = new String[]{"id", "report", "serializedInstance"};
    /**
     * Types are listed in the same order as pcFieldNames; each Class is loaded once and cached in
     * the static fields below, which have no initializer and so keep those values.
     */
    private static Class[] pcFieldTypes = new Class[]{ReportletConfInstance.longClass != null ? ReportletConfInstance.longClass : (ReportletConfInstance.longClass = loadClass("java.lang.Long")), ReportletConfInstance.reportClass != null ? ReportletConfInstance.reportClass : (ReportletConfInstance.reportClass = loadClass("org.apache.syncope.core.persistence.beans.Report")), ReportletConfInstance.stringClass != null ? ReportletConfInstance.stringClass : (ReportletConfInstance.stringClass = loadClass("java.lang.String"))};
    private static byte[] pcFieldFlags = new byte[]{26, 26, 26};
    /**
     * Left null because the class has no persistent superclass, and the registration below passes
     * that null.
     */
    private static Class pcPCSuperclass;
    /**
     * Transient, so a serialized copy arrives without a state manager and the accessors fall back
     * to direct field access.
     */
    protected transient StateManager pcStateManager;
    /**
     * Never assigned, so it stays 0 and every relative index equals the absolute index.
     */
    private static int pcInheritedFieldCount;
    static Class longClass;
    static Class reportClass;
    static Class stringClass;
    static Class reportletConfInstanceClass;

    static {
        // Runs after every static field above is set, registering names, types, flags, the null
        // superclass and a prototype instance under the alias ReportletConfInstance.
        PCRegistry.register(reportletConfInstanceClass != null ? reportletConfInstanceClass : (reportletConfInstanceClass = loadClass("org.apache.syncope.core.persistence.beans.ReportletConfInstance")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ReportletConfInstance", new ReportletConfInstance());
    }
}
