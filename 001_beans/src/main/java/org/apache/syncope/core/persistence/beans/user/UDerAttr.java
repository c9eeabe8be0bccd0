/*
 * Maps a derived attribute belonging to a SyncopeUser as a JPA entity and implements OpenJPA's
 * PersistenceCapable contract directly. The public accessors go through static pcGet/pcSet
 * helpers. With no StateManager attached, those helpers read or write the field directly;
 * otherwise they report the access so the StateManager can load or track the field. The two local
 * managed fields are numbered after those inherited from AbstractDerAttr, with derSchema at
 * pcInheritedFieldCount + 0 and owner at + 1. The replace, provide and copy methods all dispatch
 * on that offset, and a static block registers the class metadata with PCRegistry.
 */
package org.apache.syncope.core.persistence.beans.user;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractAttributable;
import org.apache.syncope.core.persistence.beans.AbstractDerAttr;
import org.apache.syncope.core.persistence.beans.AbstractDerSchema;

@Entity
public class UDerAttr extends AbstractDerAttr implements PersistenceCapable {

    private static final long serialVersionUID = 4723044452807292060L;

    // the underlying schema (fetched eagerly)
    @ManyToOne(fetch = FetchType.EAGER)
    private UDerSchema derSchema;

    // the user in which the object is contained
    @ManyToOne
    private SyncopeUser owner;

    /**
     * The cast to T is unchecked, so a caller expecting a type unrelated to SyncopeUser gets a
     * ClassCastException at its own assignment, not here.
     */
    @Override
    public <T extends AbstractAttributable> T getOwner() {
        return (T) pcGetowner(this);
    }

    @Override
    public <T extends AbstractAttributable> void setOwner(final T owner) {
        // Only SyncopeUser owners are accepted, matching the declared type of the owner field.
        if (!(owner instanceof SyncopeUser)) {
            throw new ClassCastException("expected type SyncopeUser, found: "
                    + owner.getClass().getName());
        }

        // Goes through pcSetowner so a managed instance reports the change to its StateManager
        // instead of writing the field behind its back.
        pcSetowner(this, (SyncopeUser) owner);
    }

    @Override
    public <T extends AbstractDerSchema> T getSchema() {
        return (T) pcGetderSchema(this);
    }

    /**
     * Set the derived schema for this derived attribute.
     *
     * @param schema derived schema
     */
    public void setSchema(final UDerSchema schema) {
        pcSetderSchema(this, schema);
    }

    /**
     * Count of managed fields declared by AbstractDerAttr and its ancestors; local field indexes
     * start here.
     */
    private static int pcInheritedFieldCount = AbstractDerAttr.pcGetManagedFieldCount();
    /**
     * Array order fixes each local field's index, so names, types and flags must stay aligned with
     * each other and with the switch cases below.
     */
    private static String[] pcFieldNames = new String[]{"derSchema", "owner"};

    /**
     * Each Class is looked up once through classForName and cached in a static field for later
     * reuse.
     */
    private static Class[] pcFieldTypes = new Class[]{
            (UDerAttr.uDerSchemaClass != null)
            ? UDerAttr.uDerSchemaClass : (UDerAttr.uDerSchemaClass = UDerAttr.classForName(
                    "org.apache.syncope.core.persistence.beans.user.UDerSchema")), (UDerAttr.syncopeUserClass
                    != null) ? UDerAttr.syncopeUserClass
            : (UDerAttr.syncopeUserClass = UDerAttr.classForName(
                    "org.apache.syncope.core.persistence.beans.user.SyncopeUser"))};

    /**
     * One flag byte per managed field, in the same order as pcFieldNames.
     */
    private static byte[] pcFieldFlags = new byte[]{26, 26};

    private static Class pcPCSuperclass = (UDerAttr.abstractDerAttrClass != null)
            ? UDerAttr.abstractDerAttrClass : (UDerAttr.abstractDerAttrClass = UDerAttr.classForName(
                    "org.apache.syncope.core.persistence.beans.AbstractDerAttr"));

    /**
     * Lazily filled Class caches, set by the conditional expressions that reference them.
     */
    static Class abstractDerAttrClass;

    static Class uDerSchemaClass;

    static Class syncopeUserClass;

    /**
     * Filled on first use, either during registration in the static block or by
     * pcGetIDOwningClass.
     */
    static Class uDerAttrClass;

