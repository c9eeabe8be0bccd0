/*
 * Stores one attribute of a user: its owner, its defining schema, a list of values and an optional
 * unique value, persisted by JPA and managed by OpenJPA through PersistenceCapable. The public
 * accessors never read or write fields directly. Each goes through a static pcGet or pcSet helper
 * that, when a state manager is attached, reports the access or change so the manager can load or
 * record the field. The five own fields use indexes 0 to 4, offset by the inherited field count.
 * The switches and the name, type and flag arrays must all keep that order.
 */
package org.apache.syncope.core.persistence.beans.user;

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
 * An Entity bean class corresponding to a certain user's only one attribute.
 * <p>
 * Note: {@link AbstractAttrValue}'s are cascaded
 * (cascade = {CascadeType.MERGE}) automatically by attributes.
 * </p>
 */
@Entity
public class UAttr extends AbstractAttr implements PersistenceCapable {

    private static final long serialVersionUID = 6333601983691157406L;

    /**
     * Primary key. Object ids built from it are LongId instances.
     */
    @Id
    private Long id;

    /**
     * User who owns this attribute.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private SyncopeUser owner;

    /**
     * Schema that defines this attribute in the domain.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "schema_name")
    private USchema schema;

    /**
     * Values for this attribute.
     */
    @OneToMany(cascade = CascadeType.MERGE, orphanRemoval = true, mappedBy = "attribute")
    @Valid
    private List<UAttrValue> values = new ArrayList<UAttrValue>();

