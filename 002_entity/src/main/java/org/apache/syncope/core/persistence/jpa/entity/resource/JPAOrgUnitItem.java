/*
 * JPA entity for one item of an org unit: it points to its owning JPAOrgUnit and keeps an ordered
 * list of transformer class names in a side table that is loaded eagerly. It also carries
 * OpenJPA's PersistenceCapable contract. When a StateManager is attached, reads and writes of the
 * two fields go through it, so the persistence layer can track loads and changes; when none is
 * attached, the raw fields are used. The two fields take managed indexes right after those
 * inherited from AbstractItem, and every index switch below subtracts pcInheritedFieldCount first.
 * The static initializer registers the field metadata with PCRegistry when the class loads.
 */
package org.apache.syncope.core.persistence.jpa.entity.resource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.api.entity.resource.OrgUnit;
import org.apache.syncope.core.persistence.api.entity.resource.OrgUnitItem;

@Entity
@Table(name = JPAOrgUnitItem.TABLE)
@Cacheable
public class JPAOrgUnitItem extends AbstractItem implements OrgUnitItem, PersistenceCapable {

    private static final long serialVersionUID = 7872073846646341777L;

    public static final String TABLE = "OrgUnitItem";

    @ManyToOne
    private JPAOrgUnit orgUnit;

    /**
     * Kept in the OrgUnitItem_Transformer table, joined on orgUnitItem_id, with one
     * transformerClassName row per element.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Column(name = "transformerClassName")
    @CollectionTable(
            name = TABLE + "_Transformer",
            joinColumns =
            @JoinColumn(name = "orgUnitItem_id", referencedColumnName = "id"))
    private List<String> transformerClassNames = new ArrayList<>();

    public OrgUnit getOrgUnit() {
        return pcGetorgUnit(this);
    }

    public void setOrgUnit(final OrgUnit orgUnit) {
        // checkType runs before the cast to JPAOrgUnit, and the value goes through pcSetorgUnit so
        // an attached state manager sees the change.
        checkType(orgUnit, JPAOrgUnit.class);
        pcSetorgUnit(this, (JPAOrgUnit) orgUnit);
    }

    @Override
    public List<String> getTransformerClassNames() {
        // Returns the entity's own list, not a copy, so callers change the stored names by editing
        // it in place.
        return pcGettransformerClassNames(this);
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1674154;
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so static field
     * initializers can call it; a failure there aborts class initialization.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Offset of this class's first managed field. For example, if AbstractItem manages 3 fields,
     * orgUnit is index 3, transformerClassNames is 4, and pcGetManagedFieldCount returns 5.
     */
    private static int pcInheritedFieldCount = AbstractItem.pcGetManagedFieldCount();

    private static String[] pcFieldNames;

    private static Class[] pcFieldTypes;

    private static byte[] pcFieldFlags;

    private static Class pcPCSuperclass = JPAOrgUnitItem.classAbstractItem != null ? JPAOrgUnitItem.classAbstractItem
            : (JPAOrgUnitItem.classAbstractItem = JPAOrgUnitItem.loadClass("org.apache.syncope.core.persistence.jpa.entity.resource.AbstractItem"));

    /**
     * These cache fields have no initializer, so a value already stored by the pcPCSuperclass
     * initializer above is not reset when they are reached.
     */
    static Class classAbstractItem;
    static Class classJPAOrgUnit;
    static Class classList;
    static Class classJPAOrgUnitItem;

