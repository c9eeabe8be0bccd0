/*
 * Persists one value of a membership attribute, with a required many-to-one link to its MAttr and
 * a Long primary key. It follows OpenJPA's PersistenceCapable contract: each managed field has an
 * absolute index, which is the superclass's managed-field count plus a local offset (attribute 0,
 * id 1). The provide, replace, copy and accessor methods subtract that count to decide whether to
 * handle a field here or pass it up. Public getters and the setter go through static accessors
 * that involve an attached state manager; with no state manager, fields are read and written
 * directly. The static initializer registers field metadata and a prototype instance with
 * PCRegistry when the class loads.
 */
package org.apache.syncope.core.persistence.beans.membership;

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
 * JPA entity for a value of a membership attribute.
 */
@javax.persistence.Entity
@javax.persistence.Inheritance(
strategy = javax.persistence.InheritanceType.TABLE_PER_CLASS)
public class MAttrValue extends AbstractAttrValue
implements PersistenceCapable {
    @javax.persistence.Id
    private Long id;

    @Override
    public Long getId() {
        return pcGetid(this);
    }
    @javax.persistence.ManyToOne
    @NotNull
    private MAttr attribute;

    @Override
    public <T extends AbstractAttr> T getAttribute() {
        // The cast is unchecked: the caller's type argument is not verified here, so asking for a
        // type other than MAttr fails only where the result is used.
        return (T) pcGetattribute(this);
    }

    @Override
    public <T extends AbstractAttr> void setAttribute(final T attribute) {
        // Null passes the check and clears the link. Any non-null value must be an MAttr, since
        // the field is typed MAttr.
        if (attribute != null && !(attribute instanceof MAttr)) {
            throw new ClassCastException(
                    "expected type MAttr, found: " + attribute.getClass().getName());
        }

        pcSetattribute(this, (MAttr) attribute);
    }
    private static final long serialVersionUID = 5233937713024386514L;
    /**
     * Managed fields owned by AbstractAttrValue; local indices sit past them. For example, with 3
     * inherited fields, attribute is absolute index 3 and id is index 4.
     */
    private static int pcInheritedFieldCount =
            org.apache.syncope.core.persistence.beans.AbstractAttrValue.pcGetManagedFieldCount();

    /**
     * Reports this class's two fields plus the superclass's, so a subclass can compute its own
     * offset the same way pcInheritedFieldCount is computed here.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + org.apache.syncope.core.persistence.beans.AbstractAttrValue.pcGetManagedFieldCount();
    }
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }
    protected void pcClearFields() {
        super.pcClearFields();
        this.attribute = null;
        this.id = null;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so the static initializer stops instead of
     * continuing with a null Class.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Names in local-index order; pcFieldTypes, pcFieldFlags and every switch below must use the
     * same order.
     */
    private static String[] pcFieldNames = {"attribute","id"};
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags = {26,26};
    private static Class pcPCSuperclass;
    static Class abstractAttrValueClass;
    static Class mAttrClass;
    static Class longClass;
    static Class mAttrValueClass;

    static {
        // Each Class is loaded once and cached in its static field; the ternary reuses the cached
        // value when one is present.
        pcPCSuperclass = (abstractAttrValueClass != null ? abstractAttrValueClass :
                (abstractAttrValueClass = loadClass(
                "org.apache.syncope.core.persistence.beans.AbstractAttrValue")));
        pcFieldTypes = new Class[] {
            (mAttrClass != null ? mAttrClass : (mAttrClass = loadClass(
            "org.apache.syncope.core.persistence.beans.membership.MAttr"))),
            (longClass != null ? longClass : (longClass = loadClass(
            "java.lang.Long")))};
        // Registers names, types, flags, the persistent superclass, the alias "MAttrValue" and a
        // prototype instance, whose pcNewInstance methods build further instances.
        PCRegistry.register(
            (mAttrValueClass != null ? mAttrValueClass
            : (mAttrValueClass = loadClass(
            "org.apache.syncope.core.persistence.beans.membership.MAttrValue"))),
            pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
            "MAttrValue", new MAttrValue());
    }
    /**
     * Builds an instance bound to the given state manager. With clear set, fields are nulled
     * first; the key is then filled from the object ID, so the result carries its id.
     */
    public PersistenceCapable pcNewInstance(StateManager sm,
        Object oid, boolean clear) {
        MAttrValue result = new MAttrValue();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }
    public PersistenceCapable pcNewInstance(StateManager sm,
        boolean clear) {
        MAttrValue result = new MAttrValue();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }
    /**
     * Negative local index means an inherited field, handled by the superclass. Index 0 or 1 pulls
     * the state manager's value into attribute or id, and any other index throws
     * IllegalArgumentException.
     */
    public void pcReplaceField(int field) {
        int fieldIndex = field - pcInheritedFieldCount;
        if (fieldIndex < 0) {
            super.pcReplaceField(field);
            return;
        }
        switch (fieldIndex) {
            case 0:
                this.attribute = (MAttr) pcStateManager
            .replaceObjectField(this, field); return;
            case 1:
                this.id = (Long) pcStateManager
            .replaceObjectField(this, field); return;
            default: throw new IllegalArgumentException();
        }
    }
    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }
    /**
     * Mirrors pcReplaceField: hands the current field value to the state manager instead of taking
     * one.
     */
    public void pcProvideField(int field) {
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
    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies raw references from another instance without notifying any state manager.
     */
    protected void pcCopyField(MAttrValue obj, int field) {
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
     * Both instances must share one non-null state manager. A mismatch throws
     * IllegalArgumentException, and both having none throws IllegalStateException.
     */
    public void pcCopyFields(Object fromObject, int[] fields) {
        MAttrValue obj = (MAttrValue) fromObject;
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
     * Always throws InternalException; key fields are only copied from an object ID into the
     * instance, by the methods below.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fm, Object oid) {
        throw new InternalException();
    }
    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }
    /**
     * The superclass stores its key fields first; then the LongId's value goes to id's absolute
     * index, one past the inherited count. A non-LongId oid makes the cast throw
     * ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(fm, oid);
        LongId o = (LongId) oid;
        fm.storeObjectField( 1 + pcInheritedFieldCount, new Long(o.getId()));

    }
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId o = (LongId) oid;
        this.id = new Long(o.getId());

    }
    /**
     * The key is cast to String, so any other type throws ClassCastException.
     */
    public Object pcNewObjectIdInstance(Object oid) {
        return new LongId((mAttrValueClass != null ? mAttrValueClass :
            (mAttrValueClass = loadClass(
            "org.apache.syncope.core.persistence.beans.membership.MAttrValue"))),
            (String)oid);
    }
    public Object pcNewObjectIdInstance() {
        return new LongId((mAttrValueClass != null ? mAttrValueClass :
            (mAttrValueClass = loadClass(
            "org.apache.syncope.core.persistence.beans.membership.MAttrValue"))), id);
    }
    /**
     * Reports the access at attribute's absolute index to the state manager before returning the
     * field, so it can act on it first (for example, loading it).
     */
    private static final MAttr pcGetattribute(MAttrValue _this) {
        if (_this.pcStateManager == null) {
            return _this.attribute;
        }
        _this.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return _this.attribute;
    }
    /**
     * When managed, the state manager gets the old and new values and the field is not written
     * here; only an unmanaged instance is written directly.
     */
    private static final void pcSetattribute(MAttrValue _this, MAttr val) {
        if (_this.pcStateManager == null) {
            _this.attribute = val;
        } else {
            _this.pcStateManager.settingObjectField(_this, pcInheritedFieldCount + 0, _this.attribute, val, 0);
        }
    }

    private static final Long pcGetid(MAttrValue _this) {
        if (_this.pcStateManager == null) {
            return _this.id;
        }
        _this.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return _this.id;
    }
    private static final void pcSetid(MAttrValue _this, Long val) {
        if (_this.pcStateManager == null) {
            _this.id = val;
        } else {
            _this.pcStateManager.settingObjectField(_this, pcInheritedFieldCount + 1, _this.id, val, 0);
        }
    }

    /**
     * pcSerializing is queried before the fields are written. When it returns true, the detached
     * state is reset to null after the write.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    /**
     * Marks the instance as deserialized before its fields are read back.
     */
    private void readObject(java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
