/*
 * Persists a role-side derived schema as a JPA entity that declares no fields of its own beyond
 * AbstractDerSchema, so its PersistenceCapable methods either forward to the superclass or reject
 * the index. Any field index below pcInheritedFieldCount is passed to the superclass. Any index at
 * or above it throws IllegalArgumentException, because this class manages zero fields. The static
 * initializer registers empty field arrays with PCRegistry, and pcGetIDOwningClass reports this
 * class as the identity owner.
 */
package org.apache.syncope.core.persistence.beans.role;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractDerSchema;

@Entity
public class RDerSchema extends AbstractDerSchema implements PersistenceCapable {

    private static final long serialVersionUID = -6868889736207576372L;

        public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns a missing class into NoClassDefFoundError so static initializers need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * No local fields exist, so only the superclass fields are reset.
     */
    protected void pcClearFields() {
        super.pcClearFields();
    }

    /**
     * Creates an instance bound to sm, optionally cleared, with key fields copied from the object
     * id obj.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object obj, boolean clear) {
        RDerSchema result = new RDerSchema();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(obj);
        return result;
    }

    /**
     * Same as above, but key fields are left untouched.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        RDerSchema result = new RDerSchema();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Adds zero to the superclass count, so subclasses get the same offset as AbstractDerSchema.
     */
    protected static int pcGetManagedFieldCount() {
        return 0 + AbstractDerSchema.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }

        // Reached for any index at or past the inherited count, since no local field exists.
        throw new IllegalArgumentException();
    }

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

        // Same rule as pcReplaceField: only inherited indexes are valid.
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Inherited indexes go to the superclass; anything else has no local field to copy.
     */
    protected void pcCopyField(RDerSchema obj, int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(obj, fieldIndex);
            return;
        }
        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object obj, int[] fieldIndices) {
        RDerSchema temp = (RDerSchema) obj;
        // Source and target must share one non-null state manager before any field is copied.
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


    /**
     * Returns RDerSchema as the identity-owning class, loading and caching its Class object on the
     * first call.
     */
    public Class pcGetIDOwningClass() {
        return rDerSchemaClass != null ? rDerSchemaClass : (rDerSchemaClass = RDerSchema
                .loadClass("org.apache.syncope.core.persistence.beans.role.RDerSchema"));
    }

    static Class abstractDerSchemaClass;
    static Class rDerSchemaClass;

    /**
     * Offset of this class's first field in the absolute index space, fixed at class load.
     */
    private static int pcInheritedFieldCount = AbstractDerSchema.pcGetManagedFieldCount();
    private final static String[] pcFieldNames;
    private final static Class[] pcFieldTypes;
    private final static byte[] pcFieldFlags;
    private final static Class pcPCSuperclass = abstractDerSchemaClass != null
            ? abstractDerSchemaClass
            : (abstractDerSchemaClass = RDerSchema
            .loadClass("org.apache.syncope.core.persistence.beans.AbstractDerSchema"));

    static {
        // Empty arrays, because no fields are declared here.
        pcFieldNames = new String[0];
        pcFieldTypes = new Class[0];
        pcFieldFlags = new byte[0];

        // Registers the class even with no fields of its own, passing pcPCSuperclass so the
        // runtime can link it to AbstractDerSchema.
        PCRegistry.register(
                rDerSchemaClass != null ? rDerSchemaClass : (rDerSchemaClass = RDerSchema
                        .loadClass("org.apache.syncope.core.persistence.beans.role.RDerSchema")),
                pcFieldNames,
                pcFieldTypes,
                pcFieldFlags,
                pcPCSuperclass,
                "RDerSchema",
                new RDerSchema());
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
