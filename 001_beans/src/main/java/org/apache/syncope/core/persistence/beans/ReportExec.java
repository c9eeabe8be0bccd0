/*
 * Persists one execution of a report: a required link to its Report and a binary result that is
 * loaded lazily, while status and the other execution data come from AbstractExec. The public
 * getters and setters never touch the fields directly. They go through static accessors that
 * report every read and write to an OpenJPA state manager once one is attached. The state manager
 * moves values in and out by absolute field index through the replace, provide and copy methods.
 * Indexes below the inherited count go to the parent, and the next three map to execResult, id and
 * report in that order. A static block registers the field metadata with PCRegistry when the class
 * loads.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.common.types.ReportExecStatus;

@Entity
public class ReportExec extends AbstractExec implements PersistenceCapable {

    private static final long serialVersionUID = -6178274296037547769L;

    @Id
    private Long id;

    /**
     * optional = false makes this a required relation, so an execution cannot be persisted without
     * its report.
     */
    @ManyToOne(optional = false)
    private Report report;

    /**
     * Stored as a large object of boxed bytes and fetched only on first access; the public
     * accessors convert to and from a primitive byte array.
     */
    @Lob
    @Basic(fetch = FetchType.LAZY)
    private Byte[] execResult;

    public Long getId() {
        return pcGetid(this);
    }

    public Report getReport() {
        return pcGetreport(this);
    }

    public void setReport(Report report) {
        pcSetreport(this, report);
    }

    /**
     * Returns null when no result is stored; otherwise unboxes each element, e.g. a Byte[] of {1,
     * 2} becomes byte[] {1, 2}. The accessor runs twice, so a managed instance reports two reads
     * of the lazy field.
     */
    public byte[] getExecResult() {
        return pcGetexecResult(this) == null ? null : ArrayUtils.toPrimitive(pcGetexecResult(this));
    }

    /**
     * A null array clears the result; any other array is boxed element by element before it goes
     * through the state-aware setter.
     */
    public void setExecResult(final byte[] execResult) {
        pcSetexecResult(this, execResult == null ? null : ArrayUtils.toObject(execResult));
    }

    /**
     * Stores the enum constant's name as the parent's status string; a null status throws
     * NullPointerException before anything is set.
     */
    public void setStatus(final ReportExecStatus status) {
        super.setStatus(status.name());
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so the static initializers that call this
     * need no checked exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets the parent's managed fields first, then this class's three.
     */
    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        this.execResult = null;
        this.id = null;
        this.report = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
        ReportExec exec = new ReportExec();
        if (clearFields) {
            exec.pcClearFields();
        }

        exec.pcStateManager = stateManager;
        exec.pcCopyKeyFieldsFromObjectId(oid);
        return exec;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        ReportExec exec = new ReportExec();
        if (clearFields) {
            exec.pcClearFields();
        }

        exec.pcStateManager = stateManager;
        return exec;
    }

    /**
     * Total managed fields including ancestors: the parent's count plus execResult, id and report.
     */
    protected static int pcGetManagedFieldCount() {
        return 3 + AbstractExec.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int field) {
        int relative = field - ReportExec.pcInheritedFieldCount;
        if (relative < 0) {
            super.pcReplaceField(field);
        } else {
            switch (relative) {
                case 0:
                    this.execResult = (Byte[]) this.pcStateManager.replaceObjectField(this, field);
                    return;
                case 1:
                    this.id = (Long) this.pcStateManager.replaceObjectField(this, field);
                    return;
                case 2:
                    this.report = (Report) this.pcStateManager.replaceObjectField(this, field);
                    return;
            }

            throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            this.pcReplaceField(fields[i]);
        }

    }

    @Override
    public void pcProvideField(int field) {
        int relative = field - ReportExec.pcInheritedFieldCount;
        if (relative < 0) {
            super.pcProvideField(field);
        } else {
            switch (relative) {
                case 0:
                    this.pcStateManager.providedObjectField(this, field, this.execResult);
                    return;
                case 1:
                    this.pcStateManager.providedObjectField(this, field, this.id);
                    return;
                case 2:
                    this.pcStateManager.providedObjectField(this, field, this.report);
                    return;
            }

            throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            this.pcProvideField(fields[i]);
        }

    }

    /**
     * Copies one field from another instance without notifying the state manager, using the same
     * index mapping as pcReplaceField.
     */
    protected void pcCopyField(ReportExec other, int field) {
        int relative = field - ReportExec.pcInheritedFieldCount;
        if (relative < 0) {
            super.pcCopyField(other, field);
        } else {
            switch (relative) {
                case 0:
                    this.execResult = other.execResult;
                    return;
                case 1:
                    this.id = other.id;
                    return;
                case 2:
                    this.report = other.report;
                    return;
            }

            throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object source, int[] fields) {
        ReportExec other = (ReportExec) source;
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

    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(consumer, oid);
        LongId longId = (LongId) oid;
        consumer.storeObjectField(1 + ReportExec.pcInheritedFieldCount, new Long(longId.getId()));
    }

    @Override
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId longId = (LongId) oid;
        this.id = new Long(longId.getId());
    }

    @Override
    public Object pcNewObjectIdInstance(Object oid) {
        return new LongId(reportExecClass != null ? reportExecClass : (reportExecClass = loadClass("org.apache.syncope.core.persistence.beans.ReportExec")), (String) oid);
    }

    @Override
    public Object pcNewObjectIdInstance() {
        return new LongId(reportExecClass != null ? reportExecClass : (reportExecClass = loadClass("org.apache.syncope.core.persistence.beans.ReportExec")), this.id);
    }

    /**
     * With no state manager the field is read directly; otherwise the state manager is told first,
     * so it can load the lazy result before it is returned.
     */
    private static final Byte[] pcGetexecResult(ReportExec exec) {
        if (exec.pcStateManager == null) {
            return exec.execResult;
        } else {
            exec.pcStateManager.accessingField(ReportExec.pcInheritedFieldCount + 0);
            return exec.execResult;
        }
    }

    /**
     * When managed, the field is not assigned here: the old and new values go to the state
     * manager, which stores the value back through pcReplaceField.
     */
    private static final void pcSetexecResult(ReportExec exec, Byte[] execResult) {
        if (exec.pcStateManager == null) {
            exec.execResult = execResult;
        } else {
            exec.pcStateManager.settingObjectField(exec, ReportExec.pcInheritedFieldCount + 0, exec.execResult, execResult, 0);
        }
    }

    private static final Long pcGetid(ReportExec exec) {
        if (exec.pcStateManager == null) {
            return exec.id;
        } else {
            exec.pcStateManager.accessingField(ReportExec.pcInheritedFieldCount + 1);
            return exec.id;
        }
    }

    private static final void pcSetid(ReportExec exec, Long id) {
        if (exec.pcStateManager == null) {
            exec.id = id;
        } else {
            exec.pcStateManager.settingObjectField(exec, ReportExec.pcInheritedFieldCount + 1, exec.id, id, 0);
        }
    }

    private static final Report pcGetreport(ReportExec exec) {
        if (exec.pcStateManager == null) {
            return exec.report;
        } else {
            exec.pcStateManager.accessingField(ReportExec.pcInheritedFieldCount + 2);
            return exec.report;
        }
    }

    private static final void pcSetreport(ReportExec exec, Report report) {
        if (exec.pcStateManager == null) {
            exec.report = report;
        } else {
            exec.pcStateManager.settingObjectField(exec, ReportExec.pcInheritedFieldCount + 2, exec.report, report, 0);
        }
    }

    /**
     * The serializing flag is read before writing because the detached state is cleared only after
     * defaultWriteObject has run.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean serializing = this.pcSerializing();
        stream.defaultWriteObject();
        if (serializing) {
            this.pcSetDetachedState(null);
        }

    }

    /**
     * Marks the instance as deserialized before its fields are read back.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }

    // OpenJPA enhancement metadata, registered with PCRegistry below
    private static String[] pcFieldNames = new String[]{"execResult", "id", "report"};
    /**
     * Types are listed in the same order as pcFieldNames; each Class is loaded on first use and
     * cached in the static fields declared below.
     */
    private static Class[] pcFieldTypes = new Class[]{ReportExec.byteArrayClass != null ? ReportExec.byteArrayClass : (ReportExec.byteArrayClass = loadClass("[Ljava.lang.Byte;")), ReportExec.longClass != null ? ReportExec.longClass : (ReportExec.longClass = loadClass("java.lang.Long")), ReportExec.reportClass != null ? ReportExec.reportClass : (ReportExec.reportClass = loadClass("org.apache.syncope.core.persistence.beans.Report"))};
    private static byte[] pcFieldFlags = new byte[]{21, 26, 26};
    private static Class pcPCSuperclass = ReportExec.abstractExecClass != null ? ReportExec.abstractExecClass : (ReportExec.abstractExecClass = loadClass("org.apache.syncope.core.persistence.beans.AbstractExec"));
    /**
     * Offset added to every relative field index in this class; it equals the number of fields
     * AbstractExec manages.
     */
    private static int pcInheritedFieldCount = AbstractExec.pcGetManagedFieldCount();
    /**
     * These caches have no initializer, so the values assigned while pcFieldTypes and
     * pcPCSuperclass were built are kept rather than reset to null.
     */
    static Class abstractExecClass;
    static Class byteArrayClass;
    static Class longClass;
    static Class reportClass;
    static Class reportExecClass;

    static {
        // Runs after every static field above is set, registering names, types, flags, the
        // superclass and a prototype instance under the alias ReportExec.
        PCRegistry.register(reportExecClass != null ? reportExecClass : (reportExecClass = loadClass("org.apache.syncope.core.persistence.beans.ReportExec")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ReportExec", new ReportExec());
    }
}
