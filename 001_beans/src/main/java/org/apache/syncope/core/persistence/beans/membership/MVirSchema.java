/*
 * Persists the virtual schema used by membership attributes as a cacheable JPA entity that adds no
 * persistent fields to AbstractVirSchema. Its PersistenceCapable methods therefore forward every
 * field index below the inherited count to the superclass and reject any other index with
 * IllegalArgumentException. The static initializer registers empty field metadata with PCRegistry,
 * naming AbstractVirSchema as the persistent superclass.
 */
package org.apache.syncope.core.persistence.beans.membership;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Cacheable;
import javax.persistence.Entity;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractVirSchema;

/**
 * Virtual schema for membership.
 */
@Entity
@Cacheable
public class MVirSchema extends AbstractVirSchema implements PersistenceCapable {

    /**
     * Id.
     */
    private static final long serialVersionUID = 1563166228898033559L;

    // CHECKSTYLE-OFF OVisibility, DeclaredVariableType, FinalParameters
    // ---- Fields for use in generated methods ----
    private static int pcInheritedFieldCount = AbstractVirSchema.pcGetManagedFieldCount();
    /**
     * Empty because this class manages no fields of its own; adding one would also need cases in
     * the replace, provide and copy methods below, which now reject every relative index.
     */
    private static String[] pcFieldNames = new String[]{};
    private static Class[] pcFieldTypes = new Class[]{};
    private static byte[] pcFieldFlags = new byte[]{};
    /**
     * Looked up once through loadClass and cached; a missing class becomes NoClassDefFoundError
     * and fails class initialization.
     */
    private static Class pcPCSuperclass = MVirSchema.abstractVirSchemaClass != null ? MVirSchema.abstractVirSchemaClass : (MVirSchema.abstractVirSchemaClass = loadClass(
            "org.apache.syncope.core.persistence.beans.AbstractVirSchema"));

    static {
        // Must stay after the static fields above, since static initialization runs in textual
        // order and these arrays would otherwise still be null.
        PCRegistry.register(
                MVirSchema.mVirSchemaClass != null ? MVirSchema.mVirSchemaClass : (MVirSchema.mVirSchemaClass = loadClass(
                "org.apache.syncope.core.persistence.beans.membership.MVirSchema")),
                pcFieldNames,
                pcFieldTypes,
                pcFieldFlags,
                pcPCSuperclass,
                "MVirSchema",
                new MVirSchema());
    }

    // CHECKSTYLE-ON OVisibility, DeclaredVariableType, FinalParameters
    /**
     * {@inheritDoc }
     */
    @Override
    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    // CHECKSTYLE-OFF OVisibility, DeclaredVariableType
    // ---- Utility methods for use in generated methods ----
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // CHECKSTYLE-ON OVisibility, DeclaredVariableType
    // ---- Persistence-by-reachability methods ----
    @Override
    protected void pcClearFields() {
        // Only inherited fields exist, so clearing is left entirely to the superclass.
        super.pcClearFields();
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        MVirSchema result = new MVirSchema();
        // Clearing happens before the state manager is attached; key values then come from the
        // object id through the inherited pcCopyKeyFieldsFromObjectId.
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        // Same as the overload above but without an object id, so no key values are copied.
        MVirSchema result = new MVirSchema();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Adds nothing, so the total equals the superclass count.
        return 0 + AbstractVirSchema.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        // Example: with 4 inherited fields, indices 0 to 3 go to the superclass and 4 or more
        // throw IllegalArgumentException.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    @Override
    public void pcProvideField(int fieldIndex) {
        // Same mapping as pcReplaceField; every valid index is provided by the superclass.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Only inherited fields can be copied; any index at or past the inherited count throws.
     */
    protected void pcCopyField(MVirSchema from, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(from, fieldIndex);
            return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object fromObject, int[] fieldIndices) {
        // A source of another class fails the cast; then both instances must share one non-null
        // state manager, so two detached instances are rejected with IllegalStateException.
        MVirSchema other = (MVirSchema) fromObject;
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(other, fieldIndices[i]);
        }
    }

    @Override
    public Class pcGetIDOwningClass() {
        // Lazily loads and caches this class through the field the static initializer also fills.
        return mVirSchemaClass != null ? mVirSchemaClass : (mVirSchemaClass = loadClass(
                "org.apache.syncope.core.persistence.beans.membership.MVirSchema"));
    }

    // CHECKSTYLE-ON OVisibility, DeclaredVariableType, FinalParameters
    // ---- Serialization methods ----
    private void writeObject(ObjectOutputStream s) throws IOException {
        // The stream keeps the detached state because it is cleared only after defaultWriteObject,
        // and only when pcSerializing returned true.
        boolean serializing = pcSerializing();
        s.defaultWriteObject();
        if (!serializing) {
            return;
        }
        pcSetDetachedState(null);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Flags the instance as deserialized before the default field read.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        s.defaultReadObject();
    }
    // CHECKSTYLE-ON OVisibility, DeclaredVariableType, FinalParameters
    // CHECKSTYLE-OFF OVisibility, DeclaredVariableType, FinalParameters
    // ---- Class fields ----
    static Class abstractVirSchemaClass;
    /**
     * No initializer, so the value cached during static initialization survives.
     */
    static Class mVirSchemaClass;
    // CHECKSTYLE-ON OVisibility, DeclaredVariableType, FinalParameters
}