    static {
        // The names and types must stay in the same order as the case 0 and case 1 branches below,
        // because that position is the managed field index.
        pcFieldNames = new String[]{"orgUnit", "transformerClassNames"};
        pcFieldTypes = new Class[]{JPAOrgUnitItem.classJPAOrgUnit != null ? classJPAOrgUnit
                    : (JPAOrgUnitItem.classJPAOrgUnit = loadClass("org.apache.syncope.core.persistence.jpa.entity.resource.JPAOrgUnit")), JPAOrgUnitItem.classList != null
                        ? classList
                        : (JPAOrgUnitItem.classList = loadClass("java.util.List"))};
        pcFieldFlags = new byte[]{26, 10};
        // Registers a prototype instance that pcNewInstance can be called on to create further
        // instances.
        PCRegistry.register(JPAOrgUnitItem.classJPAOrgUnitItem != null
                        ? classJPAOrgUnitItem
                        : (JPAOrgUnitItem.classJPAOrgUnitItem = loadClass("org.apache.syncope.core.persistence.jpa.entity.resource.JPAOrgUnitItem")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "JPAOrgUnitItem", new JPAOrgUnitItem());
    }

    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        this.orgUnit = null;
        // Leaves transformerClassNames null, not an empty list, so an instance created with
        // clear=true has no list until the state manager fills it in.
        this.transformerClassNames = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        JPAOrgUnitItem result = new JPAOrgUnitItem();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        // Only this overload fills the key fields, from the given object id.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        JPAOrgUnitItem result = new JPAOrgUnitItem();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractItem.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        // Negative i means the index belongs to AbstractItem, so the superclass handles it; an
        // index past this class's two fields falls through to IllegalArgumentException.
        int i = fieldIndex - JPAOrgUnitItem.pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (i) {
            case 0: {
                this.orgUnit = ((JPAOrgUnit) pcStateManager.replaceObjectField(this, fieldIndex));
                return;
            }
            case 1: {
                this.transformerClassNames = ((List) this.pcStateManager.replaceObjectField(this, fieldIndex));
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields(int[] fieldIndices) {
        int i = 0;
        while (i < fieldIndices.length) {
            pcReplaceField(fieldIndices[i]);
            i++;
        }
    }

    @Override
    public void pcProvideField(int fieldIndex) {
        // Same index split as pcReplaceField, but in the other direction: the current value is
        // handed to the state manager.
        int i = fieldIndex - JPAOrgUnitItem.pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (i) {
            case 0: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.orgUnit);
                return;
            }
            case 1: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.transformerClassNames);
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] fieldIndices) {
        int i = 0;
        while (i < fieldIndices.length) {
            pcProvideField(fieldIndices[i]);
            i++;
        }
    }

    protected void pcCopyField(JPAOrgUnitItem other, int fieldIndex) {
        int i = fieldIndex - JPAOrgUnitItem.pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(other, fieldIndex);
            return;
        }
        switch (i) {
            case 0: {
                // Copies the reference, so both instances then share the same JPAOrgUnit, and case
                // 1 shares the same list.
                this.orgUnit = other.orgUnit;
                return;
            }
            case 1: {
                this.transformerClassNames = other.transformerClassNames;
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object source, int[] fieldIndices) {
        JPAOrgUnitItem other = (JPAOrgUnitItem) source;
        // Copying is allowed only between instances managed by the same, non-null state manager; a
        // source of another type fails the cast above with ClassCastException.
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        int i = 0;
        while (i < fieldIndices.length) {
            pcCopyField(other, fieldIndices[i]);
            i++;
        }
    }

    @Override
    public Class pcGetIDOwningClass() {
        // Returns this class itself as the owner of the identity.
        return JPAOrgUnitItem.classJPAOrgUnitItem != null
                ? classJPAOrgUnitItem
                : (JPAOrgUnitItem.classJPAOrgUnitItem = loadClass("org.apache.syncope.core.persistence.jpa.entity.resource.JPAOrgUnitItem"));
    }

    private static final JPAOrgUnit pcGetorgUnit(JPAOrgUnitItem inst) {
        if (inst.pcStateManager == null) {
            return inst.orgUnit;
        }
        // Tells the state manager the field is being read, so it can load it first, then returns
        // the field as it is after that call.
        inst.pcStateManager.accessingField(JPAOrgUnitItem.pcInheritedFieldCount + 0);
        return inst.orgUnit;
    }

    private static final void pcSetorgUnit(JPAOrgUnitItem inst, JPAOrgUnit newValue) {
        if (inst.pcStateManager == null) {
            inst.orgUnit = newValue;
            return;
        }
        // Here the field is not assigned directly; the state manager gets the old and the new
        // value and decides how the field is updated.
        inst.pcStateManager.settingObjectField(inst, JPAOrgUnitItem.pcInheritedFieldCount + 0, inst.orgUnit, newValue, 0);
    }

    private static final List pcGettransformerClassNames(JPAOrgUnitItem inst) {
        if (inst.pcStateManager == null) {
            return inst.transformerClassNames;
        }
        // Reports the read before returning the list; without a state manager the field is
        // returned without any loading.
        inst.pcStateManager.accessingField(JPAOrgUnitItem.pcInheritedFieldCount + 1);
        return inst.transformerClassNames;
    }

    private static final void pcSettransformerClassNames(JPAOrgUnitItem inst, List newValue) {
        if (inst.pcStateManager == null) {
            inst.transformerClassNames = newValue;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, JPAOrgUnitItem.pcInheritedFieldCount + 1, inst.transformerClassNames, newValue, 0);
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // pcSerializing is asked before the fields are written, and the detached state is cleared
        // only after writing, and only if that call returned true.
        boolean ser = pcSerializing();
        out.defaultWriteObject();
        if (ser) {
            this.pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Marks the instance as deserialized before the default field reading runs.
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
