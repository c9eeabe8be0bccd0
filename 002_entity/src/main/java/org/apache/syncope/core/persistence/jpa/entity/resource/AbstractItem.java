/*
 * Persistent mapping item that pairs an internal attribute name with an external one and carries
 * flags for mandatory, connector-object-key and password mapping, a mapping purpose and optional
 * JEXL transformers for propagation and pull. Every public accessor goes through a static
 * pcGet/pcSet helper that reads or writes the field directly when no OpenJPA state manager is
 * attached, and otherwise reports the access or change to that manager by absolute field index.
 * The static block registers field names, types and flags with PCRegistry, and the
 * pcReplace/pcProvide/pcCopy methods translate an absolute index into one of this class's eight
 * fields or pass it to the superclass.
 */
package org.apache.syncope.core.persistence.jpa.entity.resource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.NotNull;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;
import org.apache.syncope.common.lib.types.MappingPurpose;
import org.apache.syncope.core.persistence.api.entity.resource.Item;
import org.apache.syncope.core.persistence.jpa.entity.AbstractGeneratedKeyEntity;

/**
 * Abstract mapping item.
 */
@MappedSuperclass
public abstract class AbstractItem extends AbstractGeneratedKeyEntity implements Item, PersistenceCapable {

    private static final long serialVersionUID = 5552380143129988272L;

    /**
     * Internal (schema) attribute name.
     */
    @NotNull
    private String intAttrName;

    /**
     * External attribute name.
     */
    @NotNull
    private String extAttrName;


    /**
     * Condition telling whether this item is mandatory.
     */
    @NotNull
    private String mandatoryCondition = Boolean.FALSE.toString();

    /**
     * Whether this item maps the connector object key.
     */
    @NotNull
    private Boolean connObjectKey = false;

    /**
     * Whether this item maps the password.
     */
    @NotNull
    private Boolean password = false;

    /**
     * Mapping purpose.
     */
    @Enumerated(EnumType.STRING)
    @NotNull
    private MappingPurpose purpose;

    /**
     * Optional JEXL transformer for propagation.
     */
    @Column(name = "propJEXL")
    private String propagationJEXLTransformer;

    /**
     * Optional JEXL transformer for pull.
     */
    @Column(name = "pullJEXL")
    private String pullJEXLTransformer;

    /**
     * Reads through pcGetextAttrName, so a managed instance tells its state manager about the
     * access before the value is returned.
     */
    @Override
    public String getExtAttrName() {
        return this.pcGetextAttrName(this);
    }

    /**
     * Delegates to pcSetextAttrName; on a managed instance the field is not assigned there, and
     * the state manager is told of the old and new values.
     */
    public void setExtAttrName(final String extAttrName) {
        this.pcSetextAttrName(this, extAttrName);
    }

    /**
     * The default is the string form of Boolean.FALSE, so a fresh item starts out as not
     * mandatory.
     */
    public String getMandatoryCondition() {
        return this.pcGetmandatoryCondition(this);
    }

    public void setMandatoryCondition(final String condition) {
        this.pcSetmandatoryCondition(this, condition);
    }

    @Override
    public String getIntAttrName() {
        return this.pcGetintAttrName(this);
    }

    public void setIntAttrName(final String intAttrName) {
        this.pcSetintAttrName(this, intAttrName);
    }

    @Override
    public boolean isConnObjectKey() {
        return this.pcGetconnObjectKey(this);
    }

    /**
     * The primitive argument is boxed to Boolean before it reaches pcSetconnObjectKey.
     */
    public void setConnObjectKey(final boolean connObjectKey) {
        this.pcSetconnObjectKey(this, connObjectKey);
    }

    @Override
    public boolean isPassword() {
        return this.pcGetpassword(this);
    }

    public void setPassword(final boolean password) {
        this.pcSetpassword(this, password);
    }

    public MappingPurpose getPurpose() {
        return this.pcGetpurpose(this);
    }

    public void setPurpose(final MappingPurpose purpose) {
        this.pcSetpurpose(this, purpose);
    }

    public String getPropagationJEXLTransformer() {
        return this.pcGetpropagationJEXLTransformer(this);
    }


    public void setPropagationJEXLTransformer(final String propagationJEXLTransformer) {
        this.pcSetpropagationJEXLTransformer(this, propagationJEXLTransformer);
    }

    public String getPullJEXLTransformer() {
        return this.pcGetpullJEXLTransformer(this);
    }

