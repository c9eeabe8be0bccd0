/*
 * Maps a push task to the database through JPA: a required source realm, a set of action class
 * names kept in their own collection table, and a list of per-any-type filters owned by the task.
 * Public accessors never touch fields directly; static pcGet/pcSet helpers read or write the field
 * when no OpenJPA StateManager is attached and otherwise notify the manager first. The remaining
 * methods implement the PersistenceCapable contract, addressing the three fields by the
 * superclass's managed-field count plus a local index from 0 to 2. A static block registers this
 * metadata with PCRegistry when the class loads.
 */
package org.apache.syncope.core.persistence.jpa.entity.task;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.api.entity.AnyType;
import org.apache.syncope.core.persistence.api.entity.Realm;
import org.apache.syncope.core.persistence.api.entity.task.PushTask;
import org.apache.syncope.core.persistence.api.entity.task.PushTaskAnyFilter;
import org.apache.syncope.core.persistence.jpa.entity.JPARealm;

@Entity
@DiscriminatorValue("PushTask")
public class JPAPushTask extends AbstractProvisioningTask implements PushTask, PersistenceCapable {

    private static final long serialVersionUID = -4141057723006682564L;

    /**
     * Many-to-one link loaded together with the task; optional=false makes the realm a required
     * association.
     */
    @ManyToOne(fetch = FetchType.EAGER, optional = false)
    private JPARealm sourceRealm;

    /**
     * Stored one row per name in PushTask_actionsClassNames keyed by pushTask_id; as a HashSet,
     * adding the same name twice keeps a single entry.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Column(name = "actionClassName")
    @CollectionTable(
            name = "PushTask_actionsClassNames",
            joinColumns =
            @JoinColumn(name = "pushTask_id", referencedColumnName = "id"))
    private Set<String> actionsClassNames = new HashSet<>();

    /**
     * The filter side owns the link through its pushTask field; cascade ALL with orphanRemoval
     * means saving the task saves its filters and a filter dropped from this list is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER, mappedBy = "pushTask")
    private List<JPAPushTaskAnyFilter> filters = new ArrayList<>();

    @Override
    public JPARealm getSourceRealm() {
        // Goes through the helper so a managed instance lets its StateManager load the realm
        // before it is returned.
        return pcGetsourceRealm(this);
    }

    public void setSourceRealm(final Realm sourceRealm) {
        checkType(sourceRealm, JPARealm.class);
        pcSetsourceRealm(this, (JPARealm) sourceRealm);
    }

    @Override
    public Set<String> getActionsClassNames() {
        // Returns the field's own set, so callers change the persisted action names by modifying
        // it; this class has no public setter for it.
        return pcGetactionsClassNames(this);
    }

    public boolean add(final PushTaskAnyFilter filter) {
        checkType(filter, JPAPushTaskAnyFilter.class);
        // Appends without looking for an existing filter of the same any type, so two filters for
        // one type can coexist and getFilter then returns the earlier one.
        return pcGetfilters(this).add((JPAPushTaskAnyFilter) filter);
    }

    public PushTaskAnyFilter getFilter(final AnyType anyType) {
        // Linear scan returning the first filter whose any type equals the argument, or null when
        // none matches; a null anyType never matches and so also yields null.
        return (PushTaskAnyFilter) IterableUtils.find(pcGetfilters(this), new Predicate<PushTaskAnyFilter>() {

            @Override
            public boolean evaluate(final PushTaskAnyFilter filter) {
                return anyType != null && anyType.equals(filter.getAnyType());
            }
        });
    }

    public List<? extends PushTaskAnyFilter> getFilters() {
        // Returns the managed list itself, so removing an element through it leads to orphan
        // removal of that filter.
        return pcGetfilters(this);
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1674154;
    }

    /**
     * Runs after the superclass clears its fields and also drops the empty collections set by the
     * field initializers.
     */
    protected void pcClearFields() {
        super.pcClearFields();

        this.actionsClassNames = null;
        this.filters = null;
        this.sourceRealm = null;
    }

