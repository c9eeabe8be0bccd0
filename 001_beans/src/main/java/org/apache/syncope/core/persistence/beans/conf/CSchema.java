/*
 * Makes the configuration schema entity manageable by OpenJPA through the PersistenceCapable
 * field-access contract, while it declares no persistent fields of its own. A static initializer
 * registers the class, its empty field metadata and a prototype instance with PCRegistry. Every
 * field-indexed call (replace, provide, copy) then passes indices below the inherited count to
 * AbstractNormalSchema and rejects the rest. Java serialization hooks set the detached state when
 * an instance is written or read.
 */
package org.apache.syncope.core.persistence.beans.conf;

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
public class CSchema extends AbstractNormalSchema implements PersistenceCapable {

    private static final long serialVersionUID = 3363019039331594433L;

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Number of managed fields in AbstractNormalSchema. Absolute field indices below this value
     * belong to the superclass, and because this class adds none, every index from this value
     * upward is invalid here.
     */
    private static final int pcInheritedFieldCount;

    private static final String[] pcFieldNames;

    private static final Class[] pcFieldTypes;

    private static final byte[] pcFieldFlags;

    private static final Class pcPCSuperclass;

    /**
     * Lazily filled caches of Class objects, shared by the static initializer and
     * pcGetIDOwningClass, so each name is looked up at most once after being set.
     */
    static Class abstractNormalSchemaClass;

    static Class cSchemaClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lookup can sit
     * inside static initializers and conditional expressions.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // The inherited count is read before registration because the index arithmetic in every
        // field method relies on it. The three arrays are empty because this class has no own
        // fields.
        pcInheritedFieldCount = AbstractNormalSchema.pcGetManagedFieldCount();
        pcFieldNames = new String[0];
        pcFieldTypes = new Class[0];
        pcFieldFlags = new byte[0];
        pcPCSuperclass = abstractNormalSchemaClass != null ? abstractNormalSchemaClass
                : (abstractNormalSchemaClass = classForName(
                        "org.apache.syncope.core.persistence.beans.AbstractNormalSchema"));
        // Registers the class under the alias CSchema with a prototype instance, which is
        // constructed while the class is still initializing.
        PCRegistry.register(cSchemaClass != null ? cSchemaClass
                : (cSchemaClass = classForName(
                        "org.apache.syncope.core.persistence.beans.conf.CSchema")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "CSchema", new CSchema());
    }

    protected void pcClearFields() {
        super.pcClearFields();
    }

    /**
     * Clearing resets the inherited fields through the superclass. The state manager is attached
     * before the key fields are copied from the object id.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object obj, boolean clear) {
        CSchema cschema = new CSchema();
        if (clear) {
            cschema.pcClearFields();
        }
        cschema.pcStateManager = sm;
        cschema.pcCopyKeyFieldsFromObjectId(obj);
        return cschema;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        CSchema cschema = new CSchema();
        if (clear) {
            cschema.pcClearFields();
        }
        cschema.pcStateManager = sm;
        return cschema;
    }

    protected static int pcGetManagedFieldCount() {
        return 0 + AbstractNormalSchema.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int i) {
        // Example: with an inherited count of 5, index 3 gives j = -2 and goes to the superclass,
        // while index 5 gives j = 0 and throws because no own field exists.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcReplaceField(i);
            return;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcProvideField(i);
            return;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    protected void pcCopyField(CSchema cschema, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(cschema, i);
            return;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one state manager, and it must not be null. A mismatch fails with
     * IllegalArgumentException before the null check, so two unmanaged instances end with
     * IllegalStateException instead.
     */
    public void pcCopyFields(Object obj, int[] indices) {
        CSchema cschema = (CSchema) obj;
        if (cschema.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(cschema, indices[i]);
        }

    }

    public Class pcGetIDOwningClass() {
        return cSchemaClass != null ? cSchemaClass
                : (cSchemaClass = classForName(
                        "org.apache.syncope.core.persistence.beans.conf.CSchema"));
    }

    /**
     * pcSerializing is read before the default write, so its answer reflects the state on entry.
     * When it is true, the detached state is reset to null after the fields are written.
     */
    private void writeObject(ObjectOutputStream objectoutputstream)
            throws IOException {
        boolean serializing = pcSerializing();
        objectoutputstream.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream objectinputstream)
            throws IOException, ClassNotFoundException {
        // The detached state is set to DESERIALIZED before the fields are read back, so the object
        // is already flagged while it is being restored.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        objectinputstream.defaultReadObject();
    }
}
