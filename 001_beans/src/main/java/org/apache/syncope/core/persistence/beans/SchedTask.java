/*
 * Concrete persistent task that adds the jobClassName field to Task's id and implements OpenJPA's
 * PersistenceCapable contract for it. Its field indexes continue after Task's:
 * pcInheritedFieldCount takes Task's managed count, 1, so jobClassName has absolute index 1 and
 * any lower index is passed up to Task. Reads and writes of jobClassName go through static helpers
 * that involve the state manager when one is attached. Unlike Task it can be instantiated, so the
 * static block registers a sample instance and pcNewInstance builds managed copies.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * A task that a scheduler runs through its job class.
 */
@Entity
public class SchedTask extends Task implements PersistenceCapable {

    private static final long serialVersionUID = -7213530340389232474L;

    /**
     * Class name of the job implementation that runs this task.
     */
    private String jobClassName;

    public String getJobClassName() {
        return pcGetjobClassName(this);
    }

    public void setJobClassName(final String jobClassName) {
        pcSetjobClassName(this, jobClassName);
    }

    /**
     * Equals 1: index 0 belongs to Task's id and index 1 to jobClassName.
     */
    private static int pcInheritedFieldCount = Task.pcGetManagedFieldCount();

    static Class taskClass;

    static Class stringClass;

    static Class schedTaskClass;

    /**
     * Names, types and flags are parallel arrays that describe only this class's own field.
     */
    private static String[] pcFieldNames = { "jobClassName" };

    private static Class[] pcFieldTypes = new Class[] { 
        (stringClass != null) ? stringClass
                : (stringClass = classForName("java.lang.String")) };

    private static byte[] pcFieldFlags = new byte[] { 26 };

    /**
     * Names Task as the persistent superclass in the registration below.
     */
    private static Class pcPCSuperclass = (taskClass != null) ? taskClass
            : (taskClass = classForName("org.apache.syncope.core.persistence.beans.Task"));

    static {
        // Static initializers run in textual order, so the arrays above are already set; the
        // sample SchedTask is handed to PCRegistry for creating new instances.
        PCRegistry.register((schedTaskClass != null) ? schedTaskClass
                : (schedTaskClass = classForName("org.apache.syncope.core.persistence.beans.SchedTask")),
         pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
         "SchedTask", new SchedTask());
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

    protected void pcClearFields() {
        // Task's id is cleared through super first, then this class's own field.
        super.pcClearFields();
        jobClassName = null;
    }

    /**
     * The new instance is bound to sm by direct assignment, not through pcReplaceStateManager, and
     * its id is then taken from oid by Task's pcCopyKeyFieldsFromObjectId, which requires a
     * LongId.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
            boolean clear) {
        SchedTask result = new SchedTask();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as above, but no id is set.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        SchedTask result = new SchedTask();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Returns 2: one own field plus Task's one.
        return 1 + Task.pcGetManagedFieldCount();
    }

    /**
     * Example: index 1 gives relative 0 and takes jobClassName as a string from the manager; index
     * 0 gives -1 and Task fills id; index 2 throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (field) {
            case 0:
                jobClassName = pcStateManager.replaceStringField(this, index);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Same index mapping as pcReplaceField, handing the value to the manager instead.
     */
    public void pcProvideField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (field) {
            case 0:
                pcStateManager.providedStringField(this, index, jobClassName);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Negative relative indexes go to Task's pcCopyField, which accepts a SchedTask as a Task.
     */
    protected void pcCopyField(SchedTask obj, int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcCopyField(obj, index);
            return;
        }
        switch (field) {
            case 0:
                jobClassName = obj.jobClassName;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Dispatches through this class's pcCopyField, so both own and inherited indexes work; an obj
     * that is not a SchedTask throws ClassCastException.
     */
    public void pcCopyFields(Object obj, int[] fields) {
        SchedTask other = (SchedTask) obj;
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

    private static final String pcGetjobClassName(SchedTask inst) {
        if (inst.pcStateManager == null) {
            return inst.jobClassName;
        }
        // Tells the manager that index 1 is being read so it can load the value first.
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.jobClassName;
    }

    /**
     * An unmanaged instance takes the value directly; otherwise the manager receives the old and
     * new values and performs the assignment itself.
     */
    private static final void pcSetjobClassName(SchedTask inst, String val) {
        if (inst.pcStateManager == null) {
            inst.jobClassName = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
            pcInheritedFieldCount + 0, inst.jobClassName, val, 0);
    }

    /**
     * Repeated per class because Java serialization calls each class's private writeObject and
     * readObject for that class's own fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        boolean clean = pcSerializing();
        out.defaultWriteObject();
        if (clean) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