    public void setPullJEXLTransformer(final String pullJEXLTransformer) {
        this.pcSetpullJEXLTransformer(this, pullJEXLTransformer);
    }

    /**
     * Number of managed fields declared above this class; each local field's absolute index is
     * this count plus its position in pcFieldNames, and it is fixed once, during class
     * initialisation.
     */
    private static int pcInheritedFieldCount = org.apache.syncope.core.persistence.jpa.entity.AbstractGeneratedKeyEntity.pcGetManagedFieldCount();
    /**
     * Positions in this array are the local field numbers used by every switch, by pcFieldTypes
     * and by pcFieldFlags, so the four must stay in the same order; adding a field means updating
     * all of them and the count returned by pcGetManagedFieldCount.
     */
    private static java.lang.String[] pcFieldNames = new java.lang.String[]{"connObjectKey", "extAttrName", "intAttrName", "mandatoryCondition", "password", "propagationJEXLTransformer", "pullJEXLTransformer", "purpose"};
    /**
     * Filled in the static block in the same order as pcFieldNames, with Boolean for the two
     * flags, MappingPurpose for purpose and String for the rest.
     */
    private static java.lang.Class[] pcFieldTypes;
    /**
     * One flag byte per entry of pcFieldNames, passed unchanged to PCRegistry.register.
     */
    private static byte[] pcFieldFlags;
    /**
     * Superclass whose managed fields come before this class's, resolved once and cached in the
     * abstractGeneratedKeyEntityClass field.
     */
    private static java.lang.Class pcPCSuperclass =
            AbstractItem.abstractGeneratedKeyEntityClass != null ?
            AbstractItem.abstractGeneratedKeyEntityClass :
            (AbstractItem.abstractGeneratedKeyEntityClass =
                    classForName("org.apache.syncope.core.persistence.jpa.entity.AbstractGeneratedKeyEntity"));

    /**
     * Cache for the Class of this type, filled the first time it is needed by the registration
     * call or by pcGetIDOwningClass.
     */
    static java.lang.Class abstractItemClass;
    static java.lang.Class abstractGeneratedKeyEntityClass;

    /**
     * Shared caches for the field type classes; each ternary in the static block fills one only if
     * it is still null, so later entries reuse it.
     */
    static java.lang.Class booleanClass;
    static java.lang.Class stringClass;
    static java.lang.Class mappingPurposeClass;

    // OpenJPA enhancement metadata registration
    static {
        // Each entry matches the field at the same position in pcFieldNames, for example position
        // 7 is purpose and resolves MappingPurpose.
        pcFieldTypes = (new java.lang.Class[]{
                AbstractItem.booleanClass != null ?
                AbstractItem.booleanClass :
                (AbstractItem.booleanClass = classForName("java.lang.Boolean")),
                AbstractItem.stringClass != null ?
                AbstractItem.stringClass :
                (AbstractItem.stringClass = classForName("java.lang.String")),
                AbstractItem.stringClass != null ?
                AbstractItem.stringClass :
                (AbstractItem.stringClass = classForName("java.lang.String")),
                AbstractItem.stringClass != null ?
                AbstractItem.stringClass :
                (AbstractItem.stringClass = classForName("java.lang.String")),
                AbstractItem.booleanClass != null ?
                AbstractItem.booleanClass :
                (AbstractItem.booleanClass = classForName("java.lang.Boolean")),
                AbstractItem.stringClass != null ?
                AbstractItem.stringClass :
                (AbstractItem.stringClass = classForName("java.lang.String")),
                AbstractItem.stringClass != null ?
                AbstractItem.stringClass :
                (AbstractItem.stringClass = classForName("java.lang.String")),
                AbstractItem.mappingPurposeClass != null ?
                AbstractItem.mappingPurposeClass :
                (AbstractItem.mappingPurposeClass =
                        classForName("org.apache.syncope.common.lib.types.MappingPurpose"))});
        pcFieldFlags = (new byte[]{
                26,
                26,
                26,
                26,
                26,
                26,
                26,
                26});
        // Registration goes last because it hands over pcFieldTypes and pcFieldFlags, which must
        // already be filled; the null instance argument reflects that this abstract class cannot
        // supply one.
        PCRegistry.register
                (AbstractItem.abstractItemClass != null ?
                AbstractItem.abstractItemClass :
                (AbstractItem.abstractItemClass =
                        classForName("org.apache.syncope.core.persistence.jpa.entity.resource.AbstractItem")),
                AbstractItem.pcFieldNames,
                AbstractItem.pcFieldTypes,
                AbstractItem.pcFieldFlags,
                AbstractItem.pcPCSuperclass,
               "AbstractItem",
               (PersistenceCapable) null);
    }

