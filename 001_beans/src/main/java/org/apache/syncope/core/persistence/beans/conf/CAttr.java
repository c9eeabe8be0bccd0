/*
 * JPA entity for one configuration attribute: it links a SyncopeConf owner and a CSchema and holds
 * either a list of CAttrValue entries or a single CAttrUniqueValue, both cascaded and validated.
 * The public accessors accept the shared abstract attribute types but throw ClassCastException for
 * any concrete type other than the configuration ones. Every field read and write goes through the
 * static pc helpers, which involve OpenJPA's state manager when one is attached. The five managed
 * fields follow AbstractAttr's in the index order id, owner, schema, uniqueValue, values, and the
 * static block registers this layout with PCRegistry.
 */
package org.apache.syncope.core.persistence.beans.conf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.validation.Valid;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.core.persistence.beans.AbstractAttr;
import org.apache.syncope.core.persistence.beans.AbstractAttrValue;
import org.apache.syncope.core.persistence.beans.AbstractAttributable;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;
/**
 * JPA entity for an attribute of the configuration.
 */
@Entity
public class CAttr extends AbstractAttr implements PersistenceCapable {

    private static final long serialVersionUID = -6320981243547812907L;
    /**
     * Primary key; there is no public setter.
     */
    @Id
    private Long id;
    /**
     * Loaded eagerly together with the attribute.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private SyncopeConf owner;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "schema_name")
    private CSchema schema;
    /**
     * The value side owns the link through its attribute field, so a value is tied to this row
     * only when that field points here; a value dropped from the list is deleted through orphan
     * removal.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "attribute")
    @Valid
    private List<CAttrValue> values;
    /**
     * Owned by CAttrUniqueValue's attribute field and cascaded, but without orphan removal, so
     * replacing it does not by itself delete the old row.
     */
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "attribute")
    @Valid
    private CAttrUniqueValue uniqueValue;
    public CAttr() {
        super();
        // An empty list lets addValue, removeValue and setValues work on a new attribute before it
        // is persisted.
        this.values = new ArrayList<CAttrValue>();
    }

    @Override
    public Long getId() {
        return pcGetid(this);
    }

    @Override
    public <T extends AbstractAttributable> T getOwner() {
        // Unchecked cast to the caller's T; a mismatched T fails with ClassCastException where the
        // caller assigns the result.
        return (T) pcGetowner(this);
    }

    @Override
    public <T extends AbstractAttributable> void setOwner(final T owner) {
        // A null owner also fails the instanceof test, so this setter never stores null.
        if (!(owner instanceof SyncopeConf)) {
            throw new ClassCastException(
                    "owner is expected to be typed SyncopeConf: " + owner.getClass().getName());
        }
        this.pcSetowner(this, (SyncopeConf) owner);
    }

    @Override
    public <T extends AbstractNormalSchema> T getSchema() {
        return (T) pcGetschema(this);
    }

    @Override
    public <T extends AbstractNormalSchema> void setSchema(final T schema) {
        // Only a CSchema is stored; null is rejected as well.
        if (!(schema instanceof CSchema)) {
            throw new ClassCastException(
                    "schema is expected to be typed CSchema: " + schema.getClass().getName());
        }
        this.pcSetschema(this, (CSchema) schema);
    }

    @Override
    public <T extends AbstractAttrValue> boolean addValue(final T attributeValue) {
        if (!(attributeValue instanceof CAttrValue)) {
            throw new ClassCastException(
                    "attributeValue is expected to be typed CAttrValue: "
                    + attributeValue.getClass().getName());
        }
        // The back reference is set before adding because the value side owns the relation; the
        // result is the list's add result.
        attributeValue.setAttribute(this);
        return this.pcGetvalues(this).add((CAttrValue) attributeValue);
    }

    @Override
    public <T extends AbstractAttrValue> boolean removeValue(final T attributeValue) {
        if (!(attributeValue instanceof CAttrValue)) {
            throw new ClassCastException("attributeValue is expected to be typed CAttrValue: "
                    + attributeValue.getClass().getName());
        }
        // The back reference is cleared even when the value was not in the list; the return value
        // tells whether it was.
        final boolean result = this.pcGetvalues(this).remove((CAttrValue) attributeValue);
        attributeValue.setAttribute(null);
        return result;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T extends AbstractAttrValue> List<T> getValues() {
        // Returns the live list, not a copy, so changes made through it skip the back-reference
        // handling of addValue and removeValue.
        return this.pcGetvalues(this);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T extends AbstractAttrValue> void setValues(final List<T> values) {
        // Clears first, so a null or empty argument leaves no values. Example: setValues([a, b])
        // on [c] leaves [a, b] with both linked here, and c leaves the list with its own attribute
        // field unchanged.
        this.pcGetvalues(this).clear();
        if (values != null && !values.isEmpty()) {
            for (T mav : values) {
                mav.setAttribute(this);
            }

            this.pcGetvalues(this).addAll(values);
        }
    }

    @Override
    public <T extends AbstractAttrValue> T getUniqueValue() {
        return (T) this.pcGetuniqueValue(this);
    }

    @Override
    public <T extends AbstractAttrValue> void setUniqueValue(final T uniqueAttributeValue) {
        if (!(uniqueAttributeValue instanceof CAttrUniqueValue)) {
            throw new ClassCastException("uniqueAttributeValue is expected to be typed "
                    + "CAttrUniqueValue: " + uniqueAttributeValue.getClass().getName());
        }

        // Unlike addValue, this leaves the unique value's own attribute field as it is; null is
        // rejected by the instanceof test.
        this.pcSetuniqueValue(this, (CAttrUniqueValue) uniqueAttributeValue);
    }
    /**
     * AbstractAttr's managed count; CAttr's own fields take absolute indexes from this number
     * upward.
     */
    private static int pcInheritedFieldCount = AbstractAttr.pcGetManagedFieldCount();
    /**
     * Sorted by name; this order fixes the relative indexes 0 to 4 used in every switch below.
     */
    private static String[] pcFieldNames = {"id", "owner", "schema", "uniqueValue", "values"};
    private static Class[] pcFieldTypes;
    /**
     * One flag byte per name above, in the same order.
     */
    private static byte[] pcFieldFlags = {26, 26, 26, 26, 5};
    private static Class pcPCSuperclass;
    /**
     * Class caches, filled on first use through classForName.
     */
    static Class abstractAttrClass;
    static Class longClass;
    static Class syncopeConfClass;
    static Class cSchemaClass;
    static Class cAttrUniqueValueClass;
    static Class listClass;
    static Class cAttrClass;
    static {
        // Each field type is resolved through its cache, pcFieldTypes is filled and the superclass
        // is set before register runs, because registration reads these arrays.
        Class longClass;
        if (CAttr.longClass != null) {
            longClass = CAttr.longClass;
        } else {
            longClass = (CAttr.longClass = classForName("java.lang.Long"));
        }
        Class confClass;
        if (syncopeConfClass != null) {
            confClass = syncopeConfClass;
        } else {
            confClass = (syncopeConfClass =
                    classForName("org.apache.syncope.core.persistence.beans.conf.SyncopeConf"));
        }
        Class schemaClass;
        if (cSchemaClass != null) {
            schemaClass = cSchemaClass;
        } else {
            schemaClass = (cSchemaClass =
                    classForName("org.apache.syncope.core.persistence.beans.conf.CSchema"));
        }
        Class uniqueValueClass;
        if (cAttrUniqueValueClass != null) {
            uniqueValueClass = cAttrUniqueValueClass;
        } else {
            uniqueValueClass = (cAttrUniqueValueClass =
                    classForName("org.apache.syncope.core.persistence.beans.conf.CAttrUniqueValue"));
        }
        Class listClass;
        if (CAttr.listClass != null) {
            listClass = CAttr.listClass;
        } else {
            listClass = (CAttr.listClass = classForName("java.util.List"));
        }
        // Must stay aligned with pcFieldNames: Long, SyncopeConf, CSchema, CAttrUniqueValue, List.
        pcFieldTypes = new Class[]{
            longClass, confClass, schemaClass, uniqueValueClass, listClass
        };
        Class attrClass;
        if (cAttrClass != null) {
            attrClass = cAttrClass;
        } else {
            attrClass = (cAttrClass =
                    classForName("org.apache.syncope.core.persistence.beans.conf.CAttr"));
        }
        Class superclass;
        if (abstractAttrClass != null) {
            superclass = abstractAttrClass;
        } else {
            superclass = (abstractAttrClass =
                    classForName("org.apache.syncope.core.persistence.beans.AbstractAttr"));
        }
        pcPCSuperclass = superclass;
        // The sample new CAttr() runs the constructor during class initialization, after all
        // static fields above are set.
        PCRegistry.register(attrClass,
                pcFieldNames,
                pcFieldTypes,
                pcFieldFlags,
                pcPCSuperclass,
                "CAttr",
                new CAttr());
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        // Contract version reported to OpenJPA for these pc methods.
        return 1468245;
    }
    /**
     * Turns a missing class into an unchecked NoClassDefFoundError so the static block can call
     * it.
     */
    static Class classForName(String s) {
        Class loaded;
        try {
            loaded = Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return loaded;
    }

    @Override
    protected void pcClearFields() {
        // AbstractAttr's fields are cleared first; values becomes null as well, so a cleared
        // instance has no list until the manager supplies one.
        super.pcClearFields();
        id = null;
        owner = null;
        schema = null;
        uniqueValue = null;
        values = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
        // When clearFields is true, the list made by the constructor is discarded. The key is
        // copied last through pcCopyKeyFieldsFromObjectId, which runs AbstractAttr's version
        // first.
        CAttr cattr = new CAttr();
        if (clearFields) {
            cattr.pcClearFields();
        }
        cattr.pcStateManager = stateManager;
        cattr.pcCopyKeyFieldsFromObjectId(oid);
        return cattr;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        CAttr cattr = new CAttr();
        if (clearFields) {
            cattr.pcClearFields();
        }
        cattr.pcStateManager = stateManager;
        return cattr;
    }

    protected static int pcGetManagedFieldCount() {
        // Five own fields plus AbstractAttr's count.
        return 5 + AbstractAttr.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int i) {
        // Negative relative indexes go to AbstractAttr. Example: with N inherited fields, i = N +
        // 3 sets uniqueValue and i = N + 5 throws IllegalArgumentException. The List cast is
        // unchecked, so the element type is not verified.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcReplaceField(i);
            return;
        }
        switch (j) {
            default:
                throw new IllegalArgumentException();

            case 0:
                id = (Long) pcStateManager.replaceObjectField(this, i);
                break;

            case 1:
                owner = (SyncopeConf) pcStateManager.replaceObjectField(this, i);
                break;

            case 2:
                schema = (CSchema) pcStateManager.replaceObjectField(this, i);
                break;

            case 3:
                uniqueValue = (CAttrUniqueValue) pcStateManager.replaceObjectField(this, i);
                break;

            case 4:
                values = (List) pcStateManager.replaceObjectField(this, i);
                break;
        }
    }

    @Override
    public void pcReplaceFields(int indexes[]) {
        // Stops at the first invalid index, after the earlier ones have already been replaced.
        for (int i = 0; i < indexes.length; i++) {
            pcReplaceField(indexes[i]);
        }
    }

    @Override
    public void pcProvideField(int i) {
        // Same mapping as pcReplaceField, handing the raw field to the manager.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcProvideField(i);
            return;
        }
        switch (j) {
            default:
                throw new IllegalArgumentException();

            case 0:
                pcStateManager.providedObjectField(this, i, id);
                break;

            case 1:
                pcStateManager.providedObjectField(this, i, owner);
                break;

            case 2:
                pcStateManager.providedObjectField(this, i, schema);
                break;

            case 3:
                pcStateManager.providedObjectField(this, i, uniqueValue);
                break;

            case 4:
                pcStateManager.providedObjectField(this, i, values);
                break;
        }
    }

    @Override
    public void pcProvideFields(int indexes[]) {
        for (int i = 0; i < indexes.length; i++) {
            pcProvideField(indexes[i]);
        }
    }
    protected void pcCopyField(CAttr cattr, int i) {
        // For values, this shares the same List object between both instances rather than copying
        // its elements.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(cattr, i);
            return;
        }
        switch (j) {
            default:
                throw new IllegalArgumentException();

            case 0:
                id = cattr.id;
                break;

            case 1:
                owner = cattr.owner;
                break;

            case 2:
                schema = cattr.schema;
                break;

            case 3:
                uniqueValue = cattr.uniqueValue;
                break;

            case 4:
                values = cattr.values;
                break;
        }
    }

    @Override
    public void pcCopyFields(Object other, int indexes[]) {
        // Both instances must share one non-null manager; two unmanaged instances pass the
        // equality check and then fail with IllegalStateException.
        CAttr cattr = (CAttr) other;
        if (cattr.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indexes.length; i++) {
            pcCopyField(cattr, indexes[i]);
        }
    }

    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object oid) {
        // Unsupported: both variants always throw InternalException.
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object oid) {
        // AbstractAttr takes its share of the key first, then the LongId value is stored as id at
        // relative index 0.
        super.pcCopyKeyFieldsFromObjectId(fieldConsumer, oid);
        LongId longId = (LongId) oid;
        fieldConsumer.storeObjectField(0 + pcInheritedFieldCount, new Long(longId.getId()));
    }

    @Override
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        // Same order as above, but id is written directly.
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId longId = (LongId) oid;
        id = new Long(longId.getId());
    }

    @Override
    public Object pcNewObjectIdInstance(Object key) {
        Class attrClass;
        if (cAttrClass != null) {
            attrClass = cAttrClass;
        } else {
            attrClass = (cAttrClass =
                    classForName("org.apache.syncope.core.persistence.beans.conf.CAttr"));
        }
        // LongIds made here name CAttr as their class; a key that is not a String throws
        // ClassCastException.
        return new LongId(attrClass, (String) key);
    }

    @Override
    public Object pcNewObjectIdInstance() {
        Class attrClass;
        if (cAttrClass != null) {
            attrClass = cAttrClass;
        } else {
            attrClass = (cAttrClass =
                    classForName("org.apache.syncope.core.persistence.beans.conf.CAttr"));
        }
        // Wraps the raw id, read without notifying the manager.
        return new LongId(attrClass, id);
    }

    private static final Long pcGetid(CAttr cattr) {
        // Each pcGet helper follows this pattern: with a manager attached, accessingField at the
        // inherited count plus the relative index lets it load the field before the raw value is
        // returned.
        if (cattr.pcStateManager == null) {
            return cattr.id;
        }
        cattr.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return cattr.id;
    }

    private static final void pcSetid(CAttr cattr, Long newId) {
        // Each pcSet helper writes directly when unmanaged; otherwise it passes the old and new
        // values to settingObjectField and leaves the assignment to the manager.
        if (cattr.pcStateManager == null) {
            cattr.id = newId;
            return;
        } else {
            cattr.pcStateManager.settingObjectField(cattr, pcInheritedFieldCount + 0, cattr.id, newId, 0);
            return;
        }
    }

    private static final SyncopeConf pcGetowner(CAttr cattr) {
        if (cattr.pcStateManager == null) {
            return cattr.owner;
        }
        cattr.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return cattr.owner;
    }

    private static final void pcSetowner(CAttr cattr, SyncopeConf conf) {
        if (cattr.pcStateManager == null) {
            cattr.owner = conf;
            return;
        } else {
            cattr.pcStateManager.settingObjectField(cattr, pcInheritedFieldCount + 1, cattr.owner, conf, 0);
            return;
        }
    }

    private static final CSchema pcGetschema(CAttr cattr) {
        if (cattr.pcStateManager == null) {
            return cattr.schema;
        }
        cattr.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return cattr.schema;
    }

    private static final void pcSetschema(CAttr cattr, CSchema cschema) {
        if (cattr.pcStateManager == null) {
            cattr.schema = cschema;
            return;
        } else {
            cattr.pcStateManager.settingObjectField(cattr, pcInheritedFieldCount + 2, cattr.schema, cschema, 0);
            return;
        }
    }

    private static final CAttrUniqueValue pcGetuniqueValue(CAttr cattr) {
        if (cattr.pcStateManager == null) {
            return cattr.uniqueValue;
        }
        cattr.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return cattr.uniqueValue;
    }

    private static final void pcSetuniqueValue(CAttr cattr, CAttrUniqueValue uniqueValue) {
        if (cattr.pcStateManager == null) {
            cattr.uniqueValue = uniqueValue;
            return;
        } else {
            cattr.pcStateManager.settingObjectField(cattr, pcInheritedFieldCount + 3, cattr.uniqueValue, uniqueValue, 0);
            return;
        }
    }

    private static final List pcGetvalues(CAttr cattr) {
        // getValues, addValue, removeValue and setValues all reach the list through here, so each
        // of them lets the manager load values first.
        if (cattr.pcStateManager == null) {
            return cattr.values;
        }
        cattr.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return cattr.values;
    }

    private static final void pcSetvalues(CAttr cattr, List list) {
        if (cattr.pcStateManager == null) {
            cattr.values = list;
            return;
        } else {
            cattr.pcStateManager.settingObjectField(cattr, pcInheritedFieldCount + 4, cattr.values, list, 0);
            return;
        }
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // Sampled before writing because the detached state is cleared only after a write that the
        // manager marked as serializing.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // The DESERIALIZED marker is set before fields are read, so detachment is judged without a
        // manager.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
