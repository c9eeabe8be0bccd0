/*
 * Maps a typed link from one any object (left end) to another (right end) onto the ARelationship
 * table. The public getters and setters go through static per-field accessors. When no OpenJPA
 * StateManager is attached, these accessors read and write the fields directly. When one is
 * attached, they report each read to it and hand each write to it. The static initializer
 * registers the three own fields with PCRegistry in a fixed order. The replace, provide and copy
 * methods address those fields by absolute index (inherited field count plus 0, 1 or 2) and pass
 * any lower index to the superclass. The serialization hooks update the detached state around
 * default Java serialization.
 */
package org.apache.syncope.core.persistence.jpa.entity.anyobject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.api.entity.MembershipType;
import org.apache.syncope.core.persistence.api.entity.RelationshipType;
import org.apache.syncope.core.persistence.api.entity.anyobject.ARelationship;
import org.apache.syncope.core.persistence.api.entity.anyobject.AnyObject;
import org.apache.syncope.core.persistence.jpa.entity.AbstractGeneratedKeyEntity;
import org.apache.syncope.core.persistence.jpa.entity.JPARelationshipType;

/**
 * The unique constraint allows at most one row for a given relationship type and pair of left and
 * right ends.
 */
@Entity
@Table(name = "ARelationship", uniqueConstraints = @UniqueConstraint(columnNames = {"type_id", "left_anyObject_id",
        "right_anyObject_id"}))
public class JPAARelationship extends AbstractGeneratedKeyEntity implements ARelationship, PersistenceCapable {

    private static final long serialVersionUID = 6608821135023815357L;

    public static final String TABLE = "ARelationship";

    // The type is required and eagerly fetched, so loading a relationship also loads its type.
    @ManyToOne(fetch = FetchType.EAGER, optional = false)
    private JPARelationshipType type;

    // The column name matches the one listed in the table's unique constraint.
    @ManyToOne
    @Column(name = "left_anyObject_id")
    private JPAAnyObject leftEnd;

    @ManyToOne
    @Column(name = "right_anyObject_id")
    private JPAAnyObject rightEnd;

    // OpenJPA enhancement metadata
    private static int pcInheritedFieldCount = AbstractGeneratedKeyEntity.pcGetManagedFieldCount();

    // Relative field order is leftEnd 0, rightEnd 1, type 2. It must stay aligned with
    // pcFieldTypes, the switch cases below and the offsets used in the static accessors.
    private static String[] pcFieldNames;

    private static Class[] pcFieldTypes;

    private static byte[] pcFieldFlags;

    // Static fields are set in textual order, so the class reference below is still null here and
    // classForName loads it. This field is declared above the static block, so it is set before
    // PCRegistry.register reads it.
    private static Class pcPCSuperclass = JPAARelationship.abstractGeneratedKeyEntityClass
            != null ? JPAARelationship.abstractGeneratedKeyEntityClass
            : (JPAARelationship.abstractGeneratedKeyEntityClass = classForName("org.apache.syncope.core.persistence.jpa.entity.AbstractGeneratedKeyEntity"));

    // lazily resolved class references
    static Class abstractGeneratedKeyEntityClass;

    // This cache and the ones below start null and are filled by classForName the first time they
    // are needed.
    static Class jpaAnyObjectClass;

    static Class jpaRelationshipTypeClass;

    static Class jpaARelationshipClass;

