/*
 * Persists a virtual attribute of a membership as a JPA entity linking one Membership owner to one
 * MVirSchema, and implements the OpenJPA PersistenceCapable contract itself. The public accessors
 * go through the static pcGet/pcSet helpers, which read and write the fields directly when no
 * state manager is attached and otherwise report each access or change to it. The state manager in
 * turn drives pcReplaceField, pcProvideField and pcCopyField with absolute field indices, which
 * each method maps to its own two fields or passes to the superclass. The static initializer
 * registers the field metadata with PCRegistry once the static arrays are built.
 */
package org.apache.syncope.core.persistence.beans.membership;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractAttributable;
import org.apache.syncope.core.persistence.beans.AbstractVirAttr;
import org.apache.syncope.core.persistence.beans.AbstractVirSchema;

/**
 * Virtual attribute to be used for virtual values to be put into external resources.
 *
 */
@Entity
public class MVirAttr extends AbstractVirAttr implements PersistenceCapable {

    /**
     * Id.
     */
    private static final long serialVersionUID = 7774760571251641332L;

    /**
     * Relative managed field 0; the public setter only accepts a Membership, so a caller passing
     * another owner type gets a ClassCastException.
     */
    @ManyToOne
    private Membership owner;

    /**
     * Relative managed field 1, loaded eagerly together with the attribute.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private MVirSchema virtualSchema;

    // CHECKSTYLE-OFF OVisibility, DeclaredVariableType, FinalParameters
    // ---- Fields for use in generated methods ----
    private static int pcInheritedFieldCount = AbstractVirAttr.pcGetManagedFieldCount();
    /**
     * The order here fixes the relative indices used by every switch below, and pcFieldTypes and
     * pcFieldFlags are parallel to it, so a field that is added or moved must be changed in all of
     * them.
     */
    private static String[] pcFieldNames = new String[]{
        "owner", "virtualSchema"};
    /**
     * Each type is loaded once and cached in the static Class fields at the end of the class;
     * loadClass turns a missing class into an Error, so class initialization fails outright.
     */
    private static Class[] pcFieldTypes = new Class[]{
        MVirAttr.membershipClass != null ? MVirAttr.membershipClass : (MVirAttr.membershipClass = loadClass(
        "org.apache.syncope.core.persistence.beans.membership.Membership")), MVirAttr.mVirSchemaClass != null ? MVirAttr.mVirSchemaClass : (MVirAttr.mVirSchemaClass = loadClass(
        "org.apache.syncope.core.persistence.beans.membership.MVirSchema"))};
    private static byte[] pcFieldFlags = new byte[]{26, 26};
    private static Class pcPCSuperclass = MVirAttr.abstractVirAttrClass != null ? MVirAttr.abstractVirAttrClass : (MVirAttr.abstractVirAttrClass = loadClass(
            "org.apache.syncope.core.persistence.beans.AbstractVirAttr"));

    static {
        // Runs after the static arrays above because static initializers execute in textual order;
        // moved earlier, it would register null arrays. It also creates an instance while the
        // class is still initializing.
        PCRegistry.register(
                MVirAttr.mVirAttrClass != null ? MVirAttr.mVirAttrClass : (MVirAttr.mVirAttrClass = loadClass(
                "org.apache.syncope.core.persistence.beans.membership.MVirAttr")),
                pcFieldNames,
                pcFieldTypes,
                pcFieldFlags,
                pcPCSuperclass,
                "MVirAttr",
                new MVirAttr());
    }

    // CHECKSTYLE-ON OVisibility, DeclaredVariableType, FinalParameters
    /**
     * {@inheritDoc }
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends AbstractAttributable> T getOwner() {
        // Reading through pcGetowner lets an attached state manager see the access first; the
        // unchecked cast means a caller that asks for a type other than Membership fails with
        // ClassCastException where the result is used.
        return (T) pcGetowner(this);
    }

    /**
     * {@inheritDoc }
     *
     * @param owner membership
     */
    @Override
    public <T extends AbstractAttributable> void setOwner(final T owner) {
        // A null owner fails this test and then throws NullPointerException while building the
        // message, so this setter cannot clear the owner.
        if (!(owner instanceof Membership)) {
            throw new ClassCastException("expected type Membership, found: " + owner.getClass().getName());
        }
        pcSetowner(this, (Membership) owner);
    }

