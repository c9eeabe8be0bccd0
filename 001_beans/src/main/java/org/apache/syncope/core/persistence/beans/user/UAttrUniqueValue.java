/*
 * Holds one stored value of a unique user attribute, linking the owning UAttr, a Long id and the
 * USchema it belongs to, and persisted as a JPA entity under OpenJPA's PersistenceCapable
 * contract. The public getters and setters go through static pcGet/pcSet helpers, which touch the
 * fields directly while no StateManager is attached and otherwise involve the manager. The manager
 * addresses fields by absolute index: the inherited field count plus the position in pcFieldNames
 * (attribute 0, id 1, schema 2). pcReplaceField, pcProvideField and pcCopyField dispatch on that
 * index and hand lower indexes to the superclass. When the class loads, the static block registers
 * the field metadata and a prototype instance with PCRegistry.
 */
package org.apache.syncope.core.persistence.beans.user;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.core.persistence.beans.AbstractAttr;
import org.apache.syncope.core.persistence.beans.AbstractAttrUniqueValue;
import org.apache.syncope.core.persistence.beans.AbstractAttrValue;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;

/**
 * Value associated to a unique user attribute.
 */
@Entity
public class UAttrUniqueValue extends AbstractAttrUniqueValue implements PersistenceCapable {

    private static final long serialVersionUID = -64080804563305387L;

    /**
     * Primary key; pcCopyKeyFieldsFromObjectId fills it from a LongId, and the no-argument
     * pcNewObjectIdInstance wraps it back into one.
     */
    @Id
    private Long id;

    /**
     * Required link to the owning user attribute; setAttribute stores only a UAttr.
     */
    @OneToOne(optional = false)
    private UAttr attribute;

