/*
 * Persists a membership as an attributable entity that owns three lists: plain attributes (MAttr),
 * derived ones (MDerAttr) and virtual ones (MVirAttr). Each list is mapped by the child's owner
 * field, with all cascade operations and bean validation. The add, remove and set methods accept
 * the general attribute supertypes but require the membership-specific subclass before touching a
 * list. All list and id reads go through static accessors that notify an attached OpenJPA state
 * manager. The PersistenceCapable methods map absolute field indices onto the fields: the
 * inherited count plus local offsets attrs 0, derAttrs 1, id 2 and virAttrs 3. Registration with
 * PCRegistry happens once, when the class loads.
 */
package org.apache.syncope.core.persistence.beans.membership;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.validation.Valid;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.core.persistence.beans.AbstractAttr;
import org.apache.syncope.core.persistence.beans.AbstractAttributable;
import org.apache.syncope.core.persistence.beans.AbstractDerAttr;
import org.apache.syncope.core.persistence.beans.AbstractSysInfo;
import org.apache.syncope.core.persistence.beans.AbstractVirAttr;

/**
 * A membership, owner of the M attributes.
 */
@Entity
public class Membership extends AbstractAttributable implements PersistenceCapable {

    private static final long serialVersionUID = 5030106264797289469L;

    /**
     * The owner field on MAttr holds the relation. Cascade ALL means persisting, merging or
     * removing the membership does the same to these attributes.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<MAttr> attrs;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<MDerAttr> derAttrs;

    @Id
    private Long id;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<MVirAttr> virAttrs;

    /**
     * Starts with three empty mutable lists, so add and remove work on a fresh unmanaged instance.
     * pcNewInstance with clear set nulls them again.
     */
    public Membership() {
        super();
        attrs = new ArrayList<MAttr>();
        derAttrs = new ArrayList<MDerAttr>();
        virAttrs = new ArrayList<MVirAttr>();
    }

    @Override
    public Long getId() {
        return pcGetid(this);
    }

    @Override
    public <T extends AbstractAttr> boolean addAttr(final T attribute) {
        // Rejects anything but MAttr. A null argument also fails this test, and then throws
        // NullPointerException while the message is built.
        if (!(attribute instanceof MAttr)) {
            throw new ClassCastException("attribute is expected to be typed MAttr: " + attribute.getClass().getName());
        }

        // Returns whatever List.add reports; duplicates are not filtered here.
        return pcGetattrs(this).add((MAttr) attribute);
    }

    @Override
    public <T extends AbstractAttr> boolean removeAttr(final T attribute) {
        if (!(attribute instanceof MAttr)) {
            throw new ClassCastException("attribute is expected to be typed MAttr: " + attribute.getClass().getName());
        }

        // List.remove(Object) drops the first equal element and returns false when none matches.
        return pcGetattrs(this).remove((MAttr) attribute);
    }

    @Override
    public List<? extends AbstractAttr> getAttrs() {
        // Returns the live list rather than a copy, so caller edits change the persistent
        // collection.
        return pcGetattrs(this);
    }

    @Override
    public void setAttrs(final List<? extends AbstractAttr> attributes) {
        // Empties and refills the same list object instead of replacing it. Null or empty input
        // leaves the list empty. The cast is unchecked, so element types are not verified here.
        pcGetattrs(this).clear();
        if (attributes != null && !attributes.isEmpty()) {
            pcGetattrs(this).addAll((List<MAttr>) attributes);
        }
    }

    @Override
    public <T extends AbstractDerAttr> boolean addDerAttr(final T derAttribute) {
        // Same type check as addAttr, applied to derived attributes.
        if (!(derAttribute instanceof MDerAttr)) {
            throw new ClassCastException("derAttribute is expected to be typed MDerAttr: " + derAttribute.getClass().getName());
        }

        return pcGetderAttrs(this).add((MDerAttr) derAttribute);
    }

