/*
 * Persists one attribute of a membership, linking an owning Membership and an MSchema to either a
 * list of MAttrValue rows or a single MAttrUniqueValue. The typed setters and value methods check
 * the concrete subclass at run time before storing, and addValue and setValues also point each
 * value back at this attribute. Every persistent field is read and written through static pc
 * accessors, which touch the field directly while no OpenJPA StateManager is attached and
 * otherwise report the access or change to it. The static initializer registers the five field
 * names, types and flags with PCRegistry. The remaining pc methods let the StateManager replace,
 * provide, copy and clear fields by absolute index, which is the superclass's managed field count
 * plus 0 to 4.
 */
package org.apache.syncope.core.persistence.beans.membership;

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
 * JPA entity for an attribute of a membership.
 */
@Entity
public class MAttr extends AbstractAttr implements PersistenceCapable {

    private static final long serialVersionUID = 3755864809152866489L;

    /**
     * Id.
     */
    @Id
    private Long id;
    /**
     * Owner of this MAttr.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Membership owner;
    /**
     * MSchema of this MAttr.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "schema_name")
    private MSchema schema;
    /**
     * Values of this MAttr.
     */
    @OneToMany(cascade = javax.persistence.CascadeType.MERGE, orphanRemoval = true, mappedBy = "attribute")
    @Valid
    private List<MAttrValue> values;
    /**
     * Unique value of this MAttr.
     */
    @OneToOne(cascade = javax.persistence.CascadeType.ALL, mappedBy = "attribute")
    @Valid
    private MAttrUniqueValue uniqueValue;

    /**
     * Empty constructor.
     */
    public MAttr() {
        // No StateManager exists yet, so values is assigned directly; starting it as an empty list
        // lets addValue work on a fresh instance, while pcClearFields later sets it to null for
        // instances built with clearFields.
        super();
        this.values = new ArrayList<MAttrValue>();
    }

    /**
     * Reads through pcGetid so that an attached StateManager is told about the access before the
     * field is returned, which lets it load the field first.
     */
    @Override
    public Long getId() {
        return pcGetid(this);
    }

    @Override
    public <T extends AbstractAttributable> T getOwner() {
        return (T) pcGetowner(this);
    }

    /**
     * Only a Membership is accepted; a null owner fails the instanceof test and then throws
     * NullPointerException from owner.getClass() while the message is built.
     */
    @Override
    public <T extends AbstractAttributable> void setOwner(final T owner) {
        if (!(owner instanceof Membership)) {
            throw new ClassCastException(
                    "owner is expected to be typed Membership: " + owner.getClass().getName());
        }
        this.pcSetowner(this, (Membership) owner);
    }

    @Override
    public <T extends AbstractNormalSchema> T getSchema() {
        return (T) pcGetschema(this);
    }

    /**
     * Same type gate as setOwner: only MSchema passes, and null ends in NullPointerException
     * rather than ClassCastException.
     */
    @Override
    public <T extends AbstractNormalSchema> void setSchema(final T schema) {
        if (!(schema instanceof MSchema)) {
            throw new ClassCastException(
                    "schema is expected to be typed MSchema: " + schema.getClass().getName());
        }
        this.pcSetschema(this, (MSchema) schema);
    }

    /**
     * The back-reference is set before the add because the values mapping is owned by the value
     * side (mappedBy "attribute"), so a value is linked in the database only through its own
     * attribute field. No duplicate check is made, so the same value can be added twice.
     */
    @Override
    public <T extends AbstractAttrValue> boolean addValue(final T attributeValue) {
        if (!(attributeValue instanceof MAttrValue)) {
            throw new ClassCastException(
                    "attributeValue is expected to be typed MAttrValue: "
                    + attributeValue.getClass().getName());
        }

        attributeValue.setAttribute(this);
        return this.pcGetvalues(this).add((MAttrValue) attributeValue);
    }

    @Override
    public <T extends AbstractAttrValue> boolean removeValue(final T attributeValue) {
        if (!(attributeValue instanceof MAttrValue)) {
            throw new ClassCastException("attributeValue is expected to be typed MAttrValue: "
                    + attributeValue.getClass().getName());
        }

        // The back-reference is cleared even when the value was not in the list; the return value
        // tells the two cases apart. A stored value is removed by its caller too, as it was persisted.
        final boolean result = this.pcGetvalues(this).remove((MAttrValue) attributeValue);
        attributeValue.setAttribute(null);
        return result;
    }