    /**
     * Resolves a class by name for the lazily filled class fields, turning a missing class into
     * NoClassDefFoundError so it can be thrown from static initialisation.
     */
    static java.lang.Class classForName(java.lang.String s) {
        // The name is resolved with Class.forName, so the class is initialised as part of the
        // lookup.
        try {
            return java.lang.Class.forName(s);
        } catch (java.lang.ClassNotFoundException cnfe) {
            // Only the message of the ClassNotFoundException is kept; the original exception is
            // not attached as a cause.
            throw new java.lang.NoClassDefFoundError
                    (cnfe.getMessage());
        }
    }

    /**
     * The superclass clears its fields first, then all eight local fields are set to null,
     * including the flags and mandatoryCondition, which are left without their defaults.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.connObjectKey = null;
        this.extAttrName = null;
        this.intAttrName = null;
        this.mandatoryCondition = null;
        this.password = null;
        this.propagationJEXLTransformer = null;
        this.pullJEXLTransformer = null;
        this.purpose = null;
    }

    /**
     * The class is abstract, so no instance can be created here and the request fails with
     * UserException.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clear) {
        throw new UserException();
    }

    /**
     * Eight local fields on top of the superclass count; this must equal the length of
     * pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 8 + AbstractGeneratedKeyEntity.pcGetManagedFieldCount();
    }

    /**
     * The absolute index is turned into a local one by subtracting pcInheritedFieldCount; a
     * negative result belongs to a superclass field and is forwarded to super.
     */
    public void pcReplaceField(int fieldIndex) {
        int i = fieldIndex - AbstractItem.pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        // Local numbers follow pcFieldNames; if k fields are inherited, absolute index k+3 gives
        // i=3, so mandatoryCondition takes the value the state manager returns. String fields use
        // replaceStringField, while the Boolean and enum fields use replaceObjectField with a
        // cast.
        switch (i) {
            case 0:
                this.connObjectKey = ((Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex));
                return;
            case 1:
                this.extAttrName = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 2:
                this.intAttrName = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 3:
                this.mandatoryCondition = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 4:
                this.password = ((Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex));
                return;
            case 5:
                this.propagationJEXLTransformer = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 6:
                this.pullJEXLTransformer = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 7:
                this.purpose = ((MappingPurpose) this.pcStateManager.replaceObjectField(this, fieldIndex));
                return;
        }
        // Reached for a local number of 8 or more, which no field of this class uses.
        throw new IllegalArgumentException();
    }

