/*
 * Persists a role whose only attribute data are virtual attributes and four lists of attribute
 * templates. The inherited plain and derived attribute methods do nothing and report nothing.
 * Public accessors never read fields directly: they go through the static pcGet* readers, which
 * tell an attached StateManager about the access before returning the value. The
 * PersistenceCapable methods let the StateManager replace, provide, copy and clear each managed
 * field by absolute index. That index maps to local slots 0 to 5 once the inherited field count is
 * subtracted. The static initializer registers this field metadata with PCRegistry when the class
 * loads.
 */
package org.apache.syncope.core.persistence.beans.role;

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
import org.apache.syncope.core.persistence.beans.AbstractAttrTemplate;
import org.apache.syncope.core.persistence.beans.membership.MAttrTemplate;
import org.apache.syncope.core.persistence.beans.membership.MDerAttrTemplate;

/**
 * A role, owner of the R virtual attributes and of the attribute templates.
 */
@Entity
public class SyncopeRole extends AbstractAttributable implements PersistenceCapable {

    private static final long serialVersionUID = -2593366312567346032L;

    /**
     * Primary key with no public setter; its value arrives through pcReplaceField, pcCopyField or
     * pcCopyKeyFieldsFromObjectId, and is read through pcGetid.
     */
    @Id
    private Long id;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<MAttrTemplate> mAttrTemplates;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<MDerAttrTemplate> mDerAttrTemplates;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<RDerAttrTemplate> rDerAttrTemplates;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<RVirAttrTemplate> rVirAttrTemplates;

    /**
     * Virtual attributes, mapped like the template lists; this is the only attribute list the role
     * keeps.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<RVirAttr> virAttrs;

    /**
     * Every list starts empty rather than null, so the add, remove and get methods work at once on
     * a new, unmanaged role; pcClearFields and pcReplaceField may later swap in null or a
     * StateManager-supplied list.
     */
    public SyncopeRole() {
        super();
        mAttrTemplates = new ArrayList<MAttrTemplate>();
        mDerAttrTemplates = new ArrayList<MDerAttrTemplate>();
        rDerAttrTemplates = new ArrayList<RDerAttrTemplate>();
        rVirAttrTemplates = new ArrayList<RVirAttrTemplate>();
        virAttrs = new ArrayList<RVirAttr>();
    }

    @Override
    public Long getId() {
        // Goes through pcGetid so a managed instance reports the access before the id is returned.
        return pcGetid(this);
    }

    /**
     * Roles keep no plain attributes: add and remove return false and store nothing, whatever the
     * argument.
     */
    @Override
    public <T extends AbstractAttr> boolean addAttr(final T attribute) {
        return false;
    }

    @Override
    public <T extends AbstractAttr> boolean removeAttr(final T attribute) {
        return false;
    }

    @Override
    public List<? extends AbstractAttr> getAttrs() {
        // An immutable empty list, so a caller's add throws UnsupportedOperationException;
        // setAttrs ignores its argument to match.
        return Collections.<AbstractAttr>emptyList();
    }

    @Override
    public void setAttrs(final List<? extends AbstractAttr> attributes) {
    }

    /**
     * Derived attributes are not kept either: add and remove return false and getDerAttrs gives an
     * immutable empty list.
     */
    @Override
    public <T extends AbstractDerAttr> boolean addDerAttr(final T derAttribute) {
        return false;
    }

    @Override
    public <T extends AbstractDerAttr> boolean removeDerAttr(final T derAttribute) {
        return false;
    }

    @Override
    public List<? extends AbstractDerAttr> getDerAttrs() {
        return Collections.<AbstractDerAttr>emptyList();
    }

    @Override
    public void setDerAttrs(final List<? extends AbstractDerAttr> derAttributes) {
    }

    @Override
    public <T extends AbstractVirAttr> boolean addVirAttr(final T virAttribute) {
        // Only RVirAttr is accepted, and any other subtype fails with a ClassCastException naming
        // its class. A null argument fails the instanceof test and then throws
        // NullPointerException from getClass().
        if (!(virAttribute instanceof RVirAttr)) {
            throw new ClassCastException("virAttribute is expected to be typed RVirAttr: " + virAttribute.getClass().getName());
        }

        // Adds to the live list and returns List.add's result; the element's owner is not set
        // here, so the caller must link it for the mapped-by relation to be stored.
        return pcGetvirAttrs(this).add((RVirAttr) virAttribute);
    }

    @Override
    public <T extends AbstractVirAttr> boolean removeVirAttr(final T virAttribute) {
        if (!(virAttribute instanceof RVirAttr)) {
            throw new ClassCastException("virAttribute is expected to be typed RVirAttr: " + virAttribute.getClass().getName());
        }

        // Removes the first element equal to the argument and reports whether one was found.
        return pcGetvirAttrs(this).remove((RVirAttr) virAttribute);
    }