    @Override
    public <T extends AbstractDerAttr> boolean removeDerAttr(final T derAttribute) {
        if (!(derAttribute instanceof MDerAttr)) {
            throw new ClassCastException("derAttribute is expected to be typed MDerAttr: " + derAttribute.getClass().getName());
        }

        return pcGetderAttrs(this).remove((MDerAttr) derAttribute);
    }

    @Override
    public List<? extends AbstractDerAttr> getDerAttrs() {
        return pcGetderAttrs(this);
    }

    @Override
    public void setDerAttrs(final List<? extends AbstractDerAttr> derAttributes) {
        // In-place replace, as in setAttrs, for the derived attribute list.
        pcGetderAttrs(this).clear();
        if (derAttributes != null && !derAttributes.isEmpty()) {
            pcGetderAttrs(this).addAll((List<MDerAttr>) derAttributes);
        }
    }

    @Override
    public <T extends AbstractVirAttr> boolean addVirAttr(final T virAttribute) {
        // Same type check as addAttr, applied to virtual attributes.
        if (!(virAttribute instanceof MVirAttr)) {
            throw new ClassCastException("virAttribute is expected to be typed MVirAttr: " + virAttribute.getClass().getName());
        }

        return pcGetvirAttrs(this).add((MVirAttr) virAttribute);
    }

    @Override
    public <T extends AbstractVirAttr> boolean removeVirAttr(final T virAttribute) {
        if (!(virAttribute instanceof MVirAttr)) {
            throw new ClassCastException("virAttribute is expected to be typed MVirAttr: " + virAttribute.getClass().getName());
        }

        return pcGetvirAttrs(this).remove((MVirAttr) virAttribute);
    }

    @Override
    public List<? extends AbstractVirAttr> getVirAttrs() {
        return pcGetvirAttrs(this);
    }