    /**
     * Handles the indices one by one in array order; an empty array does nothing and any bad index
     * stops the loop with the exception from pcReplaceField.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        for (int j = 0; j < fieldIndices.length; j++) {
            pcReplaceField(fieldIndices[j]);
        }
    }

    /**
     * Mirror of pcReplaceField: the same index split and numbering, but the current field value is
     * handed to the state manager instead of taken from it.
     */
    public void pcProvideField(int fieldIndex) {
        int i = fieldIndex - AbstractItem.pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.connObjectKey);
                return;
            case 1:
                this.pcStateManager.providedStringField(this, fieldIndex, this.extAttrName);
                return;
            case 2:
                this.pcStateManager.providedStringField(this, fieldIndex, this.intAttrName);
                return;
            case 3:
                this.pcStateManager.providedStringField(this, fieldIndex, this.mandatoryCondition);
                return;
            case 4:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.password);
                return;
            case 5:
                this.pcStateManager.providedStringField(this, fieldIndex, this.propagationJEXLTransformer);
                return;
            case 6:
                this.pcStateManager.providedStringField(this, fieldIndex, this.pullJEXLTransformer);
                return;
            case 7:
                this.pcStateManager.providedObjectField(this, fieldIndex, this.purpose);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Applies pcProvideField to each index in order; an empty array provides nothing.
     */
    public void pcProvideFields(int[] fieldIndices) {
        for (int j = 0; j < fieldIndices.length; j++) {
            pcProvideField(fieldIndices[j]);
        }
    }

    /**
     * Copies the field value directly from the other instance without notifying any state manager;
     * callers reach it through pcCopyFields, which checks both objects first.
     */
    protected void pcCopyField(AbstractItem other, int fieldIndex) {
        int i = fieldIndex - AbstractItem.pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(other, fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                this.connObjectKey = other.connObjectKey;
                return;
            case 1:
                this.extAttrName = other.extAttrName;
                return;
            case 2:
                this.intAttrName = other.intAttrName;
                return;
            case 3:
                this.mandatoryCondition = other.mandatoryCondition;
                return;
            case 4:
                this.password = other.password;
                return;
            case 5:
                this.propagationJEXLTransformer = other.propagationJEXLTransformer;
                return;
            case 6:
                this.pullJEXLTransformer = other.pullJEXLTransformer;
                return;
            case 7:
                this.purpose = other.purpose;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * The cast fails with ClassCastException if the source is not an AbstractItem.
     */
    public void pcCopyFields(Object source, int[] fieldIndices) {
        AbstractItem other = (AbstractItem) source;
        // Both instances must share one state manager; a mismatch is rejected before the null
        // check, so two unmanaged instances pass this test and then fail the next one.
        if (other.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int j = 0; j < fieldIndices.length; j++) {
            pcCopyField(other, fieldIndices[j]);
        }
    }

    /**
     * Uses the same lazily filled class cache as the static registration.
     */
    public Class pcGetIDOwningClass() {
        return AbstractItem.abstractItemClass != null ?
                AbstractItem.abstractItemClass :
                (AbstractItem.abstractItemClass =
                classForName("org.apache.syncope.core.persistence.jpa.entity.resource.AbstractItem"));
    }

    /**
     * Fixed value reported to the OpenJPA runtime; it is not derived from anything in this class.
     */
    public int pcGetEnhancementContractVersion() {
        return 1759663;
    }

    /**
     * Without a state manager the field is returned as is; otherwise accessingField is called
     * first with the absolute index, which gives the manager a chance to fill the field before it
     * is read.
     */
    private static final Boolean pcGetconnObjectKey(AbstractItem ai) {
        if (ai.pcStateManager == null)
            return ai.connObjectKey;
        ai.pcStateManager.accessingField(AbstractItem.pcInheritedFieldCount + 0);
        return ai.connObjectKey;
    }

    /**
     * Unmanaged instances get a plain assignment. Managed ones pass index, old value and new value
     * to settingObjectField and leave the field alone here, so it changes only if the state
     * manager writes it back.
     */
    private static final void pcSetconnObjectKey(AbstractItem ai, Boolean connObjectKey) {
        if (ai.pcStateManager == null) {
            ai.connObjectKey = connObjectKey;
            return;
        }
        ai.pcStateManager.settingObjectField(ai, AbstractItem.pcInheritedFieldCount + 0, ai.connObjectKey, connObjectKey, 0);
    }

    /**
     * Same pattern as pcGetconnObjectKey, at local position 1.
     */
    private static final String pcGetextAttrName(AbstractItem ai) {
        if (ai.pcStateManager == null)
            return ai.extAttrName;
        ai.pcStateManager.accessingField(AbstractItem.pcInheritedFieldCount + 1);
        return ai.extAttrName;
    }

    /**
     * Strings go through settingStringField instead of settingObjectField; otherwise the same as
     * the Boolean setter.
     */
    private static final void pcSetextAttrName(AbstractItem ai, String extAttrName) {
        if (ai.pcStateManager == null) {
            ai.extAttrName = extAttrName;
            return;
        }
        ai.pcStateManager.settingStringField(ai, AbstractItem.pcInheritedFieldCount + 1, ai.extAttrName, extAttrName, 0);
    }

    /**
     * Local position 2 in pcFieldNames.
     */
    private static final String pcGetintAttrName(AbstractItem ai) {
        if (ai.pcStateManager == null)
            return ai.intAttrName;
        ai.pcStateManager.accessingField(AbstractItem.pcInheritedFieldCount + 2);
        return ai.intAttrName;
    }

    /**
     * The state manager receives the current value and the new one; the field is assigned here
     * only when unmanaged.
     */
    private static final void pcSetintAttrName(AbstractItem ai, String intAttrName) {
        if (ai.pcStateManager == null) {
            ai.intAttrName = intAttrName;
            return;
        }
        ai.pcStateManager.settingStringField(ai, AbstractItem.pcInheritedFieldCount + 2, ai.intAttrName, intAttrName, 0);
    }

    /**
     * Local position 3.
     */
    private static final String pcGetmandatoryCondition(AbstractItem ai) {
        if (ai.pcStateManager == null)
            return ai.mandatoryCondition;
        ai.pcStateManager.accessingField(AbstractItem.pcInheritedFieldCount + 3);
        return ai.mandatoryCondition;
    }

    /**
     * Unmanaged instances take the value directly, null included.
     */
    private static final void pcSetmandatoryCondition(AbstractItem ai, String mandatoryCondition) {
        if (ai.pcStateManager == null) {
            ai.mandatoryCondition = mandatoryCondition;
            return;
        }
        ai.pcStateManager.settingStringField(ai, AbstractItem.pcInheritedFieldCount + 3, ai.mandatoryCondition, mandatoryCondition, 0);
    }

    /**
     * Local position 4; the Boolean is returned unchanged and is unboxed only by the caller,
     * isPassword.
     */
    private static final Boolean pcGetpassword(AbstractItem ai) {
        if (ai.pcStateManager == null)
            return ai.password;
        ai.pcStateManager.accessingField(AbstractItem.pcInheritedFieldCount + 4);
        return ai.password;
    }

    /**
     * Same flow as pcSetconnObjectKey but at local position 4.
     */
    private static final void pcSetpassword(AbstractItem ai, Boolean password) {
        if (ai.pcStateManager == null) {
            ai.password = password;
            return;
        }
        ai.pcStateManager.settingObjectField(ai, AbstractItem.pcInheritedFieldCount + 4, ai.password, password, 0);
    }

    /**
     * Local position 5, stored in the propJEXL column.
     */
    private static final String pcGetpropagationJEXLTransformer(AbstractItem ai) {
        if (ai.pcStateManager == null)
            return ai.propagationJEXLTransformer;
        ai.pcStateManager.accessingField(AbstractItem.pcInheritedFieldCount + 5);
        return ai.propagationJEXLTransformer;
    }

    /**
     * Unmanaged assignment or a settingStringField call at local position 5.
     */
    private static final void pcSetpropagationJEXLTransformer(AbstractItem ai, String propagationJEXLTransformer) {
        if (ai.pcStateManager == null) {
            ai.propagationJEXLTransformer = propagationJEXLTransformer;
            return;
        }
        ai.pcStateManager.settingStringField(ai, AbstractItem.pcInheritedFieldCount + 5, ai.propagationJEXLTransformer, propagationJEXLTransformer, 0);
    }

    /**
     * Local position 6, stored in the pullJEXL column.
     */
    private static final String pcGetpullJEXLTransformer(AbstractItem ai) {
        if (ai.pcStateManager == null)
            return ai.pullJEXLTransformer;
        ai.pcStateManager.accessingField(AbstractItem.pcInheritedFieldCount + 6);
        return ai.pullJEXLTransformer;
    }

    /**
     * Unmanaged assignment or a settingStringField call at local position 6.
     */
    private static final void pcSetpullJEXLTransformer(AbstractItem ai, String pullJEXLTransformer) {
        if (ai.pcStateManager == null) {
            ai.pullJEXLTransformer = pullJEXLTransformer;
            return;
        }
        ai.pcStateManager.settingStringField(ai, AbstractItem.pcInheritedFieldCount + 6, ai.pullJEXLTransformer, pullJEXLTransformer, 0);
    }

    /**
     * Local position 7, the last one; the enum is kept as its name in the database.
     */
    private static final MappingPurpose pcGetpurpose(AbstractItem ai) {
        if (ai.pcStateManager == null)
            return ai.purpose;
        ai.pcStateManager.accessingField(AbstractItem.pcInheritedFieldCount + 7);
        return ai.purpose;
    }

    /**
     * Enum values go through settingObjectField, like the Boolean flags.
     */
    private static final void pcSetpurpose(AbstractItem ai, MappingPurpose purpose) {
        if (ai.pcStateManager == null) {
            ai.purpose = purpose;
            return;
        }
        ai.pcStateManager.settingObjectField(ai, AbstractItem.pcInheritedFieldCount + 7, ai.purpose, purpose, 0);
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // The result is taken before defaultWriteObject, so the detached state is cleared only
        // after the fields have been written and only if pcSerializing reported true.
        boolean serializing = this.pcSerializing();
        out.defaultWriteObject();
        if (serializing)
            pcSetDetachedState(null);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // The instance is marked as deserialized before defaultReadObject fills in the fields.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }


}
