/*
 * Maps a role's virtual attribute as a JPA entity holding two references: the owning SyncopeRole
 * and the RVirAttrTemplate it is built from. Public accessors go through private static
 * pcGet/pcSet helpers. These touch the field directly when no state manager is attached, and
 * otherwise notify the manager so it sees every read and write. Slots are numbered after the
 * superclass's: owner is pcInheritedFieldCount + 0 and template is + 1. The replace, provide and
 * copy switches and the arrays in the static block all keep that order. The schema is not stored
 * here but read through the template.
 */
package org.apache.syncope.core.persistence.beans.role;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractAttributable;
import org.apache.syncope.core.persistence.beans.AbstractVirAttr;
import org.apache.syncope.core.persistence.beans.AbstractVirSchema;

@Entity
public class RVirAttr extends AbstractVirAttr
        implements PersistenceCapable {

    private static final long serialVersionUID = -1747430556914428649L;

    @ManyToOne
    private SyncopeRole owner;

    /**
     * The template column may not be null, and merging an attribute cascades the merge to its
     * template.
     */
    @Column(nullable = false)
    @OneToOne(cascade = CascadeType.MERGE)
    private RVirAttrTemplate template;

    /**
     * Superclass fields are cleared first, then both references are nulled.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.owner = null;
        this.template = null;
    }

    /**
     * The oid variant differs from the one below only in copying key fields from the object id
     * after the state manager is attached.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
        RVirAttr instance = new RVirAttr();
        if (clearFields) {
            instance.pcClearFields();
        }

        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(oid);
        return instance;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        RVirAttr instance = new RVirAttr();
        if (clearFields) {
            instance.pcClearFields();
        }

        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Two own fields are added to the superclass total, so a superclass count of N gives N+2 for
     * this class.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractVirAttr.pcGetManagedFieldCount();
    }

    /**
     * Values are pulled from the state manager. relativeIndex 0 sets owner and 1 sets template.
     * With a superclass count of N, an index of N+2 or more throws IllegalArgumentException, and
     * negative relative indices go to the superclass.
     */
    public void pcReplaceField(int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(index);
        } else {
            switch (relativeIndex) {
                case 0:
                    this.owner = (SyncopeRole) this.pcStateManager.replaceObjectField(this, index);
                    return;
                case 1:
                    this.template = (RVirAttrTemplate) this.pcStateManager.replaceObjectField(this, index);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; ++i) {
            this.pcReplaceField(indices[i]);
        }
    }

    /**
     * Mirrors pcReplaceField in the other direction, handing the current field values to the state
     * manager.
     */
    public void pcProvideField(int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(index);
        } else {
            switch (relativeIndex) {
                case 0:
                    this.pcStateManager.providedObjectField(this, index, this.owner);
                    return;
                case 1:
                    this.pcStateManager.providedObjectField(this, index, this.template);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; ++i) {
            this.pcProvideField(indices[i]);
        }
    }

    /**
     * Copies the raw reference from source without notifying any state manager; pcCopyFields
     * checks that both share one before calling this.
     */
    protected void pcCopyField(RVirAttr source, int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(source, index);
        } else {
            switch (relativeIndex) {
                case 0:
                    this.owner = source.owner;
                    return;
                case 1:
                    this.template = source.template;
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * A source under a different state manager throws IllegalArgumentException. If neither has a
     * manager, the first test passes and IllegalStateException is thrown.
     */
    public void pcCopyFields(Object other, int[] indices) {
        RVirAttr source = (RVirAttr) other;
        if (source.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        } else if (this.pcStateManager == null) {
            throw new IllegalStateException();
        } else {
            for (int i = 0; i < indices.length; ++i) {
                this.pcCopyField(source, indices[i]);
            }

        }
    }

    public Class pcGetIDOwningClass() {
        return rVirAttrClass != null ? rVirAttrClass : (rVirAttrClass = loadClass("org.apache.syncope.core.persistence.beans.role.RVirAttr"));
    }

    /**
     * Without a state manager the field is read directly. Otherwise accessingField is reported
     * first, so the manager can load the owner before it is returned.
     */
    private static final SyncopeRole pcGetowner(RVirAttr attr) {
        if (attr.pcStateManager == null) {
            return attr.owner;
        } else {
            attr.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return attr.owner;
        }
    }

    /**
     * When managed, the field is not assigned here; the old and new values go to the state manager
     * through settingObjectField.
     */
    private static final void pcSetowner(RVirAttr attr, SyncopeRole owner) {
        if (attr.pcStateManager == null) {
            attr.owner = owner;
        } else {
            attr.pcStateManager.settingObjectField(attr, pcInheritedFieldCount + 0, attr.owner, owner, 0);
        }
    }

    /**
     * Follows the same pattern as pcGetowner, reporting slot pcInheritedFieldCount + 1.
     */
    private static final RVirAttrTemplate pcGettemplate(RVirAttr attr) {
        if (attr.pcStateManager == null) {
            return attr.template;
        } else {
            attr.pcStateManager.accessingField(pcInheritedFieldCount + 1);
            return attr.template;
        }
    }

    private static final void pcSettemplate(RVirAttr attr, RVirAttrTemplate template) {
        if (attr.pcStateManager == null) {
            attr.template = template;
        } else {
            attr.pcStateManager.settingObjectField(attr, pcInheritedFieldCount + 1, attr.template, template, 0);
        }
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean serializing = this.pcSerializing();
        stream.defaultWriteObject();
        if (serializing) {
            this.pcSetDetachedState(null);
        }

    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }

    /**
     * The cast to T is unchecked, so a caller expecting a type that SyncopeRole does not fit fails
     * with ClassCastException at the call site.
     */
    @Override
    public <T extends AbstractAttributable> T getOwner() {
        return (T) pcGetowner(this);
    }

    /**
     * Only SyncopeRole owners are accepted; any other AbstractAttributable throws
     * ClassCastException naming its actual class.
     */
    @Override
    public <T extends AbstractAttributable> void setOwner(final T owner) {
        if (!(owner instanceof SyncopeRole)) {
            throw new ClassCastException(
                    "expected type SyncopeRole, found: " + owner.getClass().getName());
        }

        pcSetowner(this, (SyncopeRole) owner);
    }

    public RVirAttrTemplate getTemplate() {
        return pcGettemplate(this);
    }

    public void setTemplate(final RVirAttrTemplate template) {
        pcSettemplate(this, template);
    }

    /**
     * The schema is derived from the template: null when no template is set, otherwise the
     * template's schema cast to T. The template getter runs twice, and each call reports the
     * access.
     */
    @Override
    public <T extends AbstractVirSchema> T getSchema() {
        return pcGettemplate(this) == null
                ? null
                : (T) pcGettemplate(this).getSchema();
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Set once at class initialization from the superclass count; every index check and accessor
     * offset in this class is relative to it.
     */
    private static int pcInheritedFieldCount = AbstractVirAttr.pcGetManagedFieldCount();
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    static Class abstractVirAttrClass;
    static Class syncopeRoleClass;
    static Class rVirAttrTemplateClass;
    static Class rVirAttrClass;

    // Registers this class's persistent field metadata with OpenJPA.
    static {
        // The name array order, owner then template, fixes the relative indices 0 and 1 used by
        // the switches; the type array follows the same order.
        pcPCSuperclass = abstractVirAttrClass != null ? abstractVirAttrClass : (abstractVirAttrClass = loadClass("org.apache.syncope.core.persistence.beans.AbstractVirAttr"));
        pcFieldNames = new String[]{"owner", "template"};
        pcFieldTypes = new Class[]{syncopeRoleClass != null ? syncopeRoleClass : (syncopeRoleClass = loadClass("org.apache.syncope.core.persistence.beans.role.SyncopeRole")), rVirAttrTemplateClass != null ? rVirAttrTemplateClass : (rVirAttrTemplateClass = loadClass("org.apache.syncope.core.persistence.beans.role.RVirAttrTemplate"))};
        pcFieldFlags = new byte[]{26, 26};
        PCRegistry.register(rVirAttrClass != null ? rVirAttrClass : (rVirAttrClass = loadClass("org.apache.syncope.core.persistence.beans.role.RVirAttr")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RVirAttr", new RVirAttr());
    }
}