    static {
        pcFieldNames = new String[]{"leftEnd", "rightEnd", "type"};
        // The first two entries use the same cached class, and only the first of them triggers the
        // lookup.
        pcFieldTypes = new Class[]{jpaAnyObjectClass != null
                ? jpaAnyObjectClass
                : (jpaAnyObjectClass = classForName("org.apache.syncope.core.persistence.jpa.entity.anyobject.JPAAnyObject")),
                jpaAnyObjectClass != null
                ? jpaAnyObjectClass
                : (jpaAnyObjectClass = classForName("org.apache.syncope.core.persistence.jpa.entity.anyobject.JPAAnyObject")),
                jpaRelationshipTypeClass != null
                ? jpaRelationshipTypeClass
                : (jpaRelationshipTypeClass = classForName("org.apache.syncope.core.persistence.jpa.entity.JPARelationshipType"))};
        pcFieldFlags = new byte[]{26, 26, 26};
        // Registration builds a JPAARelationship instance, so the constructor runs during class
        // initialization.
        PCRegistry.register(jpaARelationshipClass != null
                ? jpaARelationshipClass
                : (jpaARelationshipClass = classForName("org.apache.syncope.core.persistence.jpa.entity.anyobject.JPAARelationship")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "JPAARelationship", new JPAARelationship());
    }

    @Override
    public RelationshipType getType() {
        return pcGettype(this);
    }

    // The membership type is rejected by comparing keys case-insensitively, so a key differing
    // from it only in case is rejected too. A null type fails at type.getKey() with a
    // NullPointerException before checkType runs.
    public void setType(RelationshipType type) {
        if (MembershipType.getInstance().getKey().equalsIgnoreCase(type.getKey())) {
            throw new IllegalArgumentException("This is not a membership");
        }
        // The cast on the next line relies on checkType having accepted a JPARelationshipType.
        checkType(type, JPARelationshipType.class);
        pcSettype(this, (JPARelationshipType) type);
    }

    @Override
    public AnyObject getLeftEnd() {
        return pcGetleftEnd(this);
    }

    @Override
    public void setLeftEnd(AnyObject leftEnd) {
        checkType(leftEnd, JPAAnyObject.class);
        pcSetleftEnd(this, (JPAAnyObject) leftEnd);
    }

    @Override
    public AnyObject getRightEnd() {
        return pcGetrightEnd(this);
    }

    @Override
    public void setRightEnd(AnyObject rightEnd) {
        checkType(rightEnd, JPAAnyObject.class);
        pcSetrightEnd(this, (JPAAnyObject) rightEnd);
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1674154;
    }

    // ClassNotFoundException is turned into the unchecked NoClassDefFoundError, so this can be
    // called from static field initializers and the static block.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    @Override
    protected void pcClearFields() {
        // The superclass clears the inherited fields first, then the three own references are
        // nulled.
        super.pcClearFields();
        leftEnd = null;
        rightEnd = null;
        type = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clearFields) {
        // The state manager is attached before the key fields are copied from the object id.
        JPAARelationship relationship = new JPAARelationship();
        if (clearFields) {
            relationship.pcClearFields();
        }
        relationship.pcStateManager = pcStateManager;
        relationship.pcCopyKeyFieldsFromObjectId(oid);
        return relationship;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clearFields) {
        JPAARelationship relationship = new JPAARelationship();
        if (clearFields) {
            relationship.pcClearFields();
        }
        relationship.pcStateManager = pcStateManager;
        return relationship;
    }

    protected static int pcGetManagedFieldCount() {
        // Three own fields are stacked on the inherited ones. For example, if the superclass
        // manages 1 field, absolute indices 1, 2 and 3 map to leftEnd, rightEnd and type.
        return 3 + AbstractGeneratedKeyEntity.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        // A negative result means the index belongs to an inherited field. With 1 inherited field,
        // index 3 gives 2, which is type.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                // The state manager supplies the new value, which is cast to the declared field
                // type.
                leftEnd = (JPAAnyObject) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 1:
                rightEnd = (JPAAnyObject) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 2:
                type = (JPARelationshipType) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            default:
                // An index past the three own fields is rejected.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    @Override
    public void pcProvideField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                pcStateManager.providedObjectField(this, fieldIndex, leftEnd);
                return;
            case 1:
                pcStateManager.providedObjectField(this, fieldIndex, rightEnd);
                return;
            case 2:
                pcStateManager.providedObjectField(this, fieldIndex, type);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    // References are copied straight from the other instance without notifying any state manager.
    protected void pcCopyField(JPAARelationship relationship, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(relationship, fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                leftEnd = relationship.leftEnd;
                return;
            case 1:
                rightEnd = relationship.rightEnd;
                return;
            case 2:
                type = relationship.type;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object other, int[] fieldIndices) {
        JPAARelationship relationship = (JPAARelationship) other;
        // The two instances must share a state manager, and the identity check comes first.
        // Differing managers give IllegalArgumentException, while a shared null manager gives
        // IllegalStateException.
        if (relationship.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(relationship, fieldIndices[i]);
        }
    }

    @Override
    public Class pcGetIDOwningClass() {
        // Identity for this entity is owned by this class itself, resolved lazily like the other
        // class references.
        return jpaARelationshipClass != null
                ? jpaARelationshipClass
                : (jpaARelationshipClass = classForName("org.apache.syncope.core.persistence.jpa.entity.anyobject.JPAARelationship"));
    }

    private static final JPAAnyObject pcGetleftEnd(JPAARelationship relationship) {
        // With no state manager (new or detached instance), the field is read without tracking.
        if (relationship.pcStateManager == null) {
            return relationship.leftEnd;
        }
        // The state manager is told which absolute field is being read, so it can load it if
        // needed before the value is returned.
        relationship.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return relationship.leftEnd;
    }

    private static final void pcSetleftEnd(JPAARelationship relationship, JPAAnyObject leftEnd) {
        if (relationship.pcStateManager == null) {
            relationship.leftEnd = leftEnd;
            return;
        }
        // This method does not assign the field itself. The state manager receives the old and new
        // values.
        relationship.pcStateManager.settingObjectField(relationship, pcInheritedFieldCount + 0, relationship.leftEnd,
                leftEnd, 0);
    }

    private static final JPAAnyObject pcGetrightEnd(JPAARelationship relationship) {
        if (relationship.pcStateManager == null) {
            return relationship.rightEnd;
        }
        // Offset 1 matches rightEnd's position in pcFieldNames.
        relationship.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return relationship.rightEnd;
    }

    private static final void pcSetrightEnd(JPAARelationship relationship, JPAAnyObject rightEnd) {
        if (relationship.pcStateManager == null) {
            relationship.rightEnd = rightEnd;
            return;
        }
        // As with leftEnd, the assignment is left to the state manager.
        relationship.pcStateManager.settingObjectField(relationship, pcInheritedFieldCount + 1, relationship.rightEnd,
                rightEnd, 0);
    }

    private static final JPARelationshipType pcGettype(JPAARelationship relationship) {
        if (relationship.pcStateManager == null) {
            return relationship.type;
        }
        // Offset 2 matches type's position in pcFieldNames.
        relationship.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return relationship.type;
    }

    private static final void pcSettype(JPAARelationship relationship, JPARelationshipType type) {
        if (relationship.pcStateManager == null) {
            relationship.type = type;
            return;
        }
        // The old type is passed along with the new one, so the state manager sees the change.
        relationship.pcStateManager.settingObjectField(relationship, pcInheritedFieldCount + 2, relationship.type, type,
                0);
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // The serializing flag is captured before the fields are written. The detached state is
        // cleared only afterwards, so the written form still carries it.
        boolean pcSerializing = pcSerializing();
        stream.defaultWriteObject();
        if (pcSerializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The instance is marked as deserialized before its fields are read back.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }
}
