/*
 * Persists the system configuration as an entity with a Long id and a list of CAttr attributes,
 * and lets OpenJPA manage both fields through the PersistenceCapable contract. Public accessors go
 * through static helpers that notify an attached state manager before a read or write, and use the
 * raw field when no manager is attached. The two own fields come after the inherited ones: attrs
 * at local index 0 and id at local index 1. Each field-indexed method subtracts the inherited
 * count to choose between the superclass and a local switch. Derived and virtual attribute
 * operations store nothing and change nothing.
 */
package org.apache.syncope.core.persistence.beans.conf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.Cacheable;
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

@Entity
@Cacheable
public class SyncopeConf extends AbstractAttributable implements
        PersistenceCapable {

    private static final long serialVersionUID = -5281258853142421875L;

    @Id
    private Long id;

    /**
     * Cascades every operation to the CAttr rows, whose owner field maps the relation, and
     * validates each element.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "owner")
    @Valid
    private List<CAttr> attrs;

    public SyncopeConf() {
        super();
        // Gives new instances an empty list so that addAttr and getAttrs work before persistence.
        // pcClearFields sets it back to null when a managed copy is built with clearing.
        attrs = new ArrayList<CAttr>();
    }

    @Override
    public Long getId() {
        return pcGetid(this);
    }

    public void setId(final Long id) {
        pcSetid(this, id);
    }

    @Override
    public <T extends AbstractAttr> boolean addAttr(final T attribute) {
        // Accepts only CAttr. Any other subtype raises ClassCastException naming its class, and a
        // null argument fails with NullPointerException while that message is being built.
        if (!(attribute instanceof CAttr)) {
            throw new ClassCastException("attribute is expected to be typed CAttr: "
                    + attribute.getClass().getName());
        }

        // Goes through pcGetattrs so a managed instance can load the list before it is changed in
        // place.
        return pcGetattrs(this).add((CAttr) attribute);
    }

    @Override
    public <T extends AbstractAttr> boolean removeAttr(final T attribute) {
        if (!(attribute instanceof CAttr)) {
            throw new ClassCastException("attribute is expected to be typed CAttr: "
                    + attribute.getClass().getName());
        }

        return pcGetattrs(this).remove((CAttr) attribute);
    }

    @Override
    public List<? extends AbstractAttr> getAttrs() {
        return pcGetattrs(this);
    }

    @Override
    public void setAttrs(final List<? extends AbstractAttr> attrs) {
        // Changes the existing list instead of replacing the field, so the managed collection
        // object stays the same. Because the list is cleared first, passing the list returned by
        // getAttrs leaves it empty. Null or empty input just clears it. Elements are added without
        // a per-element type check.
        pcGetattrs(this).clear();
        if (attrs != null && !attrs.isEmpty()) {
            pcGetattrs(this).addAll((List<CAttr>) attrs);
        }
    }

    /**
     * Derived attributes are not kept for this entity. Add and remove report false, the getter
     * returns an immutable empty list, and the setter ignores its argument.
     */
    @Override
    public <T extends AbstractDerAttr> boolean addDerAttr(T derAttribute) {
        return false;
    }

    @Override
    public <T extends AbstractDerAttr> boolean removeDerAttr(T derAttribute) {
        return false;
    }

    @Override
    public List<? extends AbstractDerAttr> getDerAttrs() {
        return Collections.<AbstractDerAttr> emptyList();
    }

    @Override
    public void setDerAttrs(List<? extends AbstractDerAttr> derAttributes) {
        // empty
    }

    /**
     * Virtual attributes follow the same rule as derived ones: every call stores nothing and
     * changes nothing.
     */
    @Override
    public <T extends AbstractVirAttr> boolean addVirAttr(T virAttribute) {
        return false;
    }

    @Override
    public <T extends AbstractVirAttr> boolean removeVirAttr(T virAttribute) {
        return false;
    }

    @Override
    public List<? extends AbstractVirAttr> getVirAttrs() {
        return Collections.<AbstractVirAttr> emptyList();
    }

    @Override
    public void setVirAttrs(List<? extends AbstractVirAttr> virAttributes) {
        // empty
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Count of managed fields taken from AbstractSysInfo. Own fields are numbered from it, so
     * attrs has absolute index pcInheritedFieldCount and id has the next one.
     */
    private static final int pcInheritedFieldCount;

    private static final String[] pcFieldNames;

    private static final Class[] pcFieldTypes;

    private static final byte[] pcFieldFlags;

    private static final Class pcPCSuperclass;

    static Class abstractSysInfoClass;

    static Class listClass;

    static Class longClass;

    static Class syncopeConfClass;

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        pcInheritedFieldCount = AbstractSysInfo.pcGetManagedFieldCount();
        // Names and types are listed in the same order as the local indices in the switches below:
        // attrs is 0 and id is 1.
        pcFieldNames = (new String[] { "attrs", "id" });
        pcFieldTypes = (new Class[] {
                listClass != null ? listClass : (listClass = classForName("java.util.List")),
                longClass != null ? longClass : (longClass = classForName("java.lang.Long")) });
        pcFieldFlags = (new byte[] { 5, 26 });
        // The registered persistent superclass is AbstractSysInfo, the same class that supplies
        // the inherited field count.
        pcPCSuperclass = abstractSysInfoClass != null ? abstractSysInfoClass : (abstractSysInfoClass = classForName(
                "org.apache.syncope.core.persistence.beans.AbstractSysInfo"));
        PCRegistry.register(syncopeConfClass != null ? syncopeConfClass : (syncopeConfClass = classForName(
                "org.apache.syncope.core.persistence.beans.conf.SyncopeConf")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "SyncopeConf", new SyncopeConf());
    }

    protected void pcClearFields() {
        super.pcClearFields();
        // Nulls both own fields after the superclass clears its fields, so a cleared instance
        // holds no list until the state manager supplies one.
        attrs = null;
        id = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object obj, boolean clear) {
        SyncopeConf syncopeconf = new SyncopeConf();
        if (clear) {
            syncopeconf.pcClearFields();
        }
        syncopeconf.pcStateManager = sm;
        // The state manager is attached first, and then id is set from the object id through
        // pcCopyKeyFieldsFromObjectId.
        syncopeconf.pcCopyKeyFieldsFromObjectId(obj);
        return syncopeconf;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        SyncopeConf syncopeconf = new SyncopeConf();
        if (clear) {
            syncopeconf.pcClearFields();
        }
        syncopeconf.pcStateManager = sm;
        return syncopeconf;
    }

    protected static int pcGetManagedFieldCount() {
        return 2 + AbstractSysInfo.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int i) {
        // Example: with an inherited count of 4, index 4 gives j = 0 and the manager supplies
        // attrs, index 5 gives j = 1 for id, and index 6 throws.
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
            id = (Long) pcStateManager.replaceObjectField(this, i);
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

    public void pcProvideField(int i) {
        // Hands the current raw field value to the state manager without any access notification.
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
            pcStateManager.providedObjectField(this, i, id);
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
     * Copies the field reference itself, so after copying attrs both instances share one list.
     */
    protected void pcCopyField(SyncopeConf syncopeconf, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(syncopeconf, i);
            return;
        }
        switch (j) {
        case 0:
            attrs = syncopeconf.attrs;
            return;
        case 1:
            id = syncopeconf.id;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Requires both instances to share one non-null state manager. A mismatch is reported as
     * IllegalArgumentException before the null check runs.
     */
    public void pcCopyFields(Object obj, int[] indices) {
        SyncopeConf syncopeconf = (SyncopeConf) obj;
        if (syncopeconf.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(syncopeconf, indices[i]);
        }

    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object obj) {
        super.pcCopyKeyFieldsFromObjectId(fieldConsumer, obj);
        // The object id must be a LongId, or a ClassCastException follows. Its value is boxed and
        // stored at absolute index 1 + pcInheritedFieldCount, which is the id field.
        LongId longId = (LongId) obj;
        fieldConsumer.storeObjectField(1 + pcInheritedFieldCount, new Long(longId.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object obj) {
        super.pcCopyKeyFieldsFromObjectId(obj);
        LongId longId = (LongId) obj;
        // Writes the field directly instead of calling pcSetid, so the state manager is not
        // notified.
        id = new Long(longId.getId());
    }

    public Object pcNewObjectIdInstance(Object obj) {
        // Builds a LongId for this class from the string form of a key. The argument must be a
        // String.
        return (new LongId(syncopeConfClass != null ? syncopeConfClass : (syncopeConfClass = classForName(
                "org.apache.syncope.core.persistence.beans.conf.SyncopeConf")),
                (String) obj));
    }

    public Object pcNewObjectIdInstance() {
        // Reads id directly instead of through pcGetid, so no field access is reported to the
        // state manager.
        return (new LongId(syncopeConfClass != null ? syncopeConfClass : (syncopeConfClass = classForName(
                "org.apache.syncope.core.persistence.beans.conf.SyncopeConf")),
                id));
    }

    private static final List pcGetattrs(SyncopeConf syncopeconf) {
        // Unmanaged instances return the raw field. Managed ones first call accessingField with
        // the absolute index so the state manager can load the list before it is returned.
        if (syncopeconf.pcStateManager == null) {
            return syncopeconf.attrs;
        }
        syncopeconf.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return syncopeconf.attrs;
    }

    private static final void pcSetattrs(SyncopeConf syncopeconf, List list) {
        if (syncopeconf.pcStateManager == null) {
            syncopeconf.attrs = list;
            return;
        } else {
            syncopeconf.pcStateManager.settingObjectField(syncopeconf, pcInheritedFieldCount + 0, syncopeconf.attrs,
                    list, 0);
            return;
        }
    }

    private static final Long pcGetid(SyncopeConf syncopeconf) {
        if (syncopeconf.pcStateManager == null) {
            return syncopeconf.id;
        }
        syncopeconf.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return syncopeconf.id;
    }

    private static final void pcSetid(SyncopeConf syncopeconf, Long id) {
        // Managed instances send the change through settingObjectField with the old and new values
        // instead of assigning the field here.
        if (syncopeconf.pcStateManager == null) {
            syncopeconf.id = id;
            return;
        } else {
            syncopeconf.pcStateManager.settingObjectField(syncopeconf, pcInheritedFieldCount + 1, syncopeconf.id, id, 0);
            return;
        }
    }

    private void writeObject(ObjectOutputStream objectoutputstream)
            throws IOException {
        // pcSerializing is checked before the default write. When it is true, the detached state
        // is reset to null after attrs and id are written.
        boolean serializing = pcSerializing();
        objectoutputstream.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream objectinputstream)
            throws IOException, ClassNotFoundException {
        // Flags the instance as DESERIALIZED before its fields, attrs and id included, are read.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        objectinputstream.defaultReadObject();
    }

}