    @Override
    public List<? extends AbstractVirAttr> getVirAttrs() {
        // Hands out the live list, so a caller's changes go straight into the role's managed
        // field.
        return pcGetvirAttrs(this);
    }

    @Override
    public void setVirAttrs(final List<? extends AbstractVirAttr> virAttributes) {
        // Clearing first means a null or empty argument leaves no virtual attributes; otherwise
        // the elements are copied into the existing list object instead of replacing the field.
        pcGetvirAttrs(this).clear();
        if (virAttributes != null && !virAttributes.isEmpty()) {
            pcGetvirAttrs(this).addAll((List<RVirAttr>) virAttributes);
        }
    }

    /**
     * The role's templates of the given class; the list is the role's own, so adding to it adds a template.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractAttrTemplate<?>> List<T> getAttrTemplates(final Class<T> reference) {
        // Chooses the list by exact Class identity, so a subclass of one of the four template
        // types falls through to the immutable empty list. Example: RVirAttrTemplate.class yields
        // the live rVirAttrTemplates list, while any other class yields a list that throws
        // UnsupportedOperationException on add.
        List<?> result = reference == MAttrTemplate.class ? pcGetmAttrTemplates(this)
                : reference == MDerAttrTemplate.class ? pcGetmDerAttrTemplates(this)
                : reference == RDerAttrTemplate.class ? pcGetrDerAttrTemplates(this)
                : reference == RVirAttrTemplate.class ? pcGetrVirAttrTemplates(this)
                : Collections.emptyList();
        // Unchecked cast: the caller's T matches the chosen branch only because reference names
        // that same type.
        return (List<T>) result;
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Count of managed fields owned by superclasses, taken from AbstractSysInfo. Absolute indices
     * below it go to super, and local index j = i - pcInheritedFieldCount picks this class's
     * field.
     */
    private static final int pcInheritedFieldCount;

    /**
     * Local field names by index; this order must match the switch cases and the offsets in the
     * pcGet* readers, with id at 0 and virAttrs at 5.
     */
    private static final String[] pcFieldNames;

    private static final Class[] pcFieldTypes;

    private static final byte[] pcFieldFlags;

    private static final Class pcPCSuperclass;

    /**
     * Class caches filled by classForName on first use and reused afterwards.
     */
    static Class abstractSysInfoClass;

    static Class listClass;

    static Class longClass;

