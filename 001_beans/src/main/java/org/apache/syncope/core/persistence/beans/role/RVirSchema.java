/*
 * Makes the role virtual schema entity usable by OpenJPA through the PersistenceCapable contract,
 * while it adds no persistent fields of its own. A static block registers the class with
 * PCRegistry, passing empty name, type and flag arrays and AbstractVirSchema as its persistent
 * superclass. Field indexes count across the whole hierarchy. Replace, provide and copy calls with
 * an index below the inherited count go to AbstractVirSchema, and any higher index is rejected.
 * Custom serialization hooks set the detached state around default Java serialization.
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
import org.apache.syncope.core.persistence.beans.AbstractVirSchema;

@Entity
@Cacheable
public class RVirSchema extends AbstractVirSchema implements PersistenceCapable {

    private static final long serialVersionUID = -8799489777077514655L;

    /**
     * Class objects cached on first use. classForName fills each one the first time a lookup needs
     * it, and later lookups reuse it.
     */
    static Class abstractVirSchemaClass;
    static Class rVirSchemaClass;

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    protected void pcClearFields()
    {
        super.pcClearFields();
    }

    /**
     * Builds a fresh instance bound to the given state manager. If clear is set, inherited fields
     * are reset first. The key values are then copied in from the object id.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
        boolean clear) {
        RVirSchema result = new RVirSchema();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        RVirSchema result = new RVirSchema();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Number of managed fields declared above this class. It is the offset that separates
     * inherited indexes from this class's own. Computing it initialises AbstractVirSchema first.
     */
    private static int pcInheritedFieldCount = AbstractVirSchema.pcGetManagedFieldCount();

    protected static int pcGetManagedFieldCount()
    {
        // Adds zero because this class declares no managed fields, so the total equals the
        // inherited count.
        return 0 + AbstractVirSchema.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int index) {
        int field = index - pcInheritedFieldCount;
        // Example: with an inherited count of 4, index 3 gives -1 and goes to the superclass.
        // Index 4 gives 0 and is rejected, since this class has no field of its own to match it.
        if (field >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcReplaceField(index);
    }

    public void pcReplaceFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcReplaceField(indexes[i]);
        }
    }

    public void pcProvideField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcProvideField(index);
    }

    public void pcProvideFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcProvideField(indexes[i]);
        }
    }

    protected void pcCopyField(RVirSchema from, int field)
    {
        int index = field - pcInheritedFieldCount;
        if (index >= 0) {
            throw new IllegalArgumentException();
        }
        super.pcCopyField(from, field);
    }

    public void pcCopyFields(Object fromObj, int[] fields) {
        RVirSchema o = (RVirSchema) fromObj;
        // Both instances must share the same state manager. When neither has one, this test passes
        // and the null test below throws IllegalStateException.
        if (o.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(o, fields[i]);
        }
    }

    public Class pcGetIDOwningClass() {
        // Looks up the class once and caches it in rVirSchemaClass for later calls.
        return rVirSchemaClass != null ? rVirSchemaClass : (rVirSchemaClass = classForName("org.apache.syncope.core.persistence.beans.role.RVirSchema"));
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Read before the default write, so the detached state is cleared afterwards only when
        // pcSerializing reported true.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing)
            pcSetDetachedState(null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Marks the instance as deserialized before its fields are read back.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }

    /**
     * Static fields initialise in source order, so this superclass reference and the empty
     * metadata arrays exist before the registration block below uses them.
     */
    private static Class pcPCSuperclass = abstractVirSchemaClass != null ? abstractVirSchemaClass : (abstractVirSchemaClass = classForName("org.apache.syncope.core.persistence.beans.AbstractVirSchema"));
    private static String[] pcFieldNames = new String[] {};
    private static Class[] pcFieldTypes = new Class[] {};
    private static byte[] pcFieldFlags = new byte[] {};

    static {
        // Registers the class, its empty field metadata, its persistent superclass, the alias
        // RVirSchema and a prototype instance with PCRegistry.
        PCRegistry.register(rVirSchemaClass != null ? rVirSchemaClass : (rVirSchemaClass = classForName("org.apache.syncope.core.persistence.beans.role.RVirSchema")),
            pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RVirSchema", new RVirSchema());
    } 

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Rethrows as an unchecked error, so the lookup can run inside static field
            // initialisers, where checked exceptions cannot be thrown.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
