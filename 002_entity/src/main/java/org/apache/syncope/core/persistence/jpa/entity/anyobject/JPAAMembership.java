/*
 * Persists a membership of an any object in a group, stored as a left end (the any object) and a
 * right end (the group) on top of the generated key from AbstractGeneratedKeyEntity. The relation
 * type is fixed: getType returns the MembershipType instance whatever was passed to setType. Field
 * access follows the OpenJPA PersistenceCapable contract. Static helpers read and write directly
 * when no StateManager is attached and otherwise report to it, using absolute indexes in which
 * leftEnd and rightEnd follow the superclass fields. The static block registers field names,
 * types, flags and a prototype with PCRegistry at class load.
 */
package org.apache.syncope.core.persistence.jpa.entity.anyobject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.api.entity.MembershipType;
import org.apache.syncope.core.persistence.api.entity.RelationshipType;
import org.apache.syncope.core.persistence.api.entity.anyobject.AMembership;
import org.apache.syncope.core.persistence.api.entity.anyobject.AnyObject;
import org.apache.syncope.core.persistence.api.entity.group.Group;
import org.apache.syncope.core.persistence.jpa.entity.AbstractGeneratedKeyEntity;
import org.apache.syncope.core.persistence.jpa.entity.group.JPAGroup;

@Entity
@Table(name = JPAAMembership.TABLE)
public class JPAAMembership extends AbstractGeneratedKeyEntity implements AMembership, PersistenceCapable {

    private static final long serialVersionUID = 1503557547394601405L;

    public static final String TABLE = "AMembership";

    private AnyObject leftEnd;

    private Group rightEnd;

    @Override
    public MembershipType getType() {
        // The result depends on no stored field, so every membership reports the same type.
        return MembershipType.getInstance();
    }

    public void setType(final RelationshipType type) {
        // don't do anything
    }

    @Override
    public AnyObject getLeftEnd() {
        // The read goes through pcGetleftEnd so that a managed instance notifies its state manager
        // first.
        return pcGetleftEnd(this);
    }

    @Override
    public void setLeftEnd(final AnyObject leftEnd) {
        // The cast on the next line throws ClassCastException for a non-null value that is not a
        // JPAAnyObject; null passes and clears the left end.
        checkType(leftEnd, JPAAnyObject.class);
        pcSetleftEnd(this, (JPAAnyObject) leftEnd);
    }

    @Override
    public Group getRightEnd() {
        return pcGetrightEnd(this);
    }

    @Override
    public void setRightEnd(final Group rightEnd) {
        // As with the left end, null clears the group and any non-JPAGroup value makes the cast
        // throw.
        checkType(rightEnd, JPAGroup.class);
        pcSetrightEnd(this, (JPAGroup) rightEnd);
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1759663;
    }

    /**
     * Turns the checked ClassNotFoundException into an error, which lets static field initializers
     * call this method.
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
        // Inherited fields are cleared before the two local references are nulled.
        super.pcClearFields();

        this.leftEnd = null;
        this.rightEnd = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, java.lang.Object oid, boolean clear) {
        // The instance is bound to sm after the optional clearing, and its key fields are then
        // filled from oid.
        JPAAMembership result = new JPAAMembership();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        // Unlike the overload above, no key fields are copied from an object id.
        JPAAMembership result = new JPAAMembership();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Adds the two local fields, leftEnd and rightEnd, to the count managed by
        // AbstractGeneratedKeyEntity and its parents.
        return 2 + AbstractGeneratedKeyEntity.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int index) {
        // Negative local indexes belong to the superclass chain: if pcInheritedFieldCount were 2,
        // index 2 is leftEnd, 3 is rightEnd and 1 is delegated; anything above 3 throws
        // IllegalArgumentException.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (i) {
        case 0:
            // The value from the state manager is stored directly, bypassing setLeftEnd and its
            // type check.
            this.leftEnd = (AnyObject) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.rightEnd = (Group) this.pcStateManager.replaceObjectField(this, index);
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
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (i) {
        case 0:
            // The reverse of pcReplaceField: the current value is given to the state manager
            // rather than replaced.
            this.pcStateManager.providedObjectField(this, index, this.leftEnd);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.rightEnd);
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
     * Same index split as pcReplaceField, but the value comes from another instance's field.
     */
    protected void pcCopyField(JPAAMembership from, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(from, index);
            return;
        }
        switch (i) {
        case 0:
            this.leftEnd = from.leftEnd;
            return;
        case 1:
            this.rightEnd = from.rightEnd;
            return;
        }

        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object from, int[] fields) {
        JPAAMembership other = (JPAAMembership) from;
        // Copying is only allowed between instances managed by the same state manager, and that
        // manager must not be null; two unmanaged instances fail on the second check.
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
        return classForName("org.apache.syncope.core.persistence.jpa.entity.anyobject.JPAAMembership");
    }

    private static final AnyObject pcGetleftEnd(JPAAMembership inst) {
        // Without a state manager, for example on a new instance, the field is read directly.
        if (inst.pcStateManager == null) {
            return inst.leftEnd;
        }
        // Notifying the manager before returning lets it load leftEnd if it has not been loaded
        // yet.
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.leftEnd;
    }

    private static final void pcSetleftEnd(JPAAMembership inst, AnyObject val) {
        if (inst.pcStateManager == null) {
            inst.leftEnd = val;
            return;
        }
        // With a manager attached, nothing is assigned here; the manager gets the old and new
        // values and is responsible for storing the new one.
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.leftEnd, val, 0);
    }

    private static final Group pcGetrightEnd(JPAAMembership inst) {
        if (inst.pcStateManager == null) {
            return inst.rightEnd;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.rightEnd;
    }

    private static final void pcSetrightEnd(JPAAMembership inst, Group val) {
        if (inst.pcStateManager == null) {
            inst.rightEnd = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.rightEnd, val, 0);
    }

    /**
     * Initialized before the arrays and the static block below because static initializers run in
     * textual order.
     */
    private static int pcInheritedFieldCount = AbstractGeneratedKeyEntity.pcGetManagedFieldCount();

    /**
     * This order defines the local indexes used throughout the class: leftEnd is 0 and rightEnd is
     * 1, matching pcFieldTypes.
     */
    private static java.lang.String[] pcFieldNames = new java.lang.String[] { "leftEnd", "rightEnd" };

    private static java.lang.Class[] pcFieldTypes = new java.lang.Class[] { classForName(
            "org.apache.syncope.core.persistence.api.entity.anyobject.AnyObject"), classForName(
                    "org.apache.syncope.core.persistence.api.entity.group.Group") };

    private static byte[] pcFieldFlags = new byte[] {
        26, 26 };

    private static java.lang.Class pcPCSuperclass =
            classForName("org.apache.syncope.core.persistence.jpa.entity.AbstractGeneratedKeyEntity");

    static {
        // Runs after all the static fields above, so the names, types, flags and superclass passed
        // in are already set.
        PCRegistry.register(
                classForName("org.apache.syncope.core.persistence.jpa.entity.anyobject.JPAAMembership"),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "JPAAMembership",
                new JPAAMembership());
    }

    private void writeObject(ObjectOutputStream ou) throws IOException {
        // The detached state is reset only after the default write completes, and only if
        // pcSerializing returned true.
        boolean state = pcSerializing();
        ou.defaultWriteObject();
        if (state) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, java.lang.ClassNotFoundException {
        // The deserialized marker is set before the default read restores the fields.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
