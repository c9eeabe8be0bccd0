/*
 * Keeps a history snapshot of a connector instance configuration as a JPA entity. It holds a
 * one-to-one link to the JPAConnInstance it belongs to, plus a configuration text inherited from
 * AbstractHistoryConf that getConf turns back into a ConnInstanceTO. The public accessors reach
 * the entity field only through the static pcGetentity and pcSetentity helpers, which consult the
 * state manager when one is attached. The OpenJPA methods map absolute field indices onto this
 * class's single field and pass lower indices to the superclass. The static block registers the
 * field metadata when the class is initialized.
 */
package org.apache.syncope.core.persistence.jpa.entity;

import java.io.IOException;

import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.syncope.common.lib.to.ConnInstanceTO;
import org.apache.syncope.core.persistence.api.entity.ConnInstance;
import org.apache.syncope.core.persistence.api.entity.ConnInstanceHistoryConf;
import org.apache.syncope.core.provisioning.api.serialization.POJOHelper;

@Entity
@Table(name = JPAConnInstanceHistoryConf.TABLE)
public class JPAConnInstanceHistoryConf extends AbstractHistoryConf<ConnInstance, ConnInstanceTO>
        implements ConnInstanceHistoryConf, PersistenceCapable {

    private static final long serialVersionUID = -4152915369607435186L;

    public static final String TABLE = "ConnInstanceHistoryConf";

    /**
     * Held as the concrete JPAConnInstance type, which setEntity casts to; its managed index is
     * pcInheritedFieldCount + 0.
     */
    @OneToOne
    private JPAConnInstance entity;

    @Override
    public ConnInstance getEntity() {
        return pcGetentity(this);
    }

    @Override
    public void setEntity(final ConnInstance entity) {
        // The argument is checked against JPAConnInstance before the cast below. The write then
        // goes through pcSetentity, so an attached state manager sees both the old and new values.
        checkType(entity, JPAConnInstance.class);
        pcSetentity(this, (JPAConnInstance) entity);
    }

    @Override
    public ConnInstanceTO getConf() {
        // A blank stored configuration (null, empty or only whitespace) yields null without a
        // deserialization attempt. Otherwise the text is parsed into a ConnInstanceTO; the field
        // is read twice through the superclass accessor.
        return StringUtils.isBlank(AbstractHistoryConf.pcGetconf(this))
                ? null
                : POJOHelper.deserialize(AbstractHistoryConf.pcGetconf(this), ConnInstanceTO.class);
    }

    // -----------------------------
    // OpenJPA enhancement start
    // -----------------------------
    @Override
    public int pcGetEnhancementContractVersion() {
        return 1674154;
    }

    /**
     * Resolves a class by name for the static caches below, turning a ClassNotFoundException into
     * a NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * No-argument constructor, used by both pcNewInstance variants and for the prototype instance
     * registered in the static block.
     */
    public JPAConnInstanceHistoryConf() {
        
    }
    
    /**
     * Resets the superclass's managed fields first, then drops the entity link.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.entity = null;
    }

    /**
     * Creates a blank instance bound to the given state manager and optionally clears its fields,
     * then fills key fields from the object id; the receiving instance is not changed.
     */
    public org.apache.openjpa.enhance.PersistenceCapable
            pcNewInstance(org.apache.openjpa.enhance.StateManager pcStateManager,
                    Object oid, boolean clear) {
        JPAConnInstanceHistoryConf result = new JPAConnInstanceHistoryConf();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = pcStateManager;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public org.apache.openjpa.enhance.PersistenceCapable
            pcNewInstance(org.apache.openjpa.enhance.StateManager pcStateManager,
                    boolean clear) {
        JPAConnInstanceHistoryConf  result = new JPAConnInstanceHistoryConf();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = pcStateManager;
        return result;
    }

    /**
     * Lazily filled class caches: each ternary below loads a class only while its slot is still
     * null.
     */
    static Class abstractHistoryConfClass = null;
    static Class jpaConnInstanceClass = null;
    static Class jpaConnInstanceHistoryConfClass = null;
    
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    private static int pcInheritedFieldCount;

    static {
        // Local field indices are offset by the superclass's managed-field count, so entity's
        // absolute index is that count plus zero.
        pcInheritedFieldCount = AbstractHistoryConf.
                pcGetManagedFieldCount();
        pcFieldNames = new java.lang.String []
        {
            "entity"
        };
        pcFieldTypes = new java.lang.Class []
        {
            (jpaConnInstanceClass != null ? jpaConnInstanceClass : (jpaConnInstanceClass = loadClass("org.apache.syncope.core.persistence.jpa.entity.JPAConnInstance")))
        };
        pcFieldFlags = new byte[]
        {
            26
        };
        pcPCSuperclass = (abstractHistoryConfClass != null ? abstractHistoryConfClass : (abstractHistoryConfClass = loadClass("org.apache.syncope.core.persistence.jpa.entity.AbstractHistoryConf")));
        // Registration happens once, at class initialization, with the metadata arrays above and a
        // prototype built by the no-arg constructor.
        org.apache.openjpa.enhance.PCRegistry.register((jpaConnInstanceHistoryConfClass != null ? jpaConnInstanceHistoryConfClass :
        (jpaConnInstanceHistoryConfClass = loadClass("org.apache.syncope.core.persistence.jpa.entity.JPAConnInstanceHistoryConf"))), pcFieldNames,
                pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "JPAConnInstanceHistoryConf", new JPAConnInstanceHistoryConf());
    }

    /**
     * One local field on top of the superclass's managed fields; this must stay in step with the
     * single entry in pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 1 + AbstractHistoryConf.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int fieldIndex) {
        // Converts the absolute index to a local one. For example, if the superclass managed two
        // fields, index 2 maps to entity, indices 0 and 1 go to the superclass, and 3 or more
        // throws.
        int i = fieldIndex - this.pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                // The state manager supplies the new value, which is cast back to JPAConnInstance.
                this.entity = (JPAConnInstance) this.pcStateManager.replaceObjectField(
                this, fieldIndex);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++)
            pcReplaceField(fields[i]);
    }

    public void pcProvideField(int fieldIndex) {
        int i = fieldIndex - this.pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                // Hands the current entity value to the state manager under its absolute index.
                this.pcStateManager.providedObjectField(this,
                        fieldIndex, this.entity);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++)
            pcProvideField(fields[i]);
    }

    protected void pcCopyField(JPAConnInstanceHistoryConf from, int fieldIndex) {
        int i = fieldIndex - this.pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(from, fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                this.entity = from.entity;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both objects must share one non-null state manager. A different manager throws
     * IllegalArgumentException; two unmanaged objects pass the first check but fail the second
     * with IllegalStateException.
     */
    public void pcCopyFields(Object from, int[] fields) {
        JPAConnInstanceHistoryConf fromObj = (JPAConnInstanceHistoryConf) from;
        if (fromObj.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fields.length; i++)
            pcCopyField(fromObj, fields[i]);
    }

    public Class pcGetIDOwningClass() {
        return (jpaConnInstanceHistoryConfClass != null ? jpaConnInstanceHistoryConfClass : (jpaConnInstanceHistoryConfClass = loadClass("org.apache.syncope.core.persistence.jpa.entity.JPAConnInstanceHistoryConf")));
    }

    /**
     * Without a state manager the field is read directly. Otherwise the manager is told which
     * absolute index is being accessed before the value is returned.
     */
    private static final JPAConnInstance pcGetentity(JPAConnInstanceHistoryConf instance) {
        if (instance.pcStateManager == null)
            return instance.entity;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.entity;
    }

    /**
     * When managed, the field is not assigned here: the manager receives the current and new
     * values and performs the replacement.
     */
    private static final void pcSetentity(JPAConnInstanceHistoryConf instance, JPAConnInstance val) {
        if (instance.pcStateManager == null) {
            instance.entity = val;
            return;
        }
        instance.pcStateManager.settingObjectField(instance,
                (pcInheritedFieldCount + 0),
                instance.entity, val, 0);
    }    
    // -----------------------------
    // OpenJPA End
    // -----------------------------
    
    private void writeObject(final java.io.ObjectOutputStream out)
            throws IOException {
        // The serializing status is captured before writing, and the detached state is cleared
        // after defaultWriteObject only if the state manager had reported serializing.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // The detached state is set to DESERIALIZED before the fields are read back.
        pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