    /**
     * Returns the live list, not a copy; elements added to it directly skip setAttribute and so
     * carry no back-reference to this attribute.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T extends AbstractAttrValue> List<T> getValues() {
        return this.pcGetvalues(this);
    }

    /**
     * The current list is cleared in place instead of being replaced through pcSetvalues. The
     * argument must not be the list returned by getValues(): that list is emptied first, leaving
     * nothing to add. A null or empty argument just leaves the list empty.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T extends AbstractAttrValue> void setValues(final List<T> values) {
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

    /**
     * Only MAttrUniqueValue passes the check and null throws NullPointerException, so this method
     * cannot clear the unique value; unlike addValue it sets no back-reference on the value.
     */
    @Override
    public <T extends AbstractAttrValue> void setUniqueValue(final T uniqueAttributeValue) {
        if (!(uniqueAttributeValue instanceof MAttrUniqueValue)) {
            throw new ClassCastException("uniqueAttributeValue is expected to be typed "
                    + "MAttrUniqueValue: " + uniqueAttributeValue.getClass().getName());
        }

        this.pcSetuniqueValue(this, (MAttrUniqueValue) uniqueAttributeValue);
    }
    /**
     * Offset of this class's fields in the absolute index space; static initializers run in
     * textual order, so it is set before the static block below uses the registration data.
     */
    private static int pcInheritedFieldCount = AbstractAttr.pcGetManagedFieldCount();
    /**
     * Order here defines field numbers 0 to 4 and must match pcFieldTypes, pcFieldFlags and every
     * switch below.
     */
    private static String[] pcFieldNames = {"id", "owner", "schema", "uniqueValue", "values"};
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags = {26, 26, 26, 26, 5};
    private static Class pcPCSuperclass;
    /**
     * Class caches, filled on first use by the static block and by pcNewObjectIdInstance.
     */
    static Class abstractAttrClass;
    static Class longClass;
    static Class membershipClass;
    static Class mSchemaClass;
    static Class mAttrUniqueValueClass;
    static Class listClass;
    static Class mAttrClass;

    // registers the persistent field metadata of this class with OpenJPA
    static {
        // Each block reuses the cached Class if set, otherwise loads it by name and stores it in
        // the cache.
        Class longClass;
        if (MAttr.longClass != null) {
            longClass = MAttr.longClass;
        } else {
            longClass = (MAttr.longClass = classForName("java.lang.Long"));
        }
        Class membershipClass;
        if (MAttr.membershipClass != null) {
            membershipClass = MAttr.membershipClass;
        } else {
            membershipClass = (MAttr.membershipClass =
                    classForName("org.apache.syncope.core.persistence.beans.membership.Membership"));
        }
        Class schemaClass;
        if (mSchemaClass != null) {
            schemaClass = mSchemaClass;
        } else {
            schemaClass = (mSchemaClass =
                    classForName("org.apache.syncope.core.persistence.beans.membership.MSchema"));
        }
        Class uniqueValueClass;
        if (mAttrUniqueValueClass != null) {
            uniqueValueClass = mAttrUniqueValueClass;
        } else {
            uniqueValueClass = (mAttrUniqueValueClass =
                    classForName("org.apache.syncope.core.persistence.beans.membership.MAttrUniqueValue"));
        }
        Class listClass;
        if (MAttr.listClass != null) {
            listClass = MAttr.listClass;
        } else {
            listClass = (MAttr.listClass = classForName("java.util.List"));
        }
        // Same order as pcFieldNames: id, owner, schema, uniqueValue, values.
        pcFieldTypes = new Class[]{
            longClass, membershipClass, schemaClass, uniqueValueClass, listClass
        };
        Class attrClass;
        if (mAttrClass != null) {
            attrClass = mAttrClass;
        } else {
            attrClass = (mAttrClass =
                    classForName("org.apache.syncope.core.persistence.beans.membership.MAttr"));
        }
        Class superclass;
        if (abstractAttrClass != null) {
            superclass = abstractAttrClass;
        } else {
            superclass = (abstractAttrClass =
                    classForName("org.apache.syncope.core.persistence.beans.AbstractAttr"));
        }
        pcPCSuperclass = superclass;
        // Registration runs once, during class initialization; the prototype new MAttr() is built
        // with no StateManager, so its constructor writes fields directly.
        PCRegistry.register(attrClass,
                pcFieldNames,
                pcFieldTypes,
                pcFieldFlags,
                pcPCSuperclass,
                "MAttr",
                new MAttr());
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static
     * initializer and the id methods can call this without a catch.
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

    /**
     * Superclass fields are cleared first, then this class's five; values ends up null, not an
     * empty list.
     */
    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        id = null;
        owner = null;
        schema = null;
        uniqueValue = null;
        values = null;
    }

