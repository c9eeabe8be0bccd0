/*
 * Persists the link between a SyncopeRole owner and an RDerSchema as a JPA entity, and implements
 * OpenJPA's PersistenceCapable so a StateManager can track its two fields. Public getters and
 * setters go through static pcGet/pcSet helpers. These read or write the field directly when no
 * StateManager is attached, and otherwise notify the manager so it can load the value or record
 * the change. The manager addresses fields by absolute index: indexes below pcInheritedFieldCount
 * belong to AbstractAttrTemplate, offset 0 is owner and offset 1 is schema.
 */
package org.apache.syncope.core.persistence.beans.role;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractAttrTemplate;

@Entity
public class RDerAttrTemplate extends AbstractAttrTemplate<RDerSchema>
        implements PersistenceCapable {

    private static final long serialVersionUID = -3424574558427502145L;

    /**
     * Role this template belongs to; managed field at relative index 0.
     */
    @ManyToOne
    private SyncopeRole owner;

    /**
     * Schema the template refers to, joined through the schema_name column; managed field at
     * relative index 1.
     */
    @ManyToOne
    @JoinColumn(name = "schema_name")
    private RDerSchema schema;

    /**
     * @see AbstractAttrTemplate#getSchema()
     */
    public RDerSchema getSchema() {
        return pcGetschema(this);
    }

    /**
     * @see AbstractAttrTemplate#setSchema
     */
    public void setSchema(final RDerSchema schema) {
        pcSetschema(this, schema);
    }

    /**
     * @return owner of this RDerAttrTemplate
     */
    public SyncopeRole getOwner() {
        return pcGetowner(this);
    }

    /**
     * Set owner of this RDerAttrTemplate
     * @param owner owner of this RDerAttrTemplate
     */
    public void setOwner(final SyncopeRole owner) {
        pcSetowner(this, owner);
    }

        public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so static initializers
     * can call it without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets the superclass fields first, then this class's two references.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        owner = null;
        schema = null;
    }

    /**
     * Builds a fresh instance bound to sm; when clear is true all managed fields are nulled before
     * the key fields are filled from the object id obj.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object obj, boolean clear) {
        RDerAttrTemplate result = new RDerAttrTemplate();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(obj);
        return result;
    }

    /**
     * Same as the overload above, but key fields are left untouched.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        RDerAttrTemplate result = new RDerAttrTemplate();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Adds this class's own field count, 2, to the superclass count; this must match the length of
     * pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractAttrTemplate.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int fieldIndex) {
        // Converts the absolute index to one relative to this class; for example, if the
        // superclass manages 3 fields, index 4 gives i = 1 and replaces schema.
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }

        switch (i) {
            case 0:
                // The state manager supplies the value to store.
                this.owner = (SyncopeRole) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 1:
                this.schema = (RDerSchema) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
        }
        // Indexes past this class's last field are rejected.
        throw new IllegalArgumentException();
    }

    /**
     * Applies pcReplaceField to each index in array order; an invalid index throws partway,
     * leaving earlier fields already replaced.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    public void pcProvideField(int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }

        switch (i) {
            case 0:
                // Hands the current value to the state manager instead of returning it.
                pcStateManager.providedObjectField(this, fieldIndex, this.owner);
                return;
            case 1:
                pcStateManager.providedObjectField(this, fieldIndex, this.schema);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies one field from obj using the same index scheme as pcReplaceField, assigning fields
     * directly with no state manager notification.
     */
    protected void pcCopyField(RDerAttrTemplate obj, int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(obj, fieldIndex);
            return;
        }

        switch (i) {
            case 0:
                this.owner = obj.owner;
                return;
            case 1:
                this.schema = obj.schema;
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object obj, int[] fieldIndices) {
        RDerAttrTemplate temp = (RDerAttrTemplate) obj;
        // Both instances must share one state manager, and it must be non-null; otherwise copying
        // is refused before any field changes.
        if (temp.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(temp, fieldIndices[i]);
        }
    }

    static Class abstractAttrTemplateClass;
    static Class syncopeRoleClass;
    static Class rDerSchemaClass;
    static Class rDerAttrTemplateClass;

    /**
     * Offset of this class's first field in the absolute index space, computed once at class load
     * from the superclass count.
     */
    private static int pcInheritedFieldCount = AbstractAttrTemplate.pcGetManagedFieldCount();
    private final static String[] pcFieldNames;
    private final static Class[] pcFieldTypes;
    private final static byte[] pcFieldFlags;
    /**
     * Cached lazily: the class is loaded by name only while the static field is still null.
     */
    private final static Class pcPCSuperclass = abstractAttrTemplateClass != null
            ? abstractAttrTemplateClass
            : (abstractAttrTemplateClass = RDerAttrTemplate
            .loadClass("org.apache.syncope.core.persistence.beans.AbstractAttrTemplate"));

    static {
        // Array positions match the relative indexes used in the switch statements.
        pcFieldNames = new String[2];
        pcFieldTypes = new Class[2];
        pcFieldFlags = new byte[2];
        pcFieldNames[0] = "owner";
        pcFieldNames[1] = "schema";
        pcFieldTypes[0] = syncopeRoleClass != null
                ? syncopeRoleClass
                : (syncopeRoleClass = RDerAttrTemplate.loadClass("org.apache.syncope.core.persistence.beans.role.SyncopeRole"));
        pcFieldTypes[1] = rDerSchemaClass != null
                ? rDerSchemaClass
                : (rDerSchemaClass = RDerAttrTemplate.loadClass("org.apache.syncope.core.persistence.beans.role.RDerSchema"));
        pcFieldFlags[0] = 26;
        pcFieldFlags[1] = 26;
        // Registers this class together with a prototype instance, so the runtime can create new
        // instances through pcNewInstance.
        PCRegistry.register(
                rDerAttrTemplateClass != null ? rDerAttrTemplateClass : (rDerAttrTemplateClass = RDerAttrTemplate
                .loadClass("org.apache.syncope.core.persistence.beans.role.RDerAttrTemplate")),
                pcFieldNames,
                pcFieldTypes,
                pcFieldFlags,
                pcPCSuperclass,
                "RDerAttrTemplate",
                new RDerAttrTemplate());
    }

    /**
     * Without a state manager the field is read directly; otherwise accessingField is called first
     * so the manager can load the value before it is returned.
     */
    private static final SyncopeRole pcGetowner(RDerAttrTemplate inst) {
        if (inst.pcStateManager == null) {
            return inst.owner;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.owner;
    }

    /**
     * With a state manager, the write is delegated to settingObjectField with the old and new
     * values, and the field is not assigned here.
     */
    private static final void pcSetowner(RDerAttrTemplate inst, SyncopeRole val) {
        if (inst.pcStateManager == null) {
            inst.owner = val;
        } else {
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.owner, val, 0);
        }
    }

    private static final RDerSchema pcGetschema(RDerAttrTemplate inst) {
        if (inst.pcStateManager == null) {
            return inst.schema;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.schema;
    }

    private static final void pcSetschema(RDerAttrTemplate inst, RDerSchema val) {
        if (inst.pcStateManager == null) {
            inst.schema = val;
        } else {
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.schema, val, 0);
        }
    }

    /**
     * pcSerializing is checked before writing; if it returns true, the detached state is cleared
     * after the default write.
     */
    private void writeObject(ObjectOutputStream stream)
            throws IOException {
        boolean serializing = this.pcSerializing();
        stream.defaultWriteObject();
        if (serializing) {
            this.pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Marks the instance as deserialized before its fields are read back.
        this.pcSetDetachedState(DESERIALIZED);
        stream.defaultReadObject();
    }
}
