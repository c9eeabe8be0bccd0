/*
 * Persists a user holding three attribute collections: plain, derived and virtual. Each collection
 * accepts only its U-typed subclass and is handed out as the live list. Reads of id and of the
 * lists go through static pcGet* readers, which report the access to an attached StateManager. The
 * PersistenceCapable methods let the StateManager replace, provide, copy and clear fields by
 * absolute index, with local slots 0 to 3 ordered attrs, derAttrs, id, virAttrs. The static
 * initializer registers that metadata with PCRegistry when the class loads.
 */
package org.apache.syncope.core.persistence.beans.user;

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
 * A user, owner of the U attributes.
 */
@Entity
public class SyncopeUser extends AbstractAttributable implements PersistenceCapable {

    private static final long serialVersionUID = -3905046855521446823L;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<UAttr> attrs;

    /**
     * Derived attributes, mapped the same way.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<UDerAttr> derAttrs;

    /**
     * Primary key at local index 2, with no public setter; its value comes through pcReplaceField,
     * pcCopyField or the object-id copy.
     */
    @Id
    private Long id;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<UVirAttr> virAttrs;

    /**
     * Empty lists from the start let an unmanaged user take attributes straight away.
     */
    public SyncopeUser() {
        super();
        attrs = new ArrayList<UAttr>();
        derAttrs = new ArrayList<UDerAttr>();
        virAttrs = new ArrayList<UVirAttr>();
    }

    @Override
    public Long getId() {
        return pcGetid(this);
    }

    @Override
    public <T extends AbstractAttr> boolean addAttr(final T attribute) {
        // Rejects any non-UAttr with a ClassCastException naming its class; a null argument gets a
        // NullPointerException from getClass() instead.
        if (!(attribute instanceof UAttr)) {
            throw new ClassCastException("attribute is expected to be typed UAttr: " + attribute.getClass().getName());
        }

        // Adds to the live list without setting the attribute's owner; the caller must link it.
        return pcGetattrs(this).add((UAttr) attribute);
    }

    @Override
    public <T extends AbstractAttr> boolean removeAttr(final T attribute) {
        if (!(attribute instanceof UAttr)) {
            throw new ClassCastException("attribute is expected to be typed UAttr: " + attribute.getClass().getName());
        }

        // Removes the first equal element and reports whether one was found.
        return pcGetattrs(this).remove((UAttr) attribute);
    }

    @Override
    public List<? extends AbstractAttr> getAttrs() {
        // Live list: a caller's changes go directly into the managed field.
        return pcGetattrs(this);
    }

    @Override
    public void setAttrs(final List<? extends AbstractAttr> attributes) {
        // Clear, then copy into the same list object; a null or empty argument leaves no plain
        // attributes.
        pcGetattrs(this).clear();
        if (attributes != null && !attributes.isEmpty()) {
            pcGetattrs(this).addAll((List<UAttr>) attributes);
        }
    }

    @Override
    public <T extends AbstractDerAttr> boolean addDerAttr(final T derAttribute) {
        // Same type checks as addAttr, for UDerAttr.
        if (!(derAttribute instanceof UDerAttr)) {
            throw new ClassCastException("derAttribute is expected to be typed UDerAttr: " + derAttribute.getClass().getName());
        }

        return pcGetderAttrs(this).add((UDerAttr) derAttribute);
    }

    @Override
    public <T extends AbstractDerAttr> boolean removeDerAttr(final T derAttribute) {
        if (!(derAttribute instanceof UDerAttr)) {
            throw new ClassCastException("derAttribute is expected to be typed UDerAttr: " + derAttribute.getClass().getName());
        }

        return pcGetderAttrs(this).remove((UDerAttr) derAttribute);
    }

    @Override
    public List<? extends AbstractDerAttr> getDerAttrs() {
        return pcGetderAttrs(this);
    }

    @Override
    public void setDerAttrs(final List<? extends AbstractDerAttr> derAttributes) {
        // The same clear-then-copy as setAttrs, applied to the derived list.
        pcGetderAttrs(this).clear();
        if (derAttributes != null && !derAttributes.isEmpty()) {
            pcGetderAttrs(this).addAll((List<UDerAttr>) derAttributes);
        }
    }

    @Override
    public <T extends AbstractVirAttr> boolean addVirAttr(final T virAttribute) {
        // Same type checks as addAttr, for UVirAttr.
        if (!(virAttribute instanceof UVirAttr)) {
            throw new ClassCastException("virAttribute is expected to be typed UVirAttr: " + virAttribute.getClass().getName());
        }

        return pcGetvirAttrs(this).add((UVirAttr) virAttribute);
    }

    @Override
    public <T extends AbstractVirAttr> boolean removeVirAttr(final T virAttribute) {
        if (!(virAttribute instanceof UVirAttr)) {
            throw new ClassCastException("virAttribute is expected to be typed UVirAttr: " + virAttribute.getClass().getName());
        }

        return pcGetvirAttrs(this).remove((UVirAttr) virAttribute);
    }