    static {
        //Register this class with OpenJPA
        PCRegistry.register(
                (UDerAttr.uDerAttrClass != null)
                ? UDerAttr.uDerAttrClass : (UDerAttr.uDerAttrClass = UDerAttr.classForName(
                        "org.apache.syncope.core.persistence.beans.user.UDerAttr")),
                UDerAttr.pcFieldNames, UDerAttr.pcFieldTypes, UDerAttr.pcFieldFlags, UDerAttr.pcPCSuperclass,
                "UDerAttr", new UDerAttr());
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Wraps the checked ClassNotFoundException in an Error so static initialisers can call this
     * without a throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Clears inherited fields first, then nulls both local references.
     */
    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        this.derSchema = null;
        this.owner = null;
    }

    /**
     * Binds a new instance to sm, optionally clearing every managed field, then fills its key
     * fields from oid.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        UDerAttr result = new UDerAttr();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);

        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        UDerAttr result = new UDerAttr();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Two local fields plus all inherited ones; a subclass would use this total as its own
     * starting offset.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractDerAttr.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        // With 3 inherited fields, index 4 gives i = 1 and replaces owner. Index 1 gives i = -2
        // and is handled by the superclass, while index 5 gives i = 2 and throws
        // IllegalArgumentException.
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                // The StateManager supplies the new value; the cast fails if it hands back another
                // type.
                this.derSchema = ((UDerSchema) this.pcStateManager.replaceObjectField(this, fieldIndex));
                return;
            case 1:
                this.owner = ((SyncopeUser) this.pcStateManager.replaceObjectField(this, fieldIndex));
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) {
            pcReplaceField(fieldNumbers[i]);
        }
    }

    /**
     * Hands the raw field value to the StateManager without calling accessingField, so no load is
     * triggered.
     */
    @Override
    public void pcProvideField(int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.derSchema);
                return;
            case 1:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.owner);
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) {
            pcProvideField(fieldNumbers[i]);
        }
    }

    /**
     * Copies raw references from obj with no StateManager notification; pcCopyFields performs the
     * checks.
     */
    protected void pcCopyField(UDerAttr obj, int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(obj, fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                this.derSchema = obj.derSchema;
                return;
            case 1:
                this.owner = obj.owner;
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object fromObject, int[] fieldNumbers) {
        UDerAttr obj = (UDerAttr) fromObject;
        // The identity check runs first, so two instances with no StateManager pass it and then
        // throw IllegalStateException. Instances with different managers throw
        // IllegalArgumentException.
        if (obj.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldNumbers.length; i++) {
            pcCopyField(obj, fieldNumbers[i]);
        }
    }

    /**
     * Names UDerAttr itself as the class whose identity type is used for this entity.
     */
    @Override
    public Class pcGetIDOwningClass() {
        return (UDerAttr.uDerAttrClass != null)
                ? UDerAttr.uDerAttrClass : (UDerAttr.uDerAttrClass = UDerAttr.classForName(
                        "org.apache.syncope.core.persistence.beans.user.UDerAttr"));
    }

    /**
     * Without a StateManager the field is returned as is. Otherwise accessingField is called first
     * so the StateManager can make the field available before it is read.
     */
    private static final UDerSchema pcGetderSchema(UDerAttr inst) {
        if (inst.pcStateManager == null) {
            return inst.derSchema;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.derSchema;
    }

    /**
     * When managed, the old and new values go to the StateManager and the field is not written
     * here.
     */
    private static final void pcSetderSchema(UDerAttr inst, UDerSchema val) {
        if (inst.pcStateManager == null) {
            inst.derSchema = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.derSchema, val, 0);
    }

    /**
     * Same pattern as pcGetderSchema, with index pcInheritedFieldCount + 1.
     */
    private static final SyncopeUser pcGetowner(UDerAttr inst) {
        if (inst.pcStateManager == null) {
            return inst.owner;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.owner;
    }

    /**
     * Same pattern as pcSetderSchema, with index pcInheritedFieldCount + 1.
     */
    private static final void pcSetowner(UDerAttr inst, SyncopeUser val) {
        if (inst.pcStateManager == null) {
            inst.owner = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.owner, val, 0);
    }

    /**
     * pcSerializing is read before the default write; if it returned true, the detached state is
     * reset to null afterwards.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        boolean serial = pcSerializing();
        out.defaultWriteObject();
        if (serial) {
            pcSetDetachedState(null);
        }
    }

    /**
     * The detached state is set to DESERIALIZED before defaultReadObject restores the fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