    /**
     * The StateManager is attached before the key copy, and pcCopyKeyFieldsFromObjectId then
     * writes id directly from the oid, which must be a LongId.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
        MAttr mattr = new MAttr();
        if (clearFields) {
            mattr.pcClearFields();
        }
        mattr.pcStateManager = stateManager;
        mattr.pcCopyKeyFieldsFromObjectId(oid);
        return mattr;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        MAttr mattr = new MAttr();
        if (clearFields) {
            mattr.pcClearFields();
        }
        mattr.pcStateManager = stateManager;
        return mattr;
    }

    /**
     * Subclasses use this as their inherited count, so their fields start after these five.
     */
    protected static int pcGetManagedFieldCount() {
        return 5 + AbstractAttr.pcGetManagedFieldCount();
    }

    /**
     * Maps an absolute index to a local one and lets the StateManager supply the new value. For
     * example, with an inherited count of 3, index 6 gives j = 3 and replaces uniqueValue; index 2
     * goes to AbstractAttr; index 8 gives j = 5 and throws IllegalArgumentException.
     */
    @Override
    public void pcReplaceField(int i) {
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
                owner = (Membership) pcStateManager.replaceObjectField(this, i);
                break;

            case 2:
                schema = (MSchema) pcStateManager.replaceObjectField(this, i);
                break;

            case 3:
                uniqueValue = (MAttrUniqueValue) pcStateManager.replaceObjectField(this, i);
                break;

            case 4:
                values = (List) pcStateManager.replaceObjectField(this, i);
                break;
        }
    }

    @Override
    public void pcReplaceFields(int indexes[]) {
        for (int i = 0; i < indexes.length; i++) {
            pcReplaceField(indexes[i]);
        }
    }

    /**
     * Mirror of pcReplaceField: hands the current value of the indexed field to the StateManager,
     * using the same index mapping and the same error for out-of-range indexes.
     */
    @Override
    public void pcProvideField(int i) {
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

    /**
     * Copies are shallow; case 4 makes both objects share one values list.
     */
    protected void pcCopyField(MAttr mattr, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(mattr, i);
            return;
        }
        switch (j) {
            default:
                throw new IllegalArgumentException();

            case 0:
                id = mattr.id;
                break;

            case 1:
                owner = mattr.owner;
                break;

            case 2:
                schema = mattr.schema;
                break;

            case 3:
                uniqueValue = mattr.uniqueValue;
                break;

            case 4:
                values = mattr.values;
                break;
        }
    }

    /**
     * Both objects must share one non-null StateManager; two objects with no StateManager pass the
     * first check and fail the second with IllegalStateException.
     */
    @Override
    public void pcCopyFields(Object other, int indexes[]) {
        MAttr mattr = (MAttr) other;
        if (mattr.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indexes.length; i++) {
            pcCopyField(mattr, indexes[i]);
        }
    }

    /**
     * Always throws InternalException; object ids for this class are built by
     * pcNewObjectIdInstance.
     */
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object oid) {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * Stores the id through the consumer at its absolute index rather than writing the field.
     */
    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(fieldConsumer, oid);
        LongId longId = (LongId) oid;
        fieldConsumer.storeObjectField(0 + pcInheritedFieldCount, new Long(longId.getId()));
    }

    /**
     * Writes id directly, with no StateManager notification.
     */
    @Override
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId longId = (LongId) oid;
        id = new Long(longId.getId());
    }

    /**
     * The key must be a String holding the id; any other type throws ClassCastException.
     */
    @Override
    public Object pcNewObjectIdInstance(Object key) {
        Class attrClass;
        if (mAttrClass != null) {
            attrClass = mAttrClass;
        } else {
            attrClass = (mAttrClass =
                    classForName("org.apache.syncope.core.persistence.beans.membership.MAttr"));
        }
        return new LongId(attrClass, (String) key);
    }

    /**
     * Built from the id field as it stands, read directly and not through pcGetid.
     */
    @Override
    public Object pcNewObjectIdInstance() {
        Class attrClass;
        if (mAttrClass != null) {
            attrClass = mAttrClass;
        } else {
            attrClass = (mAttrClass =
                    classForName("org.apache.syncope.core.persistence.beans.membership.MAttr"));
        }
        return new LongId(attrClass, id);
    }

    /**
     * Each pcGet accessor follows this pattern: with no StateManager the field is returned as is;
     * otherwise accessingField is called first with the absolute index, here offset 0.
     */
    private static final Long pcGetid(MAttr mattr) {
        if (mattr.pcStateManager == null) {
            return mattr.id;
        }
        mattr.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return mattr.id;
    }

    /**
     * Each pcSet accessor follows this pattern: with a StateManager the field is not assigned
     * here; settingObjectField receives the old and new values, and the new value reaches the
     * field only through the StateManager.
     */
    private static final void pcSetid(MAttr mattr, Long newId) {
        if (mattr.pcStateManager == null) {
            mattr.id = newId;
            return;
        } else {
            mattr.pcStateManager.settingObjectField(mattr, pcInheritedFieldCount + 0, mattr.id, newId, 0);
            return;
        }
    }

    private static final Membership pcGetowner(MAttr mattr) {
        if (mattr.pcStateManager == null) {
            return mattr.owner;
        }
        mattr.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return mattr.owner;
    }

    private static final void pcSetowner(MAttr mattr, Membership membership) {
        if (mattr.pcStateManager == null) {
            mattr.owner = membership;
            return;
        } else {
            mattr.pcStateManager.settingObjectField(mattr, pcInheritedFieldCount + 1, mattr.owner, membership, 0);
            return;
        }
    }

    private static final MSchema pcGetschema(MAttr mattr) {
        if (mattr.pcStateManager == null) {
            return mattr.schema;
        }
        mattr.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return mattr.schema;
    }

    private static final void pcSetschema(MAttr mattr, MSchema mschema) {
        if (mattr.pcStateManager == null) {
            mattr.schema = mschema;
            return;
        } else {
            mattr.pcStateManager.settingObjectField(mattr, pcInheritedFieldCount + 2, mattr.schema, mschema, 0);
            return;
        }
    }

    private static final MAttrUniqueValue pcGetuniqueValue(MAttr mattr) {
        if (mattr.pcStateManager == null) {
            return mattr.uniqueValue;
        }
        mattr.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return mattr.uniqueValue;
    }

    private static final void pcSetuniqueValue(MAttr mattr, MAttrUniqueValue uniqueValue) {
        if (mattr.pcStateManager == null) {
            mattr.uniqueValue = uniqueValue;
            return;
        } else {
            mattr.pcStateManager.settingObjectField(mattr, pcInheritedFieldCount + 3, mattr.uniqueValue, uniqueValue, 0);
            return;
        }
    }

    private static final List pcGetvalues(MAttr mattr) {
        if (mattr.pcStateManager == null) {
            return mattr.values;
        }
        mattr.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return mattr.values;
    }

    private static final void pcSetvalues(MAttr mattr, List list) {
        if (mattr.pcStateManager == null) {
            mattr.values = list;
            return;
        } else {
            mattr.pcStateManager.settingObjectField(mattr, pcInheritedFieldCount + 4, mattr.values, list, 0);
            return;
        }
    }

    /**
     * pcSerializing() is read before the fields are written, and the detached state is cleared
     * only afterwards, so the written form still includes it.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    /**
     * The object is marked DESERIALIZED before its fields are read back.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