    @Override
    public List<? extends AbstractVirAttr> getVirAttrs() {
        return pcGetvirAttrs(this);
    }

    @Override
    public void setVirAttrs(final List<? extends AbstractVirAttr> virAttributes) {
        // The same clear-then-copy as setAttrs, applied to the virtual list.
        pcGetvirAttrs(this).clear();
        if (virAttributes != null && !virAttributes.isEmpty()) {
            pcGetvirAttrs(this).addAll((List<UVirAttr>) virAttributes);
        }
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Superclass managed field count from AbstractSysInfo. Indices below it go to super, and the
     * rest map to local j = i - pcInheritedFieldCount.
     */
    private static final int pcInheritedFieldCount;

    private static final String[] pcFieldNames;

    private static final Class[] pcFieldTypes;

    private static final byte[] pcFieldFlags;

    private static final Class pcPCSuperclass;

    static Class abstractSysInfoClass;

    static Class listClass;

    static Class longClass;

    static Class syncopeUserClass;

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, so a missing class fails class
     * initialization.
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
        // This order fixes the local indices used below: attrs 0, derAttrs 1, id 2, virAttrs 3.
        pcFieldNames = new String[] { "attrs", "derAttrs", "id", "virAttrs" };
        pcFieldTypes = new Class[] { listClass != null ? listClass : (listClass = classForName("java.util.List")), listClass != null ? listClass : (listClass = classForName("java.util.List")), longClass != null ? longClass : (longClass = classForName("java.lang.Long")), listClass != null ? listClass : (listClass = classForName("java.util.List")) };
        pcFieldFlags = new byte[] { 5, 5, 26, 5 };
        pcPCSuperclass = abstractSysInfoClass != null ? abstractSysInfoClass : (abstractSysInfoClass = classForName(
                "org.apache.syncope.core.persistence.beans.AbstractSysInfo"));
        // Registers the metadata and a template instance, built with the ordinary constructor,
        // with PCRegistry.
        PCRegistry.register(syncopeUserClass != null ? syncopeUserClass : (syncopeUserClass = classForName(
                "org.apache.syncope.core.persistence.beans.user.SyncopeUser")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SyncopeUser", new SyncopeUser());
    }

    /**
     * Clears the superclass fields, then nulls this class's lists and id, undoing the
     * constructor's empty lists.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        attrs = null;
        derAttrs = null;
        id = null;
        virAttrs = null;
    }

    /**
     * oid must be a LongId; its value becomes the new instance's id.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        SyncopeUser result = new SyncopeUser();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        SyncopeUser result = new SyncopeUser();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Example: if AbstractSysInfo reports 3, this gives 7, and this class owns absolute
        // indices 3 to 6.
        return 4 + AbstractSysInfo.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int i) {
        // Example with an inherited count of 3: index 5 gives j 2 and replaces id, and index 7
        // throws IllegalArgumentException.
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

    /**
     * Indices are applied in order; a bad one throws after the earlier fields have already been
     * replaced.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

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
     * Copies references, so both users then share the same list objects.
     */
    protected void pcCopyField(SyncopeUser other, int i) {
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

    public void pcCopyFields(Object obj, int[] indices) {
        SyncopeUser other = (SyncopeUser) obj;
        // The same StateManager must manage both instances; two unmanaged ones fail next with
        // IllegalStateException.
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
     * Both overloads throw InternalException for every call.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(fieldConsumer, oid);
        // Slot 2 + pcInheritedFieldCount is id's absolute index here, whereas SyncopeRole keeps id
        // at local 0.
        fieldConsumer.storeObjectField(2 + pcInheritedFieldCount, new Long(((LongId) oid).getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        id = new Long(((LongId) oid).getId());
    }

    /**
     * key must be a String, or the cast throws ClassCastException.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new LongId(syncopeUserClass != null ? syncopeUserClass : (syncopeUserClass = classForName(
                "org.apache.syncope.core.persistence.beans.user.SyncopeUser")), (String) key);
    }

    /**
     * Reads id without reporting the access to the StateManager.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId(syncopeUserClass != null ? syncopeUserClass : (syncopeUserClass = classForName(
                "org.apache.syncope.core.persistence.beans.user.SyncopeUser")), id);
    }

    /**
     * Reports offset 0 for attrs when managed; the other readers use 1, 2 and 3 to match
     * pcFieldNames.
     */
    private static final List pcGetattrs(SyncopeUser inst) {
        if (inst.pcStateManager == null) {
            return inst.attrs;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.attrs;
    }

    private static final List pcGetderAttrs(SyncopeUser inst) {
        if (inst.pcStateManager == null) {
            return inst.derAttrs;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.derAttrs;
    }

    private static final Long pcGetid(SyncopeUser inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.id;
    }

    private static final List pcGetvirAttrs(SyncopeUser inst) {
        if (inst.pcStateManager == null) {
            return inst.virAttrs;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return inst.virAttrs;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Queried before the fields are written; if true, the detached state is cleared only
        // afterwards.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Marks the instance as deserialized before its fields are read back in.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
