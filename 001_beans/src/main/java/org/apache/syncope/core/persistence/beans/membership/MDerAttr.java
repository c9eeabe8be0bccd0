package org.apache.syncope.core.persistence.beans.membership;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.syncope.core.persistence.beans.AbstractAttributable;
import org.apache.syncope.core.persistence.beans.AbstractDerAttr;
import org.apache.syncope.core.persistence.beans.AbstractDerSchema;

@Entity
public class MDerAttr extends AbstractDerAttr implements PersistenceCapable {

    private static final long serialVersionUID = -443509121923448129L;

    @ManyToOne
    private Membership owner;

    @ManyToOne(fetch = FetchType.EAGER)
    private MDerSchema derivedSchema;

    @Override
    public <T extends AbstractAttributable> T getOwner() {
        return (T) pcGetowner(this);
    }

    @Override
    public <T extends AbstractAttributable> void setOwner(T owner) {
        if (owner instanceof Membership) {
            pcSetowner(this, (Membership) owner);
        } else {
            throw new ClassCastException(
                    "expected type Membership, found: " + owner.getClass().getName());
        }
    }

    @Override
    public <T extends AbstractDerSchema> T getDerivedSchema() {
        return (T) pcGetderivedSchema(this);
    }

    @Override
    public <T extends AbstractDerSchema> void setDerivedSchema(T derivedSchema) {
        if (derivedSchema instanceof MDerSchema) {
            pcSetderivedSchema(this, (MDerSchema) derivedSchema);
        } else {
            throw new ClassCastException(
                    "expected type MDerSchema, found: " + derivedSchema.getClass().getName());
        }
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    @Override
    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    private static int pcInheritedFieldCount =
            AbstractDerAttr.pcGetManagedFieldCount();

    private static String[] pcFieldNames = new String[]{ "derivedSchema", "owner"};

    private static java.lang.Class[] pcFieldTypes = new java.lang.Class[]{
        org.apache.syncope.core.persistence.beans.membership.MDerSchema.class,
        (MDerAttr.membershipClass != null)
        ? MDerAttr.membershipClass
        : (MDerAttr.membershipClass =
        (loadClass(
                "org.apache.syncope.core.persistence.beans.membership.Membership"))),};

    private static byte[] pcFieldFlags = new byte[]{26, 26};

    private static java.lang.Class pcPCSuperclass =
            (MDerAttr.abstractDerAttrClass != null)
            ? MDerAttr.abstractDerAttrClass
            : (MDerAttr.abstractDerAttrClass = loadClass(
            "org.apache.syncope.core.persistence.beans.AbstractDerAttr"));

    ;

    static java.lang.Class abstractDerAttrClass;

    static java.lang.Class mDerSchemaClass;

    static java.lang.Class membershipClass;

    static java.lang.Class mDerAttrClass;

    static {
        org.apache.openjpa.enhance.PCRegistry.register(
                (mDerAttrClass != null)
                ? mDerAttrClass
                : (mDerAttrClass = loadClass(
                "org.apache.syncope.core.persistence.beans.membership.MDerAttr")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "MDerAttr", new MDerAttr());
    }

    static java.lang.Class loadClass(java.lang.String name) {
        try {
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        derivedSchema = null;
        owner = null;
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
            org.apache.openjpa.enhance.StateManager sm, java.lang.Object oid,
            boolean clear) {
        MDerAttr result = new MDerAttr();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
            org.apache.openjpa.enhance.StateManager sm, boolean clear) {
        MDerAttr result = new MDerAttr();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractDerAttr.pcGetManagedFieldCount();
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    public void pcReplaceField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (i) {
            case 0:
                this.derivedSchema =
                        (org.apache.syncope.core.persistence.beans.membership.MDerSchema) this.pcStateManager.replaceObjectField(this,
                        index);
                break;
            case 1:
                this.owner =
                        (org.apache.syncope.core.persistence.beans.membership.Membership) this.pcStateManager.replaceObjectField(this,
                        index);
                break;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    public void pcReplaceFields(int[] indexes) {
        for (int i = 0; i < indexes.length; ++i) {
            pcReplaceField(indexes[i]);
        }
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    public void pcProvideField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (i) {
            case 0:
                this.pcStateManager.providedObjectField(this, index,
                        this.derivedSchema);
                break;
            case 1:
                this.pcStateManager.providedObjectField(this, index,
                        this.owner);
                break;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    public void pcProvideFields(int[] indexes) {
        for (int i = 0; i < indexes.length; ++i) {
            pcProvideField(indexes[i]);
        }
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    protected void pcCopyField(MDerAttr other, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(other, index);
            return;
        }
        switch (i) {
            case 0:
                this.derivedSchema = other.derivedSchema;
                break;
            case 1:
                this.owner = other.owner;
                break;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    public void pcCopyFields(java.lang.Object fromObject, int[] indexes) {
        MDerAttr obj = (MDerAttr) fromObject;
        if (obj.pcStateManager != this.pcStateManager) {
            throw new java.lang.IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new java.lang.IllegalStateException();
        }
        for (int i = 0; i < indexes.length; ++i) {
            pcCopyField(obj, indexes[i]);
        }
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    public java.lang.Class pcGetIDOwningClass() {
        return (mDerAttrClass != null)
                ? mDerAttrClass
                : (mDerAttrClass = loadClass(
                "org.apache.syncope.core.persistence.beans.membership.MDerAttr"));
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    private static MDerSchema pcGetderivedSchema(MDerAttr obj) {
        if (obj.pcStateManager == null) {
            return obj.derivedSchema;
        }
        obj.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return obj.derivedSchema;
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    private static void pcSetderivedSchema(MDerAttr obj,
            MDerSchema val) {
        if (obj.pcStateManager == null) {
            obj.derivedSchema = val;
            return;
        }
        obj.pcStateManager.settingObjectField(obj,
                pcInheritedFieldCount + 0, obj.derivedSchema, val, 0);
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    private static Membership pcGetowner(MDerAttr obj) {
        if (obj.pcStateManager == null) {
            return obj.owner;
        }
        obj.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return obj.owner;
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    private static void pcSetowner(MDerAttr obj,
            Membership val) {
        if (obj.pcStateManager == null) {
            obj.owner = val;
            return;
        }
        obj.pcStateManager.settingObjectField(obj,
                pcInheritedFieldCount + 1, obj.owner, val, 0);
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    private void readObject(java.io.ObjectInputStream s) throws
            java.io.IOException, java.lang.ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        s.defaultReadObject();
    }

    /**
     * <em>
     * Do not edit the following code; it's for enhancement
     * </em>
     */
    private void writeObject(java.io.ObjectOutputStream s) throws
            java.io.IOException {
        boolean pcSerializing = pcSerializing();
        s.defaultWriteObject();
        if (pcSerializing) {
            pcSetDetachedState(null);
        }
    }

}
