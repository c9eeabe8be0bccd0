/*
 * Persistent push task whose two string filters select the users and roles a push run works on,
 * with every instance tied to the PushJob class name through its superclass constructor. Field
 * access follows OpenJPA's PersistenceCapable contract. Public getters and setters go through
 * static pc accessors that consult the state manager when one is attached. Index-based replace,
 * provide and copy methods let the persistence layer move values in and out. This class manages
 * only two fields, numbered after those counted by AbstractSyncTask, and hands every lower index
 * to the superclass.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.sync.impl.PushJob;

@Entity
public class PushTask extends AbstractSyncTask implements PersistenceCapable {

    private static final long serialVersionUID = -4141057723006682564L;

    /**
     * User filter: to be used to query users to be pushed.
     */
    private String userFilter;

    /**
     * Role filter: to be used to query roles to be pushed.
     */
    private String roleFilter;

    /**
     * Passes PushJob's fully qualified class name to the AbstractSyncTask constructor; neither
     * filter is set here, so both start null.
     */
    public PushTask() {
        super(PushJob.class.getName());
    }

    public String getUserFilter() {
        return pcGetuserFilter(this);
    }

    public void setUserFilter(final String filter) {
        pcSetuserFilter(this, filter);
    }

    public String getRoleFilter() {
        return pcGetroleFilter(this);
    }

    public void setRoleFilter(final String roleFilter) {
        pcSetroleFilter(this, roleFilter);
    }

    /**
     * Offset of this class's fields in the combined index space, since indexes below it belong to
     * AbstractSyncTask. It is set before the static block registers the class, because static
     * initialisers run in textual order.
     */
    private static int pcInheritedFieldCount = AbstractSyncTask.pcGetManagedFieldCount();

    static Class abstractSyncTaskClass;

    static Class stringClass;

    static Class pushTaskClass;

    /**
     * Field names in index order: position 0 is roleFilter and 1 is userFilter, matching the
     * switch cases and the offsets the accessors use.
     */
    private static String[] pcFieldNames = { "roleFilter", "userFilter" };

    /**
     * Types parallel to pcFieldNames, resolved through classForName and cached in stringClass
     * after the first lookup.
     */
    private static Class[] pcFieldTypes = new Class[] { 
        (stringClass != null) ? stringClass
                : (stringClass = classForName("java.lang.String")),
        (stringClass != null) ? stringClass
                : (stringClass = classForName("java.lang.String")) };

    /**
     * One flag byte per entry of pcFieldNames, handed to the registry unchanged.
     */
    private static byte[] pcFieldFlags = new byte[] { 26, 26 };

    /**
     * Registered as the persistence-capable superclass, consistent with the delegation of low
     * indexes to AbstractSyncTask below.
     */
    private static Class pcPCSuperclass = (abstractSyncTaskClass != null) ? abstractSyncTaskClass
            : (abstractSyncTaskClass = classForName("org.apache.syncope.core.persistence.beans.AbstractSyncTask"));

    static {
        // Registers names, types, flags, superclass and a prototype instance once, when the class
        // loads; building the prototype runs the constructor.
        PCRegistry.register((pushTaskClass != null) ? pushTaskClass
                : (pushTaskClass = classForName("org.apache.syncope.core.persistence.beans.PushTask")),
         pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
         "PushTask", new PushTask());
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the lookup can be
     * used inside static field initialisers, which cannot throw checked exceptions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets the superclass fields first, then both filters.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        roleFilter = null;
        userFilter = null;
    }

    /**
     * Fresh instance bound to sm with its key fields seeded from oid; with clear set, all managed
     * fields start null instead of at their constructor values.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
            boolean clear) {
        PushTask result = new PushTask();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        PushTask result = new PushTask();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Adds the two own fields to the superclass count, so the result is the total number of
     * managed fields up to this class.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractSyncTask.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int index) {
        // Example: if the superclass reported 7 fields, index 8 gives field 1 and loads
        // userFilter, while index 3 gives -4 and goes to the superclass.
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (field) {
            case 0:
                roleFilter = pcStateManager.replaceStringField(this,
                    index);
                return;
            case 1:
                userFilter = pcStateManager.replaceStringField(this,
                    index);
                return;
        }
        // Any index past the two own fields is rejected.
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Mirror of pcReplaceField: hands the current value of the indexed field to the state manager
     * instead of taking one from it.
     */
    public void pcProvideField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (field) {
            case 0:
                pcStateManager.providedStringField(this, index, roleFilter);
                return;
            case 1:
                pcStateManager.providedStringField(this, index, userFilter);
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
     * Reads the raw fields of obj, bypassing its accessors, so no access is reported on obj.
     */
    protected void pcCopyField(PushTask obj, int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcCopyField(obj, index);
            return;
        }
        switch (field) {
            case 0:
                roleFilter = obj.roleFilter;
                return;
            case 1:
                userFilter = obj.userFilter;
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object obj, int[] fields) {
        PushTask other = (PushTask) obj;
        // Both instances must share one non-null state manager; the same-manager test runs first,
        // so two unmanaged instances pass it and then fail with IllegalStateException.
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

    private static final String pcGetroleFilter(PushTask inst) {
        if (inst.pcStateManager == null) {
            return inst.roleFilter;
        }
        // With a manager attached, the read is reported under absolute index pcInheritedFieldCount
        // + 0 before the raw field is returned; without one, the field is read directly.
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.roleFilter;
    }

    private static final void pcSetroleFilter(PushTask inst, String val) {
        if (inst.pcStateManager == null) {
            inst.roleFilter = val;
            return;
        }
        // When managed, the setter never assigns the field itself: the old and new values go to
        // the state manager.
        inst.pcStateManager.settingStringField(inst,
            pcInheritedFieldCount + 0, inst.roleFilter, val, 0);
    }

    private static final String pcGetuserFilter(PushTask inst) {
        if (inst.pcStateManager == null) {
            return inst.userFilter;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.userFilter;
    }

    private static final void pcSetuserFilter(PushTask inst, String val) {
        if (inst.pcStateManager == null) {
            inst.userFilter = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
            pcInheritedFieldCount + 1, inst.userFilter, val, 0);
    }

    /**
     * Records whether the state manager is serializing before the default write, and clears the
     * detached state afterwards only in that case.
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
        // Marks the instance as deserialized before the default field read.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