    /**
     * Builds a blank instance bound to the given StateManager and copies key fields from oid; with
     * clear=true the collections start as null rather than empty.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clear) {
        JPAPushTask result = new JPAPushTask();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = stateManager;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the other overload but leaves key fields unset because no object id is supplied.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clear) {
        JPAPushTask result = new JPAPushTask();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = stateManager;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // This total is the first field number after the three fields listed in pcFieldNames.
        return 3 + AbstractProvisioningTask.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int fieldNumber) {
        // Turns the absolute number into a local index: if the superclass manages n fields, n is
        // actionsClassNames, n+1 filters, n+2 sourceRealm, anything below n goes to the superclass
        // and anything above n+2 throws.
        int i = fieldNumber - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(fieldNumber);
            return;
        }
        switch (i) {
            case 0:
                this.actionsClassNames = (Set) pcStateManager.replaceObjectField(this, fieldNumber);
                return;

            case 1:
                this.filters = (List) pcStateManager.replaceObjectField(this, fieldNumber);
                return;

            case 2:
                this.sourceRealm = (JPARealm) pcStateManager.replaceObjectField(this, fieldNumber);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Replaces fields in array order; an unknown number throws part way, leaving earlier fields
     * already replaced.
     */
    public void pcReplaceFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) {
            pcReplaceField(fieldNumbers[i]);
        }
    }

    /**
     * Hands the current value of the numbered field to the StateManager, using the same index
     * mapping as pcReplaceField.
     */
    public void pcProvideField(int fieldNumber) {
        int i = fieldNumber - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(fieldNumber);
            return;
        }
        switch (i) {
            case 0:
                pcStateManager.providedObjectField(this, fieldNumber, this.actionsClassNames);
                return;

            case 1:
                pcStateManager.providedObjectField(this, fieldNumber, this.filters);
                return;

            case 2:
                pcStateManager.providedObjectField(this, fieldNumber, this.sourceRealm);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fieldNumbers) {
        for (int i = 0; i < fieldNumbers.length; i++) {
            pcProvideField(fieldNumbers[i]);
        }
    }

    /**
     * Copies references, not contents, so both instances then share the same set and list objects.
     */
    protected void pcCopyField(JPAPushTask other, int fieldNumber) {
        int i = fieldNumber - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(other, fieldNumber);
            return;
        }
        switch (i) {
            case 0:
                this.actionsClassNames = other.actionsClassNames;
                return;

            case 1:
                this.filters = other.filters;
                return;

            case 2:
                this.sourceRealm = other.sourceRealm;
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object fromObject, int[] fieldNumbers) {
        JPAPushTask other = (JPAPushTask) fromObject;
        // Both instances must be governed by the same StateManager, and that manager must exist,
        // before any field is copied.
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldNumbers.length; i++) {
            pcCopyField(other, fieldNumbers[i]);
        }
    }

    public Class pcGetIDOwningClass() {
        // Resolves the class on first call and caches it in jpaPushTaskClass for later calls.
        return (jpaPushTaskClass != null) ? jpaPushTaskClass : (jpaPushTaskClass = JPAPushTask.loadClass("org.apache.syncope.core.persistence.jpa.entity.task.JPAPushTask"));
    }

    /**
     * Static initializers run in declaration order, so this offset is computed before the static
     * block registers the class.
     */
    private static int pcInheritedFieldCount = AbstractProvisioningTask.pcGetManagedFieldCount();
    /**
     * Order here defines the local indexes used by the switch statements and by the pcGet/pcSet
     * helpers.
     */
    private static String[] pcFieldNames = {
        "actionsClassNames",
        "filters",
        "sourceRealm"
    };

    /**
     * Declared types listed in the same order as pcFieldNames, each Class looked up once and
     * cached in a static field.
     */
    private static Class[] pcFieldTypes = {
        (JPAPushTask.setClass != null) ? JPAPushTask.setClass : (JPAPushTask.setClass = JPAPushTask.loadClass("java.util.Set")),
        (JPAPushTask.listClass != null) ? JPAPushTask.listClass : (JPAPushTask.listClass = JPAPushTask.loadClass("java.util.List")),
        (JPAPushTask.jpaRealmClass != null) ? JPAPushTask.jpaRealmClass : (JPAPushTask.jpaRealmClass = JPAPushTask.loadClass("org.apache.syncope.core.persistence.jpa.entity.JPARealm"))
    };

    private static byte[] pcFieldFlags = {
        10,
        10,
        26
    };
    private static Class pcPCSuperclass = (JPAPushTask.abstractProvisioningTaskClass != null) ? JPAPushTask.abstractProvisioningTaskClass : (JPAPushTask.abstractProvisioningTaskClass = JPAPushTask.loadClass("org.apache.syncope.core.persistence.jpa.entity.task.AbstractProvisioningTask"));

    static {
        // Passes names, types, flags, superclass and a prototype instance; it must come after the
        // metadata arrays so they are already initialized when passed.
        PCRegistry.register((JPAPushTask.jpaPushTaskClass != null) ? JPAPushTask.jpaPushTaskClass : (JPAPushTask.jpaPushTaskClass = JPAPushTask.loadClass("org.apache.syncope.core.persistence.jpa.entity.task.JPAPushTask")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "JPAPushTask", new JPAPushTask());
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrowing as an unchecked error lets the static initializers call this without a
            // try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Lazily resolved classes used by the enhancement metadata
    static Class abstractProvisioningTaskClass;
    /**
     * Having no initializers, these keep the values assigned during the earlier static
     * initializers instead of being reset to null.
     */
    static Class setClass;
    static Class listClass;
    static Class jpaRealmClass;
    static Class jpaPushTaskClass;

    /**
     * Without a StateManager the field is read directly; otherwise accessingField is reported with
     * the absolute number, here offset plus 0, so the manager can load it first.
     */
    private static final Set pcGetactionsClassNames(JPAPushTask inst) {
        if (inst.pcStateManager == null) {
            return inst.actionsClassNames;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.actionsClassNames;
    }

    private static final void pcSetactionsClassNames(JPAPushTask inst, Set<String> actionsClassNames) {
        if (inst.pcStateManager == null) {
            inst.actionsClassNames = actionsClassNames;
            return;
        }
        // When managed, the field is not assigned here; settingObjectField receives the old and
        // new values and the manager performs the write.
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.actionsClassNames, actionsClassNames, 0);
    }

    private static final List pcGetfilters(JPAPushTask inst) {
        if (inst.pcStateManager == null) {
            return inst.filters;
        }
        // Same pattern with local index 1 for the filters list.
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.filters;
    }

    private static final void pcSetfilters(JPAPushTask inst, List filters) {
        if (inst.pcStateManager == null) {
            inst.filters = filters;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.filters, filters, 0);
    }

    private static final JPARealm pcGetsourceRealm(JPAPushTask inst) {
        if (inst.pcStateManager == null) {
            return inst.sourceRealm;
        }
        // Same pattern with local index 2 for the source realm.
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.sourceRealm;
    }

    private static final void pcSetsourceRealm(JPAPushTask inst, JPARealm sourceRealm) {
        if (inst.pcStateManager == null) {
            inst.sourceRealm = sourceRealm;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 2, inst.sourceRealm, sourceRealm, 0);
    }

    private void writeObject(java.io.ObjectOutputStream serializer)
            throws IOException {
        // The result of pcSerializing decides whether detached state is cleared once default
        // serialization has written the fields.
        boolean doUnset = this.pcSerializing();
        serializer.defaultWriteObject();
        if (doUnset) {
            this.pcSetDetachedState(null);
        }
    }

    private void readObject(java.io.ObjectInputStream serializer)
            throws IOException, ClassNotFoundException {
        // The deserialized marker is set before the fields are read back.
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        serializer.defaultReadObject();
    }

}