    /**
     * {@inheritDoc }
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends AbstractVirSchema> T getVirtualSchema() {
        return (T) pcGetvirtualSchema(this);
    }

    /**
     * {@inheritDoc }
     *
     * @param virtualSchema virtual schema
     */
    @Override
    public <T extends AbstractVirSchema> void setVirtualSchema(final T virtualSchema) {
        // Same rule as setOwner: only an MVirSchema passes, and null throws NullPointerException
        // from getClass.
        if (!(virtualSchema instanceof MVirSchema)) {
            throw new ClassCastException(
                    "expected type MVirSchema, found: " + virtualSchema.getClass().getName());
        }
        pcSetvirtualSchema(this, (MVirSchema) virtualSchema);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public List<String> getValues() {
        // Returns the same immutable empty list whatever the state of the instance, so adding to
        // the result throws UnsupportedOperationException.
        return Collections.<String>emptyList();
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    // CHECKSTYLE-OFF OVisibility, DeclaredVariableType
    // ---- Utility methods for use in generated methods ----
    static Class loadClass(String className) {
        // Wraps the checked ClassNotFoundException in NoClassDefFoundError so this can be called
        // from static field initializers, which may not throw checked exceptions.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // CHECKSTYLE-ON OVisibility, DeclaredVariableType
    // ---- Persistence-by-reachability methods ----
    @Override
    protected void pcClearFields() {
        // Inherited fields are cleared first, then the two fields of this class, leaving an
        // instance with no owner or schema.
        super.pcClearFields();
        owner = null;
        virtualSchema = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        MVirAttr result = new MVirAttr();
        // Fields are cleared before the state manager is attached, and key values from the object
        // id are copied last by the inherited pcCopyKeyFieldsFromObjectId, since this class
        // declares no key fields.
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        // Same as the overload above but without an object id, so no key values are copied.
        MVirAttr result = new MVirAttr();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Adds this class's two fields to the superclass total, the same way pcInheritedFieldCount is
     * computed from AbstractVirAttr; with 3 inherited fields this returns 5.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractVirAttr.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        // Example: with 3 inherited fields, index 3 maps to owner, 4 to virtualSchema, 0 to 2 go
        // to the superclass, and 5 or more throw IllegalArgumentException.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                // The state manager supplies the new value; the cast throws ClassCastException if
                // it returns anything other than a Membership.
                owner = (Membership) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 1:
                virtualSchema = (MVirSchema) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    @Override
    public void pcProvideField(int fieldIndex) {
        // Hands the current field value to the state manager directly, without the accessingField
        // call the getters make.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                pcStateManager.providedObjectField(this, fieldIndex, owner);
                return;
            case 1:
                pcStateManager.providedObjectField(this, fieldIndex, virtualSchema);
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies the reference, so both instances then point at the same Membership or schema object.
     */
    protected void pcCopyField(MVirAttr from, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(from, fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                owner = from.owner;
                return;
            case 1:
                virtualSchema = from.virtualSchema;
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object fromObject, int[] fieldIndices) {
        // A source of another class fails this cast with ClassCastException before any other
        // check.
        MVirAttr other = (MVirAttr) fromObject;
        // Both instances must be managed by the same state manager; two detached instances pass
        // this check because both are null, and are rejected by the next one.
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(other, fieldIndices[i]);
        }
    }

    @Override
    public Class pcGetIDOwningClass() {
        // Loads and caches this class on first use, through the same field the static initializer
        // fills.
        return mVirAttrClass != null ? mVirAttrClass : (mVirAttrClass = loadClass(
                "org.apache.syncope.core.persistence.beans.membership.MVirAttr"));
    }

    // ---- Per-class providers ----
    private static final Membership pcGetowner(MVirAttr instance) {
        // Without a state manager the field is read as is, with no tracking.
        if (instance.pcStateManager == null) {
            return instance.owner;
        }
        // Otherwise the manager is told the absolute index first, so a field not yet loaded can be
        // fetched before it is returned.
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.owner;
    }

    private static final void pcSetowner(MVirAttr instance, Membership value) {
        if (instance.pcStateManager == null) {
            instance.owner = value;
            return;
        }
        // When attached, the field is not assigned here; the old and new values go to the state
        // manager, which decides whether and how the field is written back.
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.owner, value, 0);
    }

    private static final MVirSchema pcGetvirtualSchema(MVirAttr instance) {
        if (instance.pcStateManager == null) {
            return instance.virtualSchema;
        }
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.virtualSchema;
    }

    private static final void pcSetvirtualSchema(MVirAttr instance, MVirSchema value) {
        if (instance.pcStateManager == null) {
            instance.virtualSchema = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.virtualSchema, value, 0);
    }

    // CHECKSTYLE-ON OVisibility, DeclaredVariableType, FinalParameters
    // ---- Serialization methods ----
    private void writeObject(ObjectOutputStream s) throws IOException {
        // The flag is read before writing, and the detached state is cleared only after
        // defaultWriteObject, so the written stream still carries it.
        boolean serializing = pcSerializing();
        s.defaultWriteObject();
        if (!serializing) {
            return;
        }
        pcSetDetachedState(null);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Marks the instance as deserialized before its fields are read back.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        s.defaultReadObject();
    }
    // CHECKSTYLE-ON OVisibility, DeclaredVariableType, FinalParameters
    // CHECKSTYLE-OFF OVisibility, DeclaredVariableType, FinalParameters
    // ---- Class fields ----
    static Class abstractVirAttrClass;
    /**
     * Caches for loaded Class objects; they have no initializer, so values stored into them during
     * static initialization above are not overwritten.
     */
    static Class membershipClass;
    static Class mVirSchemaClass;
    static Class mVirAttrClass;
    // CHECKSTYLE-ON OVisibility, DeclaredVariableType, FinalParameters
}
