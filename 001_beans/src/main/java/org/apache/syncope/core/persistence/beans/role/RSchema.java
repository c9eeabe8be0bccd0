/*
 * Declares the role-side normal schema entity, which adds no persistent fields of its own and
 * passes every field-level call from the OpenJPA state manager up to AbstractNormalSchema.
 * pcInheritedFieldCount, taken from the superclass count when the class is initialized, is the
 * boundary every index check uses. Indices below it belong to the superclass, and any index at or
 * above it is rejected. The static initializer registers the class with PCRegistry under the alias
 * "RSchema", and the serialization hooks adjust detached state around default Java stream
 * handling.
 */
package org.apache.syncope.core.persistence.beans.role;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Cacheable;
import javax.persistence.Entity;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;

@Entity
@Cacheable
public class RSchema extends AbstractNormalSchema
        implements PersistenceCapable {

    private static final long serialVersionUID = -7417234690221851342L;

    protected void pcClearFields() {
        super.pcClearFields();
    }

    /**
     * Builds a new instance instead of changing this one, optionally clears it, attaches the given
     * state manager and then copies key fields from oid. No state of the receiving instance is
     * read.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
        RSchema instance = new RSchema();
        if (clearFields) {
            instance.pcClearFields();
        }

        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(oid);
        return instance;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        RSchema instance = new RSchema();
        if (clearFields) {
            instance.pcClearFields();
        }

        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Own count is zero, so the total equals the superclass count; a subclass would take this
     * value as its inherited count.
     */
    protected static int pcGetManagedFieldCount() {
        return 0 + AbstractNormalSchema.pcGetManagedFieldCount();
    }

    /**
     * Example: if the superclass manages N fields, index N-1 gives relativeIndex -1 and is
     * delegated, while index N gives 0 and throws, because this class owns no slot.
     */
    public void pcReplaceField(int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(index);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; ++i) {
            this.pcReplaceField(indices[i]);
        }
    }

    public void pcProvideField(int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(index);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; ++i) {
            this.pcProvideField(indices[i]);
        }
    }

    protected void pcCopyField(RSchema source, int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(source, index);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both objects must share one state manager. Differing managers throw
     * IllegalArgumentException, and when both are null the first test passes and
     * IllegalStateException follows. An argument that is not an RSchema fails the cast with
     * ClassCastException.
     */
    public void pcCopyFields(Object other, int[] indices) {
        RSchema source = (RSchema) other;
        if (source.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        } else if (this.pcStateManager == null) {
            throw new IllegalStateException();
        } else {
            for (int i = 0; i < indices.length; ++i) {
                this.pcCopyField(source, indices[i]);
            }

        }
    }

    public Class pcGetIDOwningClass() {
        return rSchemaClass != null ? rSchemaClass : (rSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.role.RSchema"));
    }

    /**
     * The serializing flag is read before the default write, and detached state is reset to null
     * only afterwards and only when that flag was true.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean serializing = this.pcSerializing();
        stream.defaultWriteObject();
        if (serializing) {
            this.pcSetDetachedState(null);
        }

    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so the lookup can
     * sit in field initializers and the static block, which cannot throw checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static int pcInheritedFieldCount = AbstractNormalSchema.pcGetManagedFieldCount();
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    static Class abstractNormalSchemaClass;
    static Class rSchemaClass;

    // Registers this class's persistent field metadata with OpenJPA.
    static {
        // Empty name, type and flag arrays register a class with no persistent fields of its own;
        // the last argument is a fresh instance that the registry keeps as a prototype.
        pcPCSuperclass = abstractNormalSchemaClass != null ? abstractNormalSchemaClass : (abstractNormalSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.AbstractNormalSchema"));
        pcFieldNames = new String[0];
        pcFieldTypes = new Class[0];
        pcFieldFlags = new byte[0];
        PCRegistry.register(rSchemaClass != null ? rSchemaClass : (rSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.role.RSchema")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RSchema", new RSchema());
    }
}
