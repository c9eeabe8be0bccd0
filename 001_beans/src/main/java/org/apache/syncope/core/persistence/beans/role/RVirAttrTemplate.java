/*
 * Maps the template that ties a role's virtual attribute to its RVirSchema, as a JPA entity
 * holding the owning SyncopeRole and that schema. RVirAttr reaches its schema through this class's
 * getSchema. The typed getters and setters call private static helpers that go straight to the
 * field when unmanaged, and otherwise report to the OpenJPA state manager. Owner occupies slot
 * pcInheritedFieldCount + 0 and schema slot + 1. The replace, provide and copy switches and the
 * registration arrays must all agree on that order.
 */
package org.apache.syncope.core.persistence.beans.role;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractAttrTemplate;

@Entity
public class RVirAttrTemplate extends AbstractAttrTemplate<RVirSchema>
        implements PersistenceCapable {

    private static final long serialVersionUID = -3424574558427502145L;

    @ManyToOne
    private SyncopeRole owner;

    /**
     * Stored in a join column named schema_name, and many templates may refer to the same schema.
     */
    @ManyToOne
    @JoinColumn(name = "schema_name")
    private RVirSchema schema;

    /**
     * Clears inherited fields first, then nulls owner and schema.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.owner = null;
        this.schema = null;
    }

    /**
     * Returns a separate new instance; the oid variant also fills key fields from the object id
     * once the state manager is set.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
        RVirAttrTemplate instance = new RVirAttrTemplate();
        if (clearFields) {
            instance.pcClearFields();
        }

        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(oid);
        return instance;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        RVirAttrTemplate instance = new RVirAttrTemplate();
        if (clearFields) {
            instance.pcClearFields();
        }

        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Adds this class's two fields to the superclass count; subclasses would use the sum as their
     * own starting offset.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractAttrTemplate.pcGetManagedFieldCount();
    }

    /**
     * relativeIndex 0 takes owner and 1 takes schema from the state manager. With a superclass
     * count of N, index N+1 maps to schema and index N+2 throws IllegalArgumentException.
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
                    this.schema = (RVirSchema) this.pcStateManager.replaceObjectField(this, index);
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
     * Reports owner or schema to the state manager using the same index mapping as pcReplaceField.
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
                    this.pcStateManager.providedObjectField(this, index, this.schema);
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
     * Assigns the source's reference directly with no state manager call, so it relies on
     * pcCopyFields having checked that both share one manager.
     */
    protected void pcCopyField(RVirAttrTemplate source, int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(source, index);
        } else {
            switch (relativeIndex) {
                case 0:
                    this.owner = source.owner;
                    return;
                case 1:
                    this.schema = source.schema;
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Mismatched state managers give IllegalArgumentException, and a shared null manager gives
     * IllegalStateException. A non-RVirAttrTemplate argument fails the cast with
     * ClassCastException.
     */
    public void pcCopyFields(Object other, int[] indices) {
        RVirAttrTemplate source = (RVirAttrTemplate) other;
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

    /**
     * The access is reported to the state manager before the owner is read, so an unloaded value
     * can be fetched first; unmanaged instances skip that step.
     */
    private static final SyncopeRole pcGetowner(RVirAttrTemplate template) {
        if (template.pcStateManager == null) {
            return template.owner;
        } else {
            template.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return template.owner;
        }
    }

    /**
     * An unmanaged instance stores the owner at once. A managed one leaves the field untouched
     * here and passes the old and new values to settingObjectField.
     */
    private static final void pcSetowner(RVirAttrTemplate template, SyncopeRole owner) {
        if (template.pcStateManager == null) {
            template.owner = owner;
        } else {
            template.pcStateManager.settingObjectField(template, pcInheritedFieldCount + 0, template.owner, owner, 0);
        }
    }

    /**
     * Mirrors pcGetowner for the schema reference at relative slot 1.
     */
    private static final RVirSchema pcGetschema(RVirAttrTemplate template) {
        if (template.pcStateManager == null) {
            return template.schema;
        } else {
            template.pcStateManager.accessingField(pcInheritedFieldCount + 1);
            return template.schema;
        }
    }

    private static final void pcSetschema(RVirAttrTemplate template, RVirSchema schema) {
        if (template.pcStateManager == null) {
            template.schema = schema;
        } else {
            template.pcStateManager.settingObjectField(template, pcInheritedFieldCount + 1, template.schema, schema, 0);
        }
    }

    /**
     * Captures whether the state manager is serializing before the default write, and clears
     * detached state afterwards only in that case.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean serializing = this.pcSerializing();
        stream.defaultWriteObject();
        if (serializing) {
            this.pcSetDetachedState(null);
        }

    }

    /**
     * Marks the instance DESERIALIZED before the default read restores its fields.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }

    @Override
    public RVirSchema getSchema() {
        return pcGetschema(this);
    }

    @Override
    public void setSchema(final RVirSchema schema) {
        pcSetschema(this, schema);
    }

    @Override
    public SyncopeRole getOwner() {
        return pcGetowner(this);
    }

    /**
     * The parameter is already typed SyncopeRole, so unlike the generic setter in RVirAttr no
     * runtime type check is needed.
     */
    @Override
    public void setOwner(final SyncopeRole owner) {
        pcSetowner(this, owner);
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError, so the static initializer can
     * call it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static int pcInheritedFieldCount = AbstractAttrTemplate.pcGetManagedFieldCount();
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    static Class abstractAttrTemplateClass;
    static Class syncopeRoleClass;
    static Class rVirSchemaClass;
    static Class rVirAttrTemplateClass;

    // Registers this class's persistent field metadata with OpenJPA.
    static {
        // Owner then schema in the name and type arrays matches relative indices 0 and 1 in the
        // switches. The final argument gives the registry a fresh prototype instance.
        pcPCSuperclass = abstractAttrTemplateClass != null ? abstractAttrTemplateClass : (abstractAttrTemplateClass = loadClass("org.apache.syncope.core.persistence.beans.AbstractAttrTemplate"));
        pcFieldNames = new String[]{"owner", "schema"};
        pcFieldTypes = new Class[]{syncopeRoleClass != null ? syncopeRoleClass : (syncopeRoleClass = loadClass("org.apache.syncope.core.persistence.beans.role.SyncopeRole")), rVirSchemaClass != null ? rVirSchemaClass : (rVirSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.role.RVirSchema"))};
        pcFieldFlags = new byte[]{26, 26};
        PCRegistry.register(rVirAttrTemplateClass != null ? rVirAttrTemplateClass : (rVirAttrTemplateClass = loadClass("org.apache.syncope.core.persistence.beans.role.RVirAttrTemplate")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "RVirAttrTemplate", new RVirAttrTemplate());
    }
}
