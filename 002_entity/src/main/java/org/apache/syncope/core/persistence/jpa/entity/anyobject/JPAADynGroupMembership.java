/*
 * Persists a dynamic group membership for any objects, holding a reference to a group and to an
 * any type on top of what AbstractDynMembership keeps. All reads and writes of the two fields go
 * through static helpers. These touch the field directly when no OpenJPA StateManager is attached,
 * and otherwise route through the manager. The manager addresses fields by absolute index: indexes
 * below pcInheritedFieldCount belong to the superclass chain, and the local fields follow as
 * anyType, then group. The static block registers the class metadata with PCRegistry when the
 * class loads.
 */
package org.apache.syncope.core.persistence.jpa.entity.anyobject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.api.entity.AnyType;
import org.apache.syncope.core.persistence.api.entity.anyobject.ADynGroupMembership;
import org.apache.syncope.core.persistence.api.entity.anyobject.AnyObject;
import org.apache.syncope.core.persistence.api.entity.group.Group;
import org.apache.syncope.core.persistence.jpa.entity.AbstractDynMembership;
import org.apache.syncope.core.persistence.jpa.entity.JPAAnyType;
import org.apache.syncope.core.persistence.jpa.entity.group.JPAGroup;

@Entity
@Table(name = JPAADynGroupMembership.TABLE)
public class JPAADynGroupMembership extends AbstractDynMembership<AnyObject> implements ADynGroupMembership,
        PersistenceCapable {

    private static final long serialVersionUID = -7336814163949640354L;

    public static final String TABLE = "ADynGroupMembership";

    @ManyToOne(targetEntity = JPAGroup.class)
    private Group group;

    @ManyToOne
    private JPAAnyType anyType;

    @Override
    public Group getGroup() {
        // The read goes through pcGetgroup so that a managed instance notifies its state manager
        // before the field is returned.
        return pcGetgroup(this);
    }

    public void setGroup(final Group group) {
        // The cast on the next line throws ClassCastException for any non-null value that is not a
        // JPAGroup; null passes the cast and clears the reference.
        checkType(group, JPAGroup.class);
        pcSetgroup(this, (JPAGroup) group);
    }

    @Override
    public AnyType getAnyType() {
        return pcGetanyType(this);
    }

    public void setAnyType(final AnyType anyType) {
        // As in setGroup, null passes the cast below and any other non-JPAAnyType value makes it
        // throw ClassCastException.
        checkType(anyType, JPAAnyType.class);
        pcSetanyType(this, (JPAAnyType) anyType);
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1759663;
    }

    /**
     * Wraps the checked ClassNotFoundException in an error so the lookup can be used in static
     * field initializers, which cannot throw checked exceptions.
     */
    static java.lang.Class classForName(String name) {
        try {
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException cnfe) {
            throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
        }
    }

    @Override
    protected void pcClearFields() {
        // Superclass fields are cleared first, then the two local references are set to null.
        super.pcClearFields();

        this.anyType = null;
        this.group = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, java.lang.Object oid, boolean clear) {
        // Builds a fresh instance bound to sm; with clear true all managed fields are nulled, and
        // the key fields are then filled from oid so the instance carries its identity.
        JPAADynGroupMembership result = new JPAADynGroupMembership();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        // Same as the overload above, except that key fields are left untouched, so identity is
        // not taken from an object id here.
        JPAADynGroupMembership result = new JPAADynGroupMembership();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Each class adds its own field count to its parent's: here the two local fields anyType
        // and group, on top of AbstractDynMembership's count.
        return 2 + AbstractDynMembership.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int index) {
        // Converts the absolute index to a local one: if pcInheritedFieldCount were 3, index 3
        // maps to anyType, 4 maps to group and 2 goes to the superclass; an index past the local
        // fields throws IllegalArgumentException.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (i) {
        case 0:
            // The state manager supplies the value, which is assigned straight to the field
            // without going through the setter or checkType.
            this.anyType = (JPAAnyType) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.group = (Group) this.pcStateManager.replaceObjectField(this, index);
            return;
        }

        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            pcReplaceField(fields[i]);
        }
    }

    @Override
    public void pcProvideField(int index) {
        // Uses the same index split as pcReplaceField, but hands the current value to the state
        // manager instead of taking one from it.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (i) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.anyType);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.group);
            return;
        }

        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies one field, addressed by absolute index, from another instance; inherited indexes are
     * delegated to the superclass.
     */
    protected void pcCopyField(JPAADynGroupMembership from, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(from, index);
            return;
        }
        switch (i) {
        case 0:
            this.anyType = from.anyType;
            return;
        case 1:
            this.group = from.group;
            return;
        }

        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object from, int[] fields) {
        JPAADynGroupMembership other = (JPAADynGroupMembership) from;
        // Both instances must share one state manager; if both have none, this check passes and
        // the next one throws IllegalStateException instead.
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length; ++i) {
            pcCopyField(other, fields[i]);
        }
    }

    @Override
    public java.lang.Class pcGetIDOwningClass() {
        return classForName("org.apache.syncope.core.persistence.jpa.entity.anyobject.JPAADynGroupMembership");
    }

    private static final JPAAnyType pcGetanyType(JPAADynGroupMembership inst) {
        // Unmanaged instances, such as one just built with new, read the field directly.
        if (inst.pcStateManager == null) {
            return inst.anyType;
        }
        // Index 0 past the inherited fields is anyType; the manager is told before the read so
        // that it can load the value if needed.
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.anyType;
    }

    private static final void pcSetanyType(JPAADynGroupMembership inst, JPAAnyType val) {
        if (inst.pcStateManager == null) {
            inst.anyType = val;
            return;
        }
        // With a manager attached, the field is not assigned here; the manager receives the old
        // and new values and is responsible for storing the new one.
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.anyType, val, 0);
    }

    private static final Group pcGetgroup(JPAADynGroupMembership inst) {
        if (inst.pcStateManager == null) {
            return inst.group;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.group;
    }

    private static final void pcSetgroup(JPAADynGroupMembership inst, Group val) {
        if (inst.pcStateManager == null) {
            inst.group = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.group, val, 0);
    }

    /**
     * Static initializers run in textual order, so this count and the arrays below are set before
     * the registration block uses them.
     */
    private static int pcInheritedFieldCount = AbstractDynMembership.pcGetManagedFieldCount();

    /**
     * The order must match the local indexes used in the switch statements: anyType is 0 and group
     * is 1, as in pcFieldTypes.
     */
    private static java.lang.String[] pcFieldNames = new java.lang.String[] { "anyType", "group" };

    private static java.lang.Class[] pcFieldTypes = new java.lang.Class[] { classForName(
            "org.apache.syncope.core.persistence.jpa.entity.JPAAnyType"), classForName(
                    "org.apache.syncope.core.persistence.api.entity.group.Group") };

    private static byte[] pcFieldFlags = new byte[] {
        26, 26 };

    private static java.lang.Class pcPCSuperclass =
            classForName("org.apache.syncope.core.persistence.jpa.entity.AbstractDynMembership");

    static {
        // Registers the field metadata and a prototype instance; moving this block above the
        // static fields would register null arrays.
        PCRegistry.register(
                classForName("org.apache.syncope.core.persistence.jpa.entity.anyobject.JPAADynGroupMembership"),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "JPAADynGroupMembership",
                new JPAADynGroupMembership());
    }

    private void writeObject(ObjectOutputStream ou) throws IOException {
        // The flag is taken before the fields are written, and the detached state is reset to null
        // only after the default write, and only when the flag was true.
        boolean state = pcSerializing();
        ou.defaultWriteObject();
        if (state) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, java.lang.ClassNotFoundException {
        // Marks the instance as deserialized before its fields are read back.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