    static Class syncopeRoleClass;

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so a missing
     * class fails class initialization without a checked handler.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Set first, because the index arithmetic in every field method below depends on it.
        pcInheritedFieldCount = AbstractSysInfo.pcGetManagedFieldCount();
        pcFieldNames = new String[] { "id", "mAttrTemplates", "mDerAttrTemplates", "rDerAttrTemplates", "rVirAttrTemplates", "virAttrs" };
        // One type per entry of pcFieldNames, in the same order; all the List entries share the
        // cached listClass.
        pcFieldTypes = new Class[] { longClass != null ? longClass : (longClass = classForName("java.lang.Long")), listClass != null ? listClass : (listClass = classForName("java.util.List")), listClass != null ? listClass : (listClass = classForName("java.util.List")), listClass != null ? listClass : (listClass = classForName("java.util.List")), listClass != null ? listClass : (listClass = classForName("java.util.List")), listClass != null ? listClass : (listClass = classForName("java.util.List")) };
        pcFieldFlags = new byte[] { 26, 5, 5, 5, 5, 5 };
        // Registers the field metadata and a template instance with PCRegistry; that instance
        // comes from the ordinary constructor, so its lists start empty.
        pcPCSuperclass = abstractSysInfoClass != null ? abstractSysInfoClass : (abstractSysInfoClass = classForName(
                "org.apache.syncope.core.persistence.beans.AbstractSysInfo"));
        PCRegistry.register(syncopeRoleClass != null ? syncopeRoleClass : (syncopeRoleClass = classForName(
                "org.apache.syncope.core.persistence.beans.role.SyncopeRole")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SyncopeRole", new SyncopeRole());
    }

    /**
     * Clears the superclass fields first, then this class's fields; with clear set in
     * pcNewInstance, this undoes the empty lists the constructor made.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        id = null;
        mAttrTemplates = null;
        mDerAttrTemplates = null;
        rDerAttrTemplates = null;
        rVirAttrTemplates = null;
        virAttrs = null;
    }

    /**
     * Builds an instance bound to sm with its id taken from oid; oid must be a LongId, or
     * pcCopyKeyFieldsFromObjectId throws ClassCastException.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        SyncopeRole result = new SyncopeRole();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as above but leaves the id unset.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        SyncopeRole result = new SyncopeRole();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Example: if AbstractSysInfo reports 3, this returns 9, and this class owns absolute
        // indices 3 to 8.
        return 6 + AbstractSysInfo.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int i) {
        // Example with an inherited count of 3: index 8 gives j 5 and replaces virAttrs, index 2
        // gives j -1 and goes to super, and index 9 throws IllegalArgumentException.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcReplaceField(i);
            return;
        }
        switch (j) {
        case 0:
            // Takes whatever the StateManager supplies, possibly null or another list object, so
            // callers should re-read through the accessors rather than hold an old list.
            id = (Long) pcStateManager.replaceObjectField(this, i);
            return;
        case 1:
            mAttrTemplates = (List) pcStateManager.replaceObjectField(this, i);
            return;
        case 2:
            mDerAttrTemplates = (List) pcStateManager.replaceObjectField(this, i);
            return;
        case 3:
            rDerAttrTemplates = (List) pcStateManager.replaceObjectField(this, i);
            return;
        case 4:
            rVirAttrTemplates = (List) pcStateManager.replaceObjectField(this, i);
            return;
        case 5:
            virAttrs = (List) pcStateManager.replaceObjectField(this, i);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Indices are applied in array order; an out-of-range one throws partway through, leaving the
     * earlier fields already replaced.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    /**
     * Passes the current field value to the StateManager, using the same index mapping as
     * pcReplaceField.
     */
    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcProvideField(i);
            return;
        }
        switch (j) {
        case 0:
            pcStateManager.providedObjectField(this, i, id);
            return;
        case 1:
            pcStateManager.providedObjectField(this, i, mAttrTemplates);
            return;
        case 2:
            pcStateManager.providedObjectField(this, i, mDerAttrTemplates);
            return;
        case 3:
            pcStateManager.providedObjectField(this, i, rDerAttrTemplates);
            return;
        case 4:
            pcStateManager.providedObjectField(this, i, rVirAttrTemplates);
            return;
        case 5:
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
     * Copies references only, so afterwards both instances share the same list objects.
     */
    protected void pcCopyField(SyncopeRole other, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(other, i);
            return;
        }
        switch (j) {
        case 0:
            id = other.id;
            return;
        case 1:
            mAttrTemplates = other.mAttrTemplates;
            return;
        case 2:
            mDerAttrTemplates = other.mDerAttrTemplates;
            return;
        case 3:
            rDerAttrTemplates = other.rDerAttrTemplates;
            return;
        case 4:
            rVirAttrTemplates = other.rVirAttrTemplates;
            return;
        case 5:
            virAttrs = other.virAttrs;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object obj, int[] indices) {
        SyncopeRole other = (SyncopeRole) obj;
        // Both instances must be managed by the very same StateManager. Two unmanaged instances
        // pass this check and then fail the null check with IllegalStateException.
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
     * Copying key fields into an object id is not supported: both overloads throw
     * InternalException on every call.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object oid) {
        super.pcCopyKeyFieldsFromObjectId(fieldConsumer, oid);
        // Stores the LongId's value at absolute index pcInheritedFieldCount + 0, which is id's
        // slot.
        fieldConsumer.storeObjectField(0 + pcInheritedFieldCount, new Long(((LongId) oid).getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        super.pcCopyKeyFieldsFromObjectId(oid);
        // Writes the boxed LongId value into id directly, without going through the StateManager.
        id = new Long(((LongId) oid).getId());
    }

    /**
     * key must be a String, which is handed to LongId; any other type throws ClassCastException.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new LongId(syncopeRoleClass != null ? syncopeRoleClass : (syncopeRoleClass = classForName(
                "org.apache.syncope.core.persistence.beans.role.SyncopeRole")), (String) key);
    }

    /**
     * Reads id directly rather than through pcGetid, so no access is reported to the StateManager.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId(syncopeRoleClass != null ? syncopeRoleClass : (syncopeRoleClass = classForName(
                "org.apache.syncope.core.persistence.beans.role.SyncopeRole")), id);
    }

    /**
     * An unmanaged instance returns the field as it is. A managed one first calls accessingField
     * with the absolute index, so the StateManager can load the field before it is read. The
     * readers below follow the same pattern with offsets 1 to 5.
     */
    private static final Long pcGetid(SyncopeRole inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.id;
    }

    private static final List pcGetmAttrTemplates(SyncopeRole inst) {
        if (inst.pcStateManager == null) {
            return inst.mAttrTemplates;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.mAttrTemplates;
    }

    private static final List pcGetmDerAttrTemplates(SyncopeRole inst) {
        if (inst.pcStateManager == null) {
            return inst.mDerAttrTemplates;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.mDerAttrTemplates;
    }

    private static final List pcGetrDerAttrTemplates(SyncopeRole inst) {
        if (inst.pcStateManager == null) {
            return inst.rDerAttrTemplates;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return inst.rDerAttrTemplates;
    }

    private static final List pcGetrVirAttrTemplates(SyncopeRole inst) {
        if (inst.pcStateManager == null) {
            return inst.rVirAttrTemplates;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return inst.rVirAttrTemplates;
    }

    private static final List pcGetvirAttrs(SyncopeRole inst) {
        if (inst.pcStateManager == null) {
            return inst.virAttrs;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return inst.virAttrs;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Queried before any field is written; when it is true, the detached state is reset to
        // null only after defaultWriteObject has finished.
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
