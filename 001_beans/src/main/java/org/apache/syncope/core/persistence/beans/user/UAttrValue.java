/*
 * Holds one stored value of a user attribute as a JPA entity mapped table per class, tied to its
 * owning UAttr and identified by a Long id under OpenJPA's PersistenceCapable contract.
 * getAttribute, setAttribute and getId go through static pcGet/pcSet helpers that use the fields
 * directly when no StateManager is attached and notify the manager otherwise. Field indexes are
 * absolute: the inherited count plus the position in pcFieldNames (attribute 0, id 1). The
 * replace, provide and copy methods dispatch on them and delegate lower indexes to the superclass.
 * Class loading registers the metadata with PCRegistry.
 */
package org.apache.syncope.core.persistence.beans.user;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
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
 * Value assigned to an user attribute.
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class UAttrValue extends AbstractAttrValue implements PersistenceCapable {

    private static final long serialVersionUID = -6259576015647897446L;

    @Id
    private Long id;

    @ManyToOne
    @NotNull
    private UAttr attribute;

    @Override
    public Long getId() {
        return pcGetid(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends AbstractAttr> T getAttribute() {
        return (T) pcGetattribute(this);
    }

    /**
     * Only a UAttr is stored. Any other type throws ClassCastException, and null ends in a
     * NullPointerException from attribute.getClass().
     */
    @Override
    public <T extends AbstractAttr> void setAttribute(final T attribute) {
        if (attribute instanceof UAttr) {
            pcSetattribute(this, (UAttr) attribute);
        } else {
            throw new ClassCastException("expected type UAttr, found: " + attribute.getClass().getName());
        }
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Wraps Class.forName so the static initializers, which cannot throw checked exceptions, get a
     * NoClassDefFoundError instead of ClassNotFoundException.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Clears the inherited fields, then attribute and id.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.attribute = null;
        this.id = null;
    }

    /**
     * The oid must be a LongId. Its value becomes the new instance's id after the manager is
     * attached, and the optional clear runs before either step.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid,
            boolean clearFields) {
        UAttrValue instance = new UAttrValue();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(oid);
        return instance;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        UAttrValue instance = new UAttrValue();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Two fields on top of the superclass count; this total is the range of absolute indexes a
     * manager may use here.
     */
    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractAttrValue.pcGetManagedFieldCount();
    }

    /**
     * Relative index 0 sets attribute and 1 sets id from the manager's value. For example, with an
     * inherited count of 4, index 4 sets attribute, index 2 is handed to the superclass, and index
     * 6 throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.attribute = ((UAttr) this.pcStateManager.replaceObjectField(this, index));
                return;
            case 1:
                this.id = ((Long) this.pcStateManager.replaceObjectField(this, index));
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    /**
     * Same index layout as pcReplaceField, but it gives the current field value to the manager
     * instead of taking one.
     */
    public void pcProvideField(int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.pcStateManager.providedObjectField(this, index, this.attribute);
                return;
            case 1:
                this.pcStateManager.providedObjectField(this, index, this.id);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    protected void pcCopyField(UAttrValue other, int index) {
        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(other, index);
            return;
        }
        switch (relativeIndex) {
            case 0:
                this.attribute = other.attribute;
                return;
            case 1:
                this.id = other.id;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * The source must be a UAttrValue sharing this object's manager, and that manager must not be
     * null; only then are the listed fields copied directly, one by one.
     */
    public void pcCopyFields(Object source, int[] indices) {
        UAttrValue other = (UAttrValue) source;
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(other, indices[i]);
        }
    }

    /**
     * Neither overload writes key fields into an object id; both always throw InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * After the superclass's key fields, the id is stored as a Long at absolute index 1 plus the
     * inherited count.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(consumer, oid);
        LongId longId = (LongId) oid;
        consumer.storeObjectField(1 + pcInheritedFieldCount, new Long(longId.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        LongId longId = (LongId) oid;
        this.id = new Long(longId.getId());
    }

    /**
     * Casts the key to String, so any other key type throws ClassCastException; the Class object
     * is cached in uAttrValueClass after the first load.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new LongId(uAttrValueClass != null ? uAttrValueClass
                : (uAttrValueClass = loadClass("org.apache.syncope.core.persistence.beans.user.UAttrValue")),
                (String) key);
    }

    public Object pcNewObjectIdInstance() {
        return new LongId(uAttrValueClass != null ? uAttrValueClass
                : (uAttrValueClass = loadClass("org.apache.syncope.core.persistence.beans.user.UAttrValue")),
                this.id);
    }

    /**
     * The manager, when present, is told which absolute index is being read before the field is
     * returned.
     */
    private static final UAttr pcGetattribute(UAttrValue object) {
        if (object.pcStateManager == null) {
            return object.attribute;
        }
        object.pcStateManager.accessingField((pcInheritedFieldCount + 0));
        return object.attribute;
    }

    /**
     * With a manager attached, the field is not assigned here; settingObjectField receives the old
     * and new values instead.
     */
    private static final void pcSetattribute(UAttrValue object, UAttr value) {
        if (object.pcStateManager == null) {
            object.attribute = value;
            return;
        }
        object.pcStateManager.settingObjectField(object, pcInheritedFieldCount + 0, object.attribute, value, 0);
    }

    private static final Long pcGetid(UAttrValue object) {
        if (object.pcStateManager == null) {
            return object.id;
        }
        object.pcStateManager.accessingField((pcInheritedFieldCount + 1));
        return object.id;
    }

    private static final void pcSetid(UAttrValue object, Long value) {
        if (object.pcStateManager == null) {
            object.id = value;
            return;
        }
        object.pcStateManager.settingObjectField(object, pcInheritedFieldCount + 1, object.id, value, 0);
    }

    /**
     * The result of pcSerializing() is taken before writing, because it decides whether the
     * detached state is reset once the default write is done.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        boolean pcSerializing = pcSerializing();
        stream.defaultWriteObject();
        if (pcSerializing) {
            pcSetDetachedState(null);
        }
    }

    /**
     * The DESERIALIZED marker is set before defaultReadObject restores the fields.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }

    private static int pcInheritedFieldCount = AbstractAttrValue.pcGetManagedFieldCount();
    /**
     * Positions in this array are the relative indexes used in the switches and must match
     * pcFieldTypes and pcFieldFlags.
     */
    private static String[] pcFieldNames = { "attribute", "id" };
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags = { 26, 26 };
    private static Class pcPCSuperclass = (UAttrValue.abstractAttrValueClass != null
            ? UAttrValue.abstractAttrValueClass
            : (UAttrValue.abstractAttrValueClass = loadClass("org.apache.syncope.core.persistence.beans.AbstractAttrValue")));
    static Class abstractAttrValueClass;
    static Class uAttrClass;
    static Class longClass;
    static Class uAttrValueClass;

    static {
        // Types are given in pcFieldNames order, then PCRegistry receives the metadata, the
        // superclass, the alias "UAttrValue" and a prototype instance.
        pcFieldTypes = new Class[] {
            uAttrClass != null ? uAttrClass
                    : (uAttrClass = loadClass("org.apache.syncope.core.persistence.beans.user.UAttr")),
            longClass != null ? longClass
                    : (longClass = loadClass("java.lang.Long"))
        };
        PCRegistry.register(uAttrValueClass != null ? uAttrValueClass
                : (uAttrValueClass = loadClass("org.apache.syncope.core.persistence.beans.user.UAttrValue")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "UAttrValue", new UAttrValue());
    }
}
