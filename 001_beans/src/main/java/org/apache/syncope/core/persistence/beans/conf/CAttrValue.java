/*
 * Persists one value of a configuration attribute; many such values may point to the same CAttr.
 * It implements the same OpenJPA PersistenceCapable contract as the unique-value entity, but with
 * two own fields: attribute at pcInheritedFieldCount + 0 and id at + 1. Getters and setters go
 * through static helpers that notify an attached StateManager and otherwise access the fields
 * directly. Unlike the unique variant, setAttribute also accepts null.
 */
package org.apache.syncope.core.persistence.beans.conf;

import java.io.IOException;

import javax.validation.constraints.NotNull;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.core.persistence.beans.AbstractAttr;
import org.apache.syncope.core.persistence.beans.AbstractAttrValue;

/**
 * TABLE_PER_CLASS inheritance maps each concrete subclass to its own complete table.
 */
@javax.persistence.Entity
@javax.persistence.Inheritance(
strategy = javax.persistence.InheritanceType.TABLE_PER_CLASS)
public class CAttrValue extends AbstractAttrValue
implements PersistenceCapable {

    /**
     * Id.
     */
    @javax.persistence.Id
    private Long id;

    @Override
    public Long getId() {
        // Reading through pcGetid lets a managed instance report access to relative field 1 before
        // the id is returned.
        return pcGetid(this);
    }

    /**
     * Attribute.
     */
    @javax.persistence.ManyToOne
    @NotNull
    private CAttr attribute;

    @Override
    public <T extends AbstractAttr> T getAttribute() {
        // The cast to T is unchecked, so a mismatched T fails at the caller.
        return (T) pcGetattribute(this);
    }

    @Override
    public <T extends AbstractAttr> void setAttribute(final T attribute) {
        // Only CAttr is accepted; null clears the back-reference, as CAttr.removeValue does.
        if (attribute != null && !(attribute instanceof CAttr)) {
            throw new ClassCastException(
                    "expected type CAttr, found: " + attribute.getClass().getName());
        }

        // Casting null to CAttr yields null, so a null argument reaches pcSetattribute and clears
        // the reference.
        pcSetattribute(this, (CAttr) attribute);
    }
    // -------------------------- OpenJPA begin --------------------------
    private static final long serialVersionUID = -6259576015647897446L;

    /**
     * Absolute index of this class's first own field, computed once at class load.
     */
    private static int pcInheritedFieldCount =
            org.apache.syncope.core.persistence.beans.AbstractAttrValue.pcGetManagedFieldCount();

    protected static int pcGetManagedFieldCount() {
        // Two own fields, attribute and id, plus the inherited count; subclasses number their
        // fields after this total.
        return 2 + org.apache.syncope.core.persistence.beans.AbstractAttrValue.pcGetManagedFieldCount();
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
        // The superclass is cleared first, then both own fields.
        super.pcClearFields();
        this.attribute = null;
        this.id = null;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, so a failure in the static initializer
     * surfaces as a class-loading error.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The order here fixes the relative indexes used by the switches: attribute is 0 and id is 1.
     */
    private static String[] pcFieldNames = {"attribute","id"};
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags = {26,26};
    private static Class pcPCSuperclass;
    static Class abstractAttrValueClass;
    static Class cAttrClass;
    static Class longClass;
    static Class cAttrValueClass;

    static {
        pcPCSuperclass = (abstractAttrValueClass != null ? abstractAttrValueClass :
                (abstractAttrValueClass = loadClass(
                "org.apache.syncope.core.persistence.beans.AbstractAttrValue")));
        pcFieldTypes = new Class[] {
            (cAttrClass != null ? cAttrClass : (cAttrClass = loadClass(
            "org.apache.syncope.core.persistence.beans.conf.CAttr"))),
            (longClass != null ? longClass : (longClass = loadClass(
            "java.lang.Long")))};
        // Registers the metadata and a blank instance with PCRegistry when the class loads.
        PCRegistry.register(
            (cAttrValueClass != null ? cAttrValueClass
            : (cAttrValueClass = loadClass(
            "org.apache.syncope.core.persistence.beans.conf.CAttrValue"))),
            pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
            "CAttrValue", new CAttrValue());
    }

    /**
     * @inheritDoc
     */
    public PersistenceCapable pcNewInstance(StateManager sm,
        Object oid, boolean clear) {
        // With clear set, every field is nulled before the StateManager is attached and the id is
        // copied from oid, which must be a LongId.
        CAttrValue result = new CAttrValue();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * @inheritDoc
     */
    public PersistenceCapable pcNewInstance(StateManager sm,
        boolean clear) {
        CAttrValue result = new CAttrValue();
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
        // Example: with 4 inherited fields, field 5 gives fieldIndex 1 (id), and field 2 gives -2
        // and goes to the superclass.
        int fieldIndex = field - pcInheritedFieldCount;
        if (fieldIndex < 0) {
            super.pcReplaceField(field);
            return;
        }
        switch (fieldIndex) {
            case 0:
                this.attribute = (CAttr) pcStateManager
            .replaceObjectField(this, field); return;
            case 1:
                this.id = (Long) pcStateManager
            .replaceObjectField(this, field); return;
            // Index 2 or above has no own field here and is rejected.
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
        // Same index split as pcReplaceField, but the current value is pushed to the StateManager.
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
     * Copies the raw field value from obj without notifying any StateManager.
     */
    protected void pcCopyField(CAttrValue obj, int field) {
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
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * @inheritDoc
     */
    public void pcCopyFields(Object fromObject, int[] fields) {
        CAttrValue obj = (CAttrValue) fromObject;
        // Copying is allowed only between instances managed by the same non-null StateManager.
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
        // Always throws: key fields are never copied into an object id by this class.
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
        // Stores the id at absolute index 1 + pcInheritedFieldCount, boxing the LongId's long
        // value.
        fm.storeObjectField( 1 + pcInheritedFieldCount, new Long(o.getId()));

    }

    /**
     * @inheritDoc
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId o = (LongId) oid;
        // Direct field write, bypassing pcSetid, since it runs while pcNewInstance is still
        // building the object.
        this.id = new Long(o.getId());

    }

    /**
     * @inheritDoc
     */
    public Object pcNewObjectIdInstance(Object oid) {
        // The oid argument must be a String, otherwise the cast throws ClassCastException.
        return new LongId((cAttrValueClass != null ? cAttrValueClass :
            (cAttrValueClass = loadClass(
            "org.apache.syncope.core.persistence.beans.conf.CAttrValue"))),
            (String)oid);
    }

    /**
     * @inheritDoc
     */
    public Object pcNewObjectIdInstance() {
        // Uses the raw id field; no access is reported to a StateManager.
        return new LongId((cAttrValueClass != null ? cAttrValueClass :
            (cAttrValueClass = loadClass(
            "org.apache.syncope.core.persistence.beans.conf.CAttrValue"))), id);
    }

    /**
     * When managed, accessingField runs first so the StateManager can load attribute before it is
     * returned.
     */
    private static final CAttr pcGetattribute(CAttrValue _this) {
        if (_this.pcStateManager == null) {
            return _this.attribute;
        }
        _this.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return _this.attribute;
    }
    private static final void pcSetattribute(CAttrValue _this, CAttr val) {
        if (_this.pcStateManager == null) {
            _this.attribute = val;
        } else {
            // When managed, the StateManager receives the old and new value instead of the field
            // being written here.
            _this.pcStateManager.settingObjectField(_this, pcInheritedFieldCount + 0, _this.attribute, val, 0);
        }
    }

    private static final Long pcGetid(CAttrValue _this) {
        if (_this.pcStateManager == null) {
            return _this.id;
        }
        _this.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return _this.id;
    }
    private static final void pcSetid(CAttrValue _this, Long val) {
        if (_this.pcStateManager == null) {
            _this.id = val;
        } else {
            _this.pcStateManager.settingObjectField(_this, pcInheritedFieldCount + 1, _this.id, val, 0);
        }
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // pcSerializing is read before the default write, and the detached state is cleared
        // afterwards if it returned true.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // The instance is flagged as deserialized before the default read restores its fields.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
    // -------------------------- OpenJPA end --------------------------
}