    /**
     * Required link to the schema, kept in the schema_name column; setSchema stores only a
     * USchema.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "schema_name")
    private USchema schema;

    @Override
    public Long getId() {
        return pcGetid(this);
    }

    /**
     * The unchecked cast lets callers ask for any AbstractAttr subtype, so asking for a type other
     * than UAttr fails with a ClassCastException at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends AbstractAttr> T getAttribute() {
        return (T) pcGetattribute(this);
    }

    /**
     * Null fails the instanceof test, so it ends in a NullPointerException from
     * attribute.getClass() rather than the ClassCastException. Any other non-UAttr throws and
     * leaves the field unchanged.
     */
    @Override
    public <T extends AbstractAttr> void setAttribute(final T attribute) {
        if (attribute instanceof UAttr) {
            pcSetattribute(this, (UAttr) attribute);
        } else {
            throw new ClassCastException("expected type UAttr, found: " + attribute.getClass().getName());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends AbstractNormalSchema> T getSchema() {
        return (T) pcGetschema(this);
    }

    /**
     * Same check as setAttribute: only a USchema is stored, anything else throws, and null fails
     * with a NullPointerException while the message is built.
     */
    @Override
    public <T extends AbstractNormalSchema> void setSchema(final T schema) {
        if (schema instanceof USchema) {
            pcSetschema(this, (USchema) schema);
        } else {
            throw new ClassCastException("expected type USchema, found: " + schema.getClass().getName());
        }
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Resolves a class by name for the cached Class fields below, turning ClassNotFoundException
     * into NoClassDefFoundError so it can run inside static initializers, which cannot throw
     * checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Superclass fields are reset first, then this class's three managed fields are set to null.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.attribute = null;
        this.id = null;
        this.schema = null;
    }

    /**
     * Binds a fresh instance to the given manager and takes its id from oid, which must be a
     * LongId or the cast in pcCopyKeyFieldsFromObjectId throws ClassCastException.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid,
            boolean clearFields) {
        UAttrUniqueValue instance = new UAttrUniqueValue();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(oid);
        return instance;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        UAttrUniqueValue instance = new UAttrUniqueValue();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Adds this class's three fields to the superclass count, giving the number of absolute field
     * indexes a manager may use for this type.
     */
    protected static int pcGetManagedFieldCount() {
        return 3 + AbstractAttrValue.pcGetManagedFieldCount();
    }

    /**
     * Takes a new value for one field from the state manager and casts it to the field's type. For
     * example, with an inherited count of 4, index 5 gives relative index 1 and sets id, index 3
     * goes to the superclass, and index 7 throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.attribute = ((UAttr) this.pcStateManager.replaceObjectField(this, index));
                return;
            case 1:
                this.id = ((Long) this.pcStateManager.replaceObjectField(this, index));
                return;
            case 2:
                this.schema = ((USchema) this.pcStateManager.replaceObjectField(this, index));
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    /**
     * Mirror of pcReplaceField: hands the current value at the given absolute index to the state
     * manager, using the same index layout.
     */
    public void pcProvideField(int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.pcStateManager.providedObjectField(this, index, this.attribute);
                return;
            case 1:
                this.pcStateManager.providedObjectField(this, index, this.id);
                return;
            case 2:
                this.pcStateManager.providedObjectField(this, index, this.schema);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    /**
     * Copies one field straight from other without telling any manager; pcCopyFields does the
     * checks first.
     */
    protected void pcCopyField(UAttrUniqueValue other, int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(other, index);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.attribute = other.attribute;
                return;
            case 1:
                this.id = other.id;
                return;
            case 2:
                this.schema = other.schema;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both objects must share one manager, and it must not be null. If both are null, the first
     * check passes and the second throws IllegalStateException. Indexes are then copied in array
     * order.
     */
    public void pcCopyFields(Object source, int[] indices) {
        UAttrUniqueValue other = (UAttrUniqueValue) source;
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(other, indices[i]);
        }
    }

    /**
     * Both overloads that write key fields into an object id always throw InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * The superclass stores its key fields first, then the LongId's value goes into absolute index
     * 1 plus the inherited count, the id slot.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(consumer, oid);
        LongId longId = (LongId) oid;
        consumer.storeObjectField(1 + pcInheritedFieldCount, new Long(longId.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId longId = (LongId) oid;
        this.id = new Long(longId.getId());
    }

    /**
     * The key must be a String or the cast throws ClassCastException. The class object is loaded
     * on first use and cached in uAttrUniqueValueClass.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new LongId(uAttrUniqueValueClass != null ? uAttrUniqueValueClass
                : (uAttrUniqueValueClass = loadClass("org.apache.syncope.core.persistence.beans.user.UAttrUniqueValue")),
                (String) key);
    }

    public Object pcNewObjectIdInstance() {
        return new LongId(uAttrUniqueValueClass != null ? uAttrUniqueValueClass
                : (uAttrUniqueValueClass = loadClass("org.apache.syncope.core.persistence.beans.user.UAttrUniqueValue")),
                this.id);
    }

    /**
     * With no manager attached the field is returned as it is. Otherwise accessingField is called
     * with the field's absolute index before the read.
     */
    private static final UAttr pcGetattribute(UAttrUniqueValue object) {
        if (object.pcStateManager == null) {
            return object.attribute;
        }
        object.pcStateManager.accessingField((pcInheritedFieldCount + 0));
        return object.attribute;
    }

    /**
     * Without a manager the value is assigned directly. With one, this method does not assign the
     * field itself but passes the old and new values to settingObjectField.
     */
    private static final void pcSetattribute(UAttrUniqueValue object, UAttr value) {
        if (object.pcStateManager == null) {
            object.attribute = value;
            return;
        }
        object.pcStateManager.settingObjectField(object, pcInheritedFieldCount + 0, object.attribute, value, 0);
    }

    private static final Long pcGetid(UAttrUniqueValue object) {
        if (object.pcStateManager == null) {
            return object.id;
        }
        object.pcStateManager.accessingField((pcInheritedFieldCount + 1));
        return object.id;
    }

    private static final void pcSetid(UAttrUniqueValue object, Long value) {
        if (object.pcStateManager == null) {
            object.id = value;
            return;
        }
        object.pcStateManager.settingObjectField(object, pcInheritedFieldCount + 1, object.id, value, 0);
    }

    private static final USchema pcGetschema(UAttrUniqueValue object) {
        if (object.pcStateManager == null) {
            return object.schema;
        }
        object.pcStateManager.accessingField((pcInheritedFieldCount + 2));
        return object.schema;
    }

    private static final void pcSetschema(UAttrUniqueValue object, USchema value) {
        if (object.pcStateManager == null) {
            object.schema = value;
            return;
        }
        object.pcStateManager.settingObjectField(object, pcInheritedFieldCount + 2, object.schema, value, 0);
    }

    /**
     * pcSerializing() is read before the default write, and the detached state is cleared
     * afterwards only if that call returned true.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean pcSerializing = pcSerializing();
        stream.defaultWriteObject();
        if (pcSerializing) {
            pcSetDetachedState(null);
        }
    }

    /**
     * Sets the DESERIALIZED marker before the default read restores the fields.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }

    private static int pcInheritedFieldCount = AbstractAttrValue.pcGetManagedFieldCount();
    /**
     * This order defines the relative indexes used by every switch above and must line up with
     * pcFieldTypes and pcFieldFlags.
     */
    private static String[] pcFieldNames = { "attribute", "id", "schema" };
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags = { 26, 26, 26 };
    /**
     * Static initializers run in textual order, so abstractAttrValueClass is still null here;
     * loadClass runs and fills it.
     */
    private static Class pcPCSuperclass = (UAttrUniqueValue.abstractAttrValueClass != null
            ? UAttrUniqueValue.abstractAttrValueClass
            : (UAttrUniqueValue.abstractAttrValueClass = loadClass("org.apache.syncope.core.persistence.beans.AbstractAttrValue")));
    static Class abstractAttrValueClass;
    static Class uAttrClass;
    static Class longClass;
    static Class uSchemaClass;
    static Class uAttrUniqueValueClass;

    static {
        // Types follow the pcFieldNames order. Registration then passes names, types, flags,
        // superclass, the alias "UAttrUniqueValue" and a new prototype instance to PCRegistry.
        pcFieldTypes = new Class[] {
            uAttrClass != null ? uAttrClass
                    : (uAttrClass = loadClass("org.apache.syncope.core.persistence.beans.user.UAttr")),
            longClass != null ? longClass
                    : (longClass = loadClass("java.lang.Long")),
            uSchemaClass != null ? uSchemaClass
                    : (uSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.user.USchema"))
        };
        PCRegistry.register(uAttrUniqueValueClass != null ? uAttrUniqueValueClass
                : (uAttrUniqueValueClass = loadClass("org.apache.syncope.core.persistence.beans.user.UAttrUniqueValue")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "UAttrUniqueValue", new UAttrUniqueValue());
    }
}
