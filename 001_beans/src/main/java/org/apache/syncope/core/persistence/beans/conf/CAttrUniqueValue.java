/*
 * Persists one unique value of a configuration attribute, tied to exactly one CAttr and one
 * CSchema, and makes it persistence-capable under OpenJPA's PersistenceCapable contract. The
 * public getters and setters never touch the fields directly. They go through static pcGet/pcSet
 * helpers, which notify an attached StateManager of each read and write and fall back to plain
 * field access when none is attached. The StateManager addresses the three own fields by absolute
 * index: pcInheritedFieldCount plus 0 for attribute, 1 for id and 2 for schema. Lower indexes are
 * handed to the superclass. The static initializer registers the class metadata with PCRegistry as
 * soon as the class loads.
 */
package org.apache.syncope.core.persistence.beans.conf;

import java.io.IOException;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.core.persistence.beans.AbstractAttr;
import org.apache.syncope.core.persistence.beans.AbstractAttrUniqueValue;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;

@javax.persistence.Entity
public class CAttrUniqueValue extends AbstractAttrUniqueValue
implements PersistenceCapable {

    /**
     * Id.
     */
    @javax.persistence.Id
    private Long id;

    @Override
    public Long getId() {
        // Reading through pcGetid lets a managed instance report access to field
        // pcInheritedFieldCount + 1 before the id is returned.
        return pcGetid(this);
    }

    /**
     * Attribute.
     */
    @javax.persistence.OneToOne(optional = false)
    private CAttr attribute;

    @Override
    public <T extends AbstractAttr> T getAttribute() {
        // The cast to the caller's T is unchecked, so asking for a type other than CAttr fails
        // with ClassCastException at the call site, not here.
        return (T) pcGetattribute(this);
    }

    @Override
    public <T extends AbstractAttr> void setAttribute(final T attribute) {
        // Only CAttr is accepted, because the mapped field is typed CAttr. Any other AbstractAttr
        // subtype is rejected before the StateManager sees a change.
        if (!(attribute instanceof CAttr)) {
            throw new ClassCastException(
                    "expected type CAttr, found: " + attribute.getClass().getName());
        }

        // Writing through pcSetattribute lets a managed instance record the change with its old
        // and new value instead of a silent field write.
        pcSetattribute(this, (CAttr) attribute);
    }

    /**
     * Schema.
     */
    @javax.persistence.ManyToOne(optional = false)
    @javax.persistence.JoinColumn(name = "schema_name")
    private CSchema schema;

    @Override
    public <T extends AbstractNormalSchema> T getSchema() {
        return (T) pcGetschema(this);
    }

    @Override
    public <T extends AbstractNormalSchema> void setSchema(final T schema) {
        // Same rule as setAttribute: only CSchema fits the schema field and its schema_name join
        // column.
        if (!(schema instanceof CSchema)) {
            throw new ClassCastException(
                    "expected type CSchema, found: " + schema.getClass().getName());
        }

        pcSetschema(this, (CSchema) schema);
    }
    // -------------------------- OpenJPA begin --------------------------
    private static final long serialVersionUID = -64080804563305387L;

    /**
     * Absolute index of this class's first own field in the StateManager's numbering. It is
     * computed once, at class load, from the count reported by AbstractAttrValue.
     */
    private static int pcInheritedFieldCount =
            org.apache.syncope.core.persistence.beans.AbstractAttrValue.pcGetManagedFieldCount();

    protected static int pcGetManagedFieldCount() {
        // Fields managed up to this class: its own three plus the inherited ones. A subclass can
        // start its own numbering right after them.
        return 3 + org.apache.syncope.core.persistence.beans.AbstractAttrValue.pcGetManagedFieldCount();
    }

    /**
     * @inheritDoc
     */
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * @inheritDoc
     */
    protected void pcClearFields() {
        // The super call comes first so inherited fields are reset as well as the three declared
        // here.
        super.pcClearFields();
        this.attribute = null;
        this.id = null;
        this.schema = null;
    }

    /**
     * Resolves a class by name. A missing class is rethrown as NoClassDefFoundError, so a failure
     * inside the static initializer surfaces as a class-loading error.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Array position is the relative field index used by every switch below. Names, types and
     * flags must therefore stay in the same order.
     */
    private static String[] pcFieldNames = {"attribute","id","schema"};
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags = {26,26,26};
    private static Class pcPCSuperclass;
    /**
     * Cached Class references, each filled on first use by the ternary expressions that follow and
     * reused afterwards.
     */
    static Class abstractAttrValueClass;
    static Class cAttrClass;
    static Class longClass;
    static Class cSchemaClass;
    static Class cAttrUniqueValueClass;

    static {
        pcPCSuperclass = (abstractAttrValueClass != null ? abstractAttrValueClass :
                (abstractAttrValueClass = loadClass(
                "org.apache.syncope.core.persistence.beans.AbstractAttrValue")));
        pcFieldTypes = new Class[] {
            (cAttrClass != null ? cAttrClass : (cAttrClass = loadClass(
            "org.apache.syncope.core.persistence.beans.conf.CAttr"))),
            (longClass != null ? longClass : (longClass = loadClass(
            "java.lang.Long"))),
            (cSchemaClass != null ? cSchemaClass : (cSchemaClass =
            loadClass("org.apache.syncope.core.persistence.beans.conf.CSchema")))};
        // Registers names, types, flags and superclass together with a blank instance, from which
        // pcNewInstance can create further objects.
        PCRegistry.register(
            (cAttrUniqueValueClass != null ? cAttrUniqueValueClass
            : (cAttrUniqueValueClass = loadClass(
            "org.apache.syncope.core.persistence.beans.conf.CAttrUniqueValue"))),
            pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
            "CAttrUniqueValue", new CAttrUniqueValue());
    }

    /**
     * @inheritDoc
     */
    public PersistenceCapable pcNewInstance(StateManager sm,
        Object oid, boolean clear) {
        // Creates an instance owned by sm. With clear set, every field, inherited ones included,
        // is nulled, and then the id is taken from oid.
        CAttrUniqueValue result = new CAttrUniqueValue();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        // oid must be a LongId, otherwise the cast in pcCopyKeyFieldsFromObjectId throws
        // ClassCastException.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * @inheritDoc
     */
    public PersistenceCapable pcNewInstance(StateManager sm,
        boolean clear) {
        CAttrUniqueValue result = new CAttrUniqueValue();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * @inheritDoc
     */
    public void pcReplaceField(int field) {
        // Worked example: if 4 fields are inherited, field 6 gives fieldIndex 2 and selects
        // schema, while field 3 gives -1 and goes to the superclass.
        int fieldIndex = field - pcInheritedFieldCount;
        if (fieldIndex < 0) {
            super.pcReplaceField(field);
            return;
        }
        switch (fieldIndex) {
            case 0:
                // The StateManager supplies the value to place in the slot, and it is cast to the
                // field's declared type.
                this.attribute = (CAttr) pcStateManager
            .replaceObjectField(this, field); return;
            case 1:
                this.id = (Long) pcStateManager
            .replaceObjectField(this, field); return;
            case 2:
                this.schema = (CSchema) pcStateManager
            .replaceObjectField(this, field); return;
            // Any index past the three own fields is an error.
            default: throw new IllegalArgumentException();
        }
    }

    /**
     * @inheritDoc
     */
    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * @inheritDoc
     */
    public void pcProvideField(int field) {
        // Mirror of pcReplaceField: the current value is handed to the StateManager instead of
        // being received from it.
        int fieldIndex = field - pcInheritedFieldCount;
        if (fieldIndex < 0) {
            super.pcProvideField(field);
            return;
        }
        switch (fieldIndex) {
            case 0:
                pcStateManager.providedObjectField(this, field, this.attribute);
            break;
            case 1:
                pcStateManager.providedObjectField(this, field, this.id);
            break;
            case 2:
                pcStateManager.providedObjectField(this, field, this.schema);
            break;
            default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * @inheritDoc
     */
    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies the raw field from obj without notifying any StateManager.
     */
    protected void pcCopyField(CAttrUniqueValue obj, int field) {
        int fieldIndex = field - pcInheritedFieldCount;
        if (fieldIndex < 0) {
            super.pcCopyField(obj, field);
            return;
        }
        switch (fieldIndex) {
            case 0:
                this.attribute = obj.attribute;
            break;
            case 1:
                this.id = obj.id;
            break;
            case 2:
                this.schema = obj.schema;
            break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * @inheritDoc
     */
    public void pcCopyFields(Object fromObject, int[] fields) {
        CAttrUniqueValue obj = (CAttrUniqueValue) fromObject;
        // Both instances must share the same StateManager, and that StateManager must not be null.
        if (obj.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(obj, fields[i]);
        }
    }

    /**
     * @inheritDoc
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fm, Object oid) {
        // Always throws: copying key fields into an object id is not supported by this class.
        throw new InternalException();
    }

    /**
     * @inheritDoc
     */
    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * @inheritDoc
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(fm, oid);
        LongId o = (LongId) oid;
        // id is relative index 1, so its absolute index is 1 + pcInheritedFieldCount, and the
        // LongId's long value is boxed before it is stored.
        fm.storeObjectField( 1 + pcInheritedFieldCount, new Long(o.getId()));

    }

    /**
     * @inheritDoc
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId o = (LongId) oid;
        // Writes the field directly, bypassing pcSetid, as used by pcNewInstance while the object
        // is being built.
        this.id = new Long(o.getId());

    }

    /**
     * @inheritDoc
     */
    public Object pcNewObjectIdInstance(Object oid) {
        // The argument is cast to String, so any other type throws ClassCastException. The LongId
        // is built from this class and that string.
        return new LongId((cAttrUniqueValueClass != null ? cAttrUniqueValueClass :
            (cAttrUniqueValueClass = loadClass(
            "org.apache.syncope.core.persistence.beans.conf.CAttrUniqueValue"))),
            (String)oid);
    }

    /**
     * @inheritDoc
     */
    public Object pcNewObjectIdInstance() {
        // Reads the id field directly rather than through pcGetid, so no access is reported to the
        // StateManager.
        return new LongId((cAttrUniqueValueClass != null ? cAttrUniqueValueClass :
            (cAttrUniqueValueClass = loadClass(
            "org.apache.syncope.core.persistence.beans.conf.CAttrUniqueValue"))), id);
    }

    /**
     * When unmanaged, this is a plain read. When managed, accessingField is called first, so the
     * StateManager can load the field before it is returned.
     */
    private static final CAttr pcGetattribute(CAttrUniqueValue _this) {
        if (_this.pcStateManager == null) {
            return _this.attribute;
        }
        _this.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return _this.attribute;
    }
    private static final void pcSetattribute(CAttrUniqueValue _this, CAttr val) {
        if (_this.pcStateManager == null) {
            _this.attribute = val;
        } else {
            // When managed, the write is handed to the StateManager together with the old and new
            // value rather than done here.
            _this.pcStateManager.settingObjectField(_this, pcInheritedFieldCount + 0, _this.attribute, val, 0);
        }
    }

    private static final Long pcGetid(CAttrUniqueValue _this) {
        if (_this.pcStateManager == null) {
            return _this.id;
        }
        _this.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return _this.id;
    }
    private static final void pcSetid(CAttrUniqueValue _this, Long val) {
        if (_this.pcStateManager == null) {
            _this.id = val;
        } else {
            _this.pcStateManager.settingObjectField(_this, pcInheritedFieldCount + 1, _this.id, val, 0);
        }
    }

    private static final CSchema pcGetschema(CAttrUniqueValue _this) {
        if (_this.pcStateManager == null) {
            return _this.schema;
        }
        _this.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return _this.schema;
    }
    private static final void pcSetschema(CAttrUniqueValue _this, CSchema val) {
        if (_this.pcStateManager == null) {
            _this.schema = val;
        } else {
            _this.pcStateManager.settingObjectField(_this, pcInheritedFieldCount + 2, _this.schema, val, 0);
        }
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // The pcSerializing result is taken before default serialization. If it was true, the
        // detached state is cleared once the fields are written.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // Marks the instance as deserialized before its fields are read back from the stream.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
    // -------------------------- OpenJPA end --------------------------
}