    @Override
    public void setVirAttrs(final List<? extends AbstractVirAttr> virAttributes) {
        // In-place replace, as in setAttrs, for the virtual attribute list.
        pcGetvirAttrs(this).clear();
        if (virAttributes != null && !virAttributes.isEmpty()) {
            pcGetvirAttrs(this).addAll((List<MVirAttr>) virAttributes);
        }
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Managed-field count taken from AbstractSysInfo. Each local index is offset by it; for
     * example, with 5 inherited fields virAttrs is absolute index 8.
     */
    private static final int pcInheritedFieldCount;

    private static final String[] pcFieldNames;

    private static final Class[] pcFieldTypes;

    private static final byte[] pcFieldFlags;

    private static final Class pcPCSuperclass;

    static Class abstractSysInfoClass;

    static Class listClass;

    static Class longClass;

    static Class membershipClass;

    /**
     * Turns a missing class into NoClassDefFoundError, so static initialization fails at once.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        pcInheritedFieldCount = AbstractSysInfo.pcGetManagedFieldCount();
        // Names in local-index order; the types, flags and every switch below follow the same
        // order.
        pcFieldNames = new String[] { "attrs", "derAttrs", "id", "virAttrs" };
        // List is loaded once and then reused from listClass for the other two list fields.
        pcFieldTypes = new Class[] { listClass != null ? listClass : (listClass = classForName("java.util.List")), listClass != null ? listClass : (listClass = classForName("java.util.List")), longClass != null ? longClass : (longClass = classForName("java.lang.Long")), listClass != null ? listClass : (listClass = classForName("java.util.List")) };
        pcFieldFlags = new byte[] { 5, 5, 26, 5 };
        pcPCSuperclass = abstractSysInfoClass != null ? abstractSysInfoClass : (abstractSysInfoClass = classForName(
                "org.apache.syncope.core.persistence.beans.AbstractSysInfo"));
        // Registers the class with AbstractSysInfo as its persistent superclass, the alias
        // "Membership" and a prototype instance.
        PCRegistry.register(membershipClass != null ? membershipClass : (membershipClass = classForName(
                "org.apache.syncope.core.persistence.beans.membership.Membership")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Membership", new Membership());
    }

    /**
     * The superclass clears its own fields first; then the lists and id are nulled.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        attrs = null;
        derAttrs = null;
        id = null;
        virAttrs = null;
    }

    /**
     * With clear set, the lists created by the constructor are discarded. The id is then taken
     * from the object ID.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        Membership result = new Membership();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        Membership result = new Membership();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Four local fields plus the inherited count; a subclass takes its own offset from this value.
     */
    protected static int pcGetManagedFieldCount() {
        return 4 + AbstractSysInfo.pcGetManagedFieldCount();
    }

    /**
     * Subtracting the inherited count selects the field. For example, with 5 inherited fields, i =
     * 7 gives j = 2, so id receives the state manager's value. Negative j goes to the superclass,
     * and j above 3 throws.
     */
    public void pcReplaceField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcReplaceField(i);
            return;
        }
        switch (j) {
        case 0:
            attrs = (List) pcStateManager.replaceObjectField(this, i);
            return;
        case 1:
            derAttrs = (List) pcStateManager.replaceObjectField(this, i);
            return;
        case 2:
            id = (Long) pcStateManager.replaceObjectField(this, i);
            return;
        case 3:
            virAttrs = (List) pcStateManager.replaceObjectField(this, i);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    /**
     * Mirrors pcReplaceField: pushes the current value of the selected field to the state manager.
     */
    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcProvideField(i);
            return;
        }
        switch (j) {
        case 0:
            pcStateManager.providedObjectField(this, i, attrs);
            return;
        case 1:
            pcStateManager.providedObjectField(this, i, derAttrs);
            return;
        case 2:
            pcStateManager.providedObjectField(this, i, id);
            return;
        case 3:
            pcStateManager.providedObjectField(this, i, virAttrs);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    /**
     * Copies references, so both instances share the same list objects afterwards.
     */
    protected void pcCopyField(Membership other, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(other, i);
            return;
        }
        switch (j) {
        case 0:
            attrs = other.attrs;
            return;
        case 1:
            derAttrs = other.derAttrs;
            return;
        case 2:
            id = other.id;
            return;
        case 3:
            virAttrs = other.virAttrs;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one non-null state manager. A mismatch throws
     * IllegalArgumentException, and both having none throws IllegalStateException.
     */
    public void pcCopyFields(Object obj, int[] indices) {
        Membership other = (Membership) obj;
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(other, indices[i]);
        }
    }

    /**
     * Always throws InternalException, as does the overload below.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * Id is local offset 2, so its absolute index is the inherited count plus 2. The oid must be a
     * LongId.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(fieldConsumer, oid);
        fieldConsumer.storeObjectField(2 + pcInheritedFieldCount, new Long(((LongId) oid).getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        id = new Long(((LongId) oid).getId());
    }

    /**
     * The key is cast to String, so any other type throws ClassCastException.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new LongId(membershipClass != null ? membershipClass : (membershipClass = classForName(
                "org.apache.syncope.core.persistence.beans.membership.Membership")), (String) key);
    }

    public Object pcNewObjectIdInstance() {
        // Builds the object ID from the raw id field, without notifying the state manager.
        return new LongId(membershipClass != null ? membershipClass : (membershipClass = classForName(
                "org.apache.syncope.core.persistence.beans.membership.Membership")), id);
    }

    /**
     * Reports the access to the state manager before returning the list; the other three accessors
     * do the same at offsets 1, 2 and 3.
     */
    private static final List pcGetattrs(Membership inst) {
        if (inst.pcStateManager == null) {
            return inst.attrs;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.attrs;
    }

    private static final List pcGetderAttrs(Membership inst) {
        if (inst.pcStateManager == null) {
            return inst.derAttrs;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.derAttrs;
    }

    private static final Long pcGetid(Membership inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.id;
    }

    private static final List pcGetvirAttrs(Membership inst) {
        if (inst.pcStateManager == null) {
            return inst.virAttrs;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return inst.virAttrs;
    }

    /**
     * pcSerializing is checked before the default write. When it is true, the detached state is
     * reset to null afterwards.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    /**
     * Marks the instance as deserialized before the default read restores its fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