    /**
     * Unique value for this attribute.
     */
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "attribute")
    @Valid
    private UAttrUniqueValue uniqueValue;

    /**
     * Class objects cached on first use by the classForName lookups below.
     */
    static Class abstractAttrClass;
    static Class longClass;
    static Class syncopeUserClass;
    static Class uSchemaClass;
    static Class uAttrUniqueValueClass;
    static Class listClass;
    static Class uAttrClass;

    @Override
    public Long getId() {
        // Goes through pcGetid, so an attached state manager can load the field before it is read.
        return pcGetid(this);
    }

    @Override
    public <T extends AbstractAttributable> T getOwner() {
        // Unchecked cast. The caller's type argument is not checked here, so asking for a type
        // other than SyncopeUser fails only where the result is used.
        return (T) pcGetowner(this);
    }

    @Override
    public <T extends AbstractAttributable> void setOwner(final T owner) {
        // Only SyncopeUser owners are accepted. Any other AbstractAttributable is rejected, and
        // the message names its actual class.
        if (!(owner instanceof SyncopeUser)) {
            throw new ClassCastException("owner is expected to be typed "
                    + SyncopeUser.class.getSimpleName() + ": "
                    + owner.getClass().getName());
        }

        // Written through pcSetowner, so an attached state manager records the change.
        pcSetowner(this, (SyncopeUser) owner);
    }

    @Override
    public <T extends AbstractNormalSchema> T getSchema() {
        return (T) pcGetschema(this);
    }

    /**
     * Takes USchema directly, so no runtime type check is needed, unlike the other setters.
     */
    public void setSchema(final USchema schema) {
        pcSetschema(this, schema);
    }

    @Override
    public <T extends AbstractAttrValue> boolean addValue(final T attributeValue) {
        // Values of another attribute kind are rejected before the back-reference is set, so a
        // rejected value is left unchanged.
        if (!(attributeValue instanceof UAttrValue)) {
            throw new ClassCastException("attributeValue is expected to be typed " + UAttrValue.class.getSimpleName()
                    + ": " + attributeValue.getClass().getName());
        }

        // The value side holds the foreign key (mappedBy = "attribute"), so it needs its back-reference.
        attributeValue.setAttribute(this);
        // Appends to the list obtained through pcGetvalues and returns the result of List.add.
        return pcGetvalues(this).add((UAttrValue) attributeValue);
    }

    @Override
    public <T extends AbstractAttrValue> boolean removeValue(final T attributeValue) {
        if (!(attributeValue instanceof UAttrValue)) {
            throw new ClassCastException("attributeValue is expected to be typed " + UAttrValue.class.getSimpleName()
                    + ": " + attributeValue.getClass().getName());
        }

        // With orphanRemoval set on the mapping, the provider deletes a value once it is dropped
        // from this list.
        return pcGetvalues(this).remove((UAttrValue) attributeValue);
    }

    @Override
    public <T extends AbstractAttrValue> List<T> getValues() {
        // Returns the list held by the entity itself, not a copy, so elements added through it
        // skip the type check and back-reference set in addValue.
        return (List<T>) pcGetvalues(this);
    }

    @Override
    public <T extends AbstractAttrValue> T getUniqueValue() {
        return (T) pcGetuniqueValue(this);
    }

    @Override
    public <T extends AbstractAttrValue> void setUniqueValue(final T uniqueAttributeValue) {
        // Null passes the check and clears the unique value. Any non-null value must be a
        // UAttrUniqueValue.
        if (uniqueAttributeValue != null && !(uniqueAttributeValue instanceof UAttrUniqueValue)) {
            throw new ClassCastException("uniqueAttributeValue is expected to be typed "
                    + UAttrUniqueValue.class.getSimpleName() + ": " + uniqueAttributeValue.getClass().getName());
        }

        pcSetuniqueValue(this, (UAttrUniqueValue) uniqueAttributeValue);
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Resets inherited fields first, then the five own fields. This leaves values null rather than
     * an empty list.
     */
    protected void pcClearFields()
    {
        super.pcClearFields();
        id = null;
        owner = null;
        schema = null;
        uniqueValue = null;
        values = null;
    }

    /**
     * Builds a fresh instance bound to the given state manager, optionally cleared, then copies id
     * in from the object id.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
        boolean clear) {
        UAttr result = new UAttr();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        UAttr result = new UAttr();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Count of fields managed by AbstractAttr and above. Own field indexes start at this offset.
     */
    private static int pcInheritedFieldCount = AbstractAttr.pcGetManagedFieldCount();

    protected static int pcGetManagedFieldCount()
    {
        // Five own managed fields on top of the inherited ones. This must match the length of
        // pcFieldNames.
        return 5 + AbstractAttr.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int index) {
        // Example: with an inherited count of 3, index 5 gives field 2 and reloads schema from the
        // state manager. Index 2 gives -1 and goes to AbstractAttr.
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (field) {
        case 0: id = (Long) pcStateManager.
            replaceObjectField(this, index); return;
        case 1: owner = (SyncopeUser) pcStateManager.
            replaceObjectField(this, index); return;
        case 2: schema = (USchema) pcStateManager.
            replaceObjectField(this, index); return;
        case 3: uniqueValue = (UAttrUniqueValue) pcStateManager.
            replaceObjectField(this, index); return;
        case 4: values = (List) pcStateManager.
            replaceObjectField(this, index); return;
        }

        // Reached only for an index past the last own field, such as field 5.
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcReplaceField(indexes[i]);
        }
    }

    /**
     * Hands the current value of the selected field to the state manager, using the same index
     * mapping as pcReplaceField.
     */
    public void pcProvideField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (field) {
        case 0: pcStateManager.providedObjectField(this,
            index, id); return;
        case 1: pcStateManager.providedObjectField(this,
            index, owner); return;
        case 2: pcStateManager.providedObjectField(this,
            index, schema); return;
        case 3: pcStateManager.providedObjectField(this,
            index, uniqueValue); return;
        case 4: pcStateManager.providedObjectField(this,
            index, values); return;
        }

        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcProvideField(indexes[i]);
        }
    }

    /**
     * Copies references, so after copying field 4 both instances share one list object.
     */
    protected void pcCopyField(UAttr from, int field)
    {
        int index = field - pcInheritedFieldCount;
        if (index < 0) {
            super.pcCopyField(from, field);
            return;
        }
        switch (index) {
        case 0: id = from.id; return;
        case 1: owner = from.owner; return;
        case 2: schema = from.schema; return;
        case 3: uniqueValue = from.uniqueValue; return;
        case 4: values = from.values; return;
        }

        throw new IllegalArgumentException();
    }

    /**
     * Both instances must share the same state manager, and it must not be null.
     */
    public void pcCopyFields(Object fromObj, int[] fields) {
        UAttr o = (UAttr) fromObj;
        if (o.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(o, fields[i]);
        }
    }

    /**
     * UAttr never writes its key back into an existing object id. Both variants of this method
     * throw InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * Passes the id from the LongId to the field consumer at the absolute index of id. An oid that
     * is not a LongId fails the cast with ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(fc, oid);
        LongId o = (LongId) oid;
        fc.storeObjectField(0 + pcInheritedFieldCount, (Long) o.getId());
    }

    /**
     * Sets id directly from the LongId, without notifying a state manager.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId o = (LongId) oid;
        this.id = (Long) o.getId();
    }

    /**
     * Builds a LongId from a string form of the key, so the argument must be a String.
     */
    public Object pcNewObjectIdInstance(Object o) {
        return new LongId(uAttrClass != null ? uAttrClass : (uAttrClass = classForName("org.apache.syncope.core.persistence.beans.user.UAttr")), (String) o);
    }

    /**
     * Builds a LongId from the current id field, read directly.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId(uAttrClass != null ? uAttrClass : (uAttrClass = classForName("org.apache.syncope.core.persistence.beans.user.UAttr")), this.id);
    }

    /**
     * Without a state manager the raw field is returned. Otherwise accessingField is called first
     * with the absolute index, so the manager can load the field.
     */
    private static final Long pcGetid(UAttr inst) {
        if (inst.pcStateManager == null)
            return inst.id;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.id;
    }

    /**
     * Without a state manager the field is written directly. Otherwise the old and new values go
     * to settingObjectField, and the manager does the store instead of this method.
     */
    private static final void pcSetid(UAttr inst, Long val) {
        if (inst.pcStateManager == null) {
            inst.id = val;
        }
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.id, val, 0);
    }

    private static final SyncopeUser pcGetowner(UAttr inst) {
        if (inst.pcStateManager == null)
            return inst.owner;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.owner;
    }

    private static final void pcSetowner(UAttr inst, SyncopeUser val) {
        if (inst.pcStateManager == null) {
            inst.owner = val;
        }
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.owner, val, 0);
    }

    private static final USchema pcGetschema(UAttr inst) {
        if (inst.pcStateManager == null)
            return inst.schema;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.schema;
    }

    private static final void pcSetschema(UAttr inst, USchema val) {
        if (inst.pcStateManager == null) {
            inst.schema = val;
        }
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 2, inst.schema, val, 0);
    }

    private static final UAttrUniqueValue pcGetuniqueValue(UAttr inst) {
        if (inst.pcStateManager == null)
            return inst.uniqueValue;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return inst.uniqueValue;
    }

    private static final void pcSetuniqueValue(UAttr inst, UAttrUniqueValue val) {
        if (inst.pcStateManager == null) {
            inst.uniqueValue = val;
        }
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 3, inst.uniqueValue, val, 0);
    }

    /**
     * Returns the list itself. The state manager only learns that the field was read, not what is
     * done with the list afterwards.
     */
    private static final List pcGetvalues(UAttr inst) {
        if (inst.pcStateManager == null)
            return inst.values;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return inst.values;
    }

    private static final void pcSetvalues(UAttr inst, List val) {
        if (inst.pcStateManager == null) {
            inst.values = val;
        }
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 4, inst.values, val, 0);
    }

    /**
     * Checks pcSerializing before the default write and clears the detached state after it only if
     * that check was true.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing)
            pcSetDetachedState(null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Marks the instance as deserialized before its fields are restored.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }

    /**
     * Static fields initialise in source order, so the superclass reference and metadata arrays
     * are ready before the registration block runs.
     */
    private static Class pcPCSuperclass = abstractAttrClass != null ? abstractAttrClass : (abstractAttrClass = classForName("org.apache.syncope.core.persistence.beans.AbstractAttr"));
    /**
     * Positions must match the switch cases: id 0, owner 1, schema 2, uniqueValue 3, values 4.
     */
    private static String[] pcFieldNames = new String[] {"id", "owner", "schema", "uniqueValue", "values"};
    /**
     * Field types, in the same order as pcFieldNames.
     */
    private static Class[] pcFieldTypes = new Class[] {longClass != null ? longClass : (longClass = classForName("java.lang.Long")), syncopeUserClass != null ? syncopeUserClass : (syncopeUserClass = classForName("org.apache.syncope.core.persistence.beans.user.SyncopeUser")), uSchemaClass != null ? uSchemaClass : (uSchemaClass = classForName("org.apache.syncope.core.persistence.beans.user.USchema")), uAttrUniqueValueClass != null ? uAttrUniqueValueClass : (uAttrUniqueValueClass = classForName("org.apache.syncope.core.persistence.beans.user.UAttrUniqueValue")), listClass != null ? listClass : (listClass = classForName("java.util.List"))};
    private static byte[] pcFieldFlags = new byte[] {26, 26, 26, 26, 5};

    static {
        // Registers the class, its field metadata, AbstractAttr as persistent superclass, the
        // alias UAttr and a prototype instance with PCRegistry.
        PCRegistry.register(uAttrClass != null ? uAttrClass : (uAttrClass = classForName("org.apache.syncope.core.persistence.beans.user.UAttr")),
            pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "UAttr", new UAttr());
    } 

    /**
     * Turns a missing class into an unchecked error, so the lookup can be used in static field
     * initialisers.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
