/*
 * Maps the derived schema referenced by user derived attributes as a JPA entity and implements
 * OpenJPA's PersistenceCapable contract. It declares no managed fields of its own, so every valid
 * field index lies below pcInheritedFieldCount. The replace, provide and copy methods forward
 * those indexes to AbstractDerSchema and reject any higher index. A static block registers the
 * class with PCRegistry using empty field arrays.
 */
package org.apache.syncope.core.persistence.beans.user;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractDerSchema;

@Entity
public class UDerSchema extends AbstractDerSchema implements PersistenceCapable {

    private static final long serialVersionUID = 6244467775394201229L;

    /**
     * Offset where local fields would begin; since there are none, any index at or above it is
     * invalid.
     */
    private static int pcInheritedFieldCount = AbstractDerSchema.pcGetManagedFieldCount();
    /**
     * Empty because this class adds no managed fields; the three arrays must stay the same length.
     */
    private static String[] pcFieldNames = new String[0];
    private static Class[] pcFieldTypes = new Class[0];

    private static byte[] pcFieldFlags = new byte[0];

    /**
     * Resolved once through classForName and cached in abstractDerSchemaClass.
     */
    private static Class pcPCSuperclass = (UDerSchema.abstractDerSchemaClass != null)
            ? UDerSchema.abstractDerSchemaClass : (UDerSchema.abstractDerSchemaClass = UDerSchema.classForName(
                    "org.apache.syncope.core.persistence.beans.AbstractDerSchema"));

    static Class abstractDerSchemaClass;

    /**
     * Filled on first use by the static registration or pcGetIDOwningClass.
     */
    static Class uDerSchemaClass;

    static {
        //Register this class with OpenJPA
        PCRegistry.register(
                (UDerSchema.uDerSchemaClass != null)
                ? UDerSchema.uDerSchemaClass : (UDerSchema.uDerSchemaClass = UDerSchema.classForName(
                        "org.apache.syncope.core.persistence.beans.user.UDerSchema")),
                UDerSchema.pcFieldNames, UDerSchema.pcFieldTypes, UDerSchema.pcFieldFlags, UDerSchema.pcPCSuperclass,
                "UDerSchema", new UDerSchema());
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Wraps ClassNotFoundException in an Error so static initialisers need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Only inherited fields exist, so clearing is left entirely to the superclass.
     */
    @Override
    protected void pcClearFields() {
        super.pcClearFields();
    }

    /**
     * Binds a new instance to sm, optionally clearing fields first, then copies key fields from
     * oid.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        UDerSchema result = new UDerSchema();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);

        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        UDerSchema result = new UDerSchema();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Adds zero local fields, so this equals the inherited count.
     */
    protected static int pcGetManagedFieldCount() {
        return 0 + AbstractDerSchema.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        // With 5 inherited fields, index 4 gives i = -1 and goes to the superclass, while index 5
        // gives i = 0 and throws IllegalArgumentException.
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(fieldIndex);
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

    @Override
    public void pcProvideField(int fieldIndex) {
        // Same range rule as pcReplaceField: only inherited indexes are valid.
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(fieldIndex);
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
     * Only inherited fields can be copied; anything else throws.
     */
    protected void pcCopyField(UDerSchema obj, int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(obj, fieldIndex);
            return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object fromObject, int[] fieldNumbers) {
        UDerSchema obj = (UDerSchema) fromObject;
        // Two instances that both lack a StateManager pass this check but fail the next one with
        // IllegalStateException.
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
     * Names UDerSchema itself as the class owning this entity's identity type.
     */
    @Override
    public Class pcGetIDOwningClass() {
        return (UDerSchema.uDerSchemaClass != null)
                ? UDerSchema.uDerSchemaClass : (UDerSchema.uDerSchemaClass = UDerSchema.classForName(
                        "org.apache.syncope.core.persistence.beans.user.UDerSchema"));
    }

    /**
     * Resets the detached state to null after writing if pcSerializing returned true beforehand.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        boolean serial = pcSerializing();
        out.defaultWriteObject();
        if (serial) {
            pcSetDetachedState(null);
        }
    }

    /**
     * Marks the instance DESERIALIZED before its fields are read back.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
