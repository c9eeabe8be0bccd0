/*
 * Persistent report definition with a unique, required name, an optional cron expression and two
 * eagerly fetched, cascaded child lists (reportlet configurations and executions), each mapped by
 * the child's report field. Callers work with plain ReportletConf values, which the entity wraps
 * in ReportletConfInstance objects pointing back to this report and unwraps on read. Every field
 * access goes through static pc accessors that report reads and writes to an attached OpenJPA
 * state manager. The index-based replace, provide and copy methods and the object-id helpers
 * implement the PersistenceCapable contract. With no managed superclass, field indexes run from 0
 * to 4 in name order.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.common.report.ReportletConf;
import org.apache.syncope.core.persistence.validation.entity.ReportCheck;

@Entity
@ReportCheck
public class Report extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = -587652654964285834L;

    /**
     * Primary key, carried as a LongId for object identity; no public setter exists, so it enters
     * through pcCopyKeyFieldsFromObjectId or pcReplaceField.
     */
    @Id
    private Long id;

    @Column(unique = true, nullable = false)
    private String name;

    /**
     * With orphan removal, a wrapper dropped from this list is deleted along with it, so clearing
     * the list discards the stored configurations.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true,
    fetch = FetchType.EAGER, mappedBy = "report")
    private List<ReportletConfInstance> reportletConfs = new ArrayList<ReportletConfInstance>();

    private String cronExpression;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true,
    fetch = FetchType.EAGER, mappedBy = "report")
    private List<ReportExec> executions = new ArrayList<ReportExec>();

    public Long getId() {
        return pcGetid(this);
    }

    public String getName() {
        return pcGetname(this);
    }

    public void setName(String name) {
        pcSetname(this, name);
    }

    /**
     * Refuses null and any execution already present by equals, returning false; otherwise returns
     * the result of the list add.
     */
    public boolean addExec(final ReportExec execution) {
        return execution != null && !pcGetexecutions(this).contains(execution)
                && pcGetexecutions(this).add(execution);
    }

    public boolean removeExec(final ReportExec execution) {
        return execution != null && pcGetexecutions(this).remove(execution);
    }

    public List<ReportExec> getExecs() {
        return pcGetexecutions(this);
    }

    /**
     * Keeps the same list object and only changes its contents; null or empty input leaves it
     * empty.
     */
    public void setExecs(final List<ReportExec> executions) {
        pcGetexecutions(this).clear();
        if (executions != null && !executions.isEmpty()) {
            pcGetexecutions(this).addAll(executions);
        }
    }

    public boolean addReportletConf(ReportletConf reportletConf) {
        if (reportletConf == null) {
            return false;
        }

        // Each conf gets its own new wrapper with its report back-reference set, because with
        // mappedBy the child side owns the link. There is no duplicate check, so adding an equal
        // conf twice yields two wrappers.
        final ReportletConfInstance reportlet = new ReportletConfInstance();
        reportlet.setReport(this);
        reportlet.setInstance(reportletConf);

        return pcGetreportletConfs(this).add(reportlet);
    }

    public boolean removeReportletConf(final ReportletConf reportletConf) {
        if (reportletConf == null) {
            return false;
        }

        ReportletConfInstance toBeRemoved = null;
        // Scans the whole list and keeps the last wrapper whose conf equals the argument, so only
        // one wrapper is removed even if several match; no match returns false.
        for (ReportletConfInstance instance : (List<ReportletConfInstance>) pcGetreportletConfs(this)) {
            if (reportletConf.equals(instance.getInstance())) {
                toBeRemoved = instance;
            }
        }

        return toBeRemoved == null ? false
                : pcGetreportletConfs(this).remove(toBeRemoved);
    }

    /**
     * Returns a new list of unwrapped confs in stored order; changing it does not alter the
     * report.
     */
    public List<ReportletConf> getReportletConfs() {
        final List<ReportletConf> reportletConfs =
                new ArrayList<ReportletConf>(pcGetreportletConfs(this).size());
        for (ReportletConfInstance instance : (List<ReportletConfInstance>) pcGetreportletConfs(this)) {
            reportletConfs.add(instance.getInstance());
        }

        return reportletConfs;
    }

    public void setReportletConfs(
            final List<ReportletConf> reportletConfs) {

        // Clearing first discards every earlier wrapper; each new conf then gets a fresh wrapper
        // through addReportletConf, which skips null entries.
        pcGetreportletConfs(this).clear();

        if (reportletConfs != null && !reportletConfs.isEmpty()) {
            for (ReportletConf reportlet : reportletConfs) {
                addReportletConf(reportlet);
            }
        }
    }

    public String getCronExpression() {
        return pcGetcronExpression(this);
    }

    public void setCronExpression(final String cronExpression) {
        pcSetcronExpression(this, cronExpression);
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Nulls every field, including both lists, so an instance cleared through pcNewInstance has no
     * lists until the state manager supplies them.
     */
    protected void pcClearFields() {
        cronExpression = null;
        executions = null;
        id = null;
        name = null;
        reportletConfs = null;
    }

    /**
     * Instance bound to sm with its id taken from oid, which must be a LongId for the key copy to
     * succeed.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
            boolean clear) {
        Report result = new Report();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        Report result = new Report();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Five own fields and no managed superclass; pcInheritedFieldCount is never assigned and stays
     * 0, so indexes 0 to 4 are absolute.
     */
    protected static int pcGetManagedFieldCount() {
        return 5;
    }

    public void pcReplaceField(int index) {
        // Because the offset is 0, field equals index: 0 cronExpression, 1 executions, 2 id, 3
        // name, 4 reportletConfs, matching pcFieldNames. Negative indexes and indexes above 4
        // throw.
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case 0:
                cronExpression = pcStateManager.replaceStringField(
                        this, index);
                return;
            case 1:
                // Lists and the id come back through the object variant and are cast, so a value
                // of the wrong type from the manager fails here with ClassCastException.
                executions = (List) pcStateManager.replaceObjectField(this,
                        index);
                return;
            case 2:
                id = (Long) pcStateManager.replaceObjectField(this, index);
                return;
            case 3:
                name = pcStateManager.replaceStringField(this, index);
                return;
            case 4:
                reportletConfs = (List) pcStateManager.replaceObjectField(
                        this, index);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Reverse of pcReplaceField: pushes the current value of the indexed field to the state
     * manager.
     */
    public void pcProvideField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case 0:
                pcStateManager.providedStringField(this, index, cronExpression);
                return;
            case 1:
                pcStateManager.providedObjectField(this, index, executions);
                return;
            case 2:
                pcStateManager.providedObjectField(this, index, id);
                return;
            case 3:
                pcStateManager.providedStringField(this, index, name);
                return;
            case 4:
                pcStateManager.providedObjectField(this, index, reportletConfs);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies raw field values from obj, so the list fields end up shared by reference with obj
     * rather than duplicated.
     */
    protected void pcCopyField(Report obj, int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case 0:
                cronExpression = obj.cronExpression;
                return;
            case 1:
                executions = obj.executions;
                return;
            case 2:
                id = obj.id;
                return;
            case 3:
                name = obj.name;
                return;
            case 4:
                reportletConfs = obj.reportletConfs;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Same rules as elsewhere: one shared, non-null state manager, or an exception before any
     * field is copied.
     */
    public void pcCopyFields(Object obj, int[] fields) {
        Report other = (Report) obj;
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(other, fields[i]);
        }
    }

    public Object pcGetGenericContext() {
        return (pcStateManager == null) ? null
                : pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        return (pcStateManager == null) ? null
                : pcStateManager.fetchObjectId();
    }

    /**
     * This and the other status queries answer false or null when no state manager is attached,
     * without consulting any other state.
     */
    public boolean pcIsDeleted() {
        return (pcStateManager == null) ? false
                : pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        // Lets RedefinitionHelper run its dirty check against the state manager before the dirty
        // flag is read.
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        return (pcStateManager == null) ? false
                : pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        return (pcStateManager == null) ? false : pcStateManager
                .isPersistent();
    }

    public boolean pcIsTransactional() {
        return (pcStateManager == null) ? false
                : pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        return (pcStateManager == null) ? false : pcStateManager
                .serializing();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        return (pcStateManager == null) ? null
                : pcStateManager.getVersion();
    }

    /**
     * An attached manager decides its own replacement and the manager it returns is kept;
     * otherwise sm is taken as is.
     */
    public void pcReplaceStateManager(StateManager sm)
            throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    /**
     * Both variants throw, so key values are copied only from an object id into this entity, never
     * the other way.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        // Stores the key through the consumer at index 2 + 0 = 2, the id slot in pcFieldNames; an
        // oid that is not a LongId fails the cast.
        LongId o = (LongId) oid;
        fc.storeObjectField(2 + pcInheritedFieldCount, new Long(o.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        LongId o = (LongId) oid;
        id = new Long(o.getId());
    }

    /**
     * Null when the instance is not managed, and every accessor checks it first. As a transient
     * field it is skipped by default serialization.
     */
    protected transient StateManager pcStateManager;

    private static int pcInheritedFieldCount;

    static Class stringClass;

    static Class listClass;

    static Class longClass;

    static Class reportClass;

    /**
     * Names in index order; their positions must match the switch cases and the accessor offsets.
     */
    private static String[] pcFieldNames = { "cronExpression", "executions",
        "id", "name", "reportletConfs" };

    private static Class[] pcFieldTypes = new Class[] { 
        (stringClass != null) ? stringClass
                : (stringClass = classForName("java.lang.String")),
        (listClass != null) ? listClass
                : (listClass = classForName("java.util.List")),
        (longClass != null) ? longClass
                : (longClass = classForName("java.lang.Long")),
        (stringClass != null) ? stringClass
                : (stringClass = classForName("java.lang.String")),
        (listClass != null) ? listClass
                : (listClass = classForName("java.util.List")) };

    /**
     * One flag byte per entry of pcFieldNames, passed to the registry unchanged.
     */
    private static byte[] pcFieldFlags = new byte[] { 26, 10, 26, 26, 10 };

    /**
     * Null because there is no persistence-capable superclass, consistent with an own field count
     * of 5 and an offset of 0.
     */
    private static Class pcPCSuperclass = null;

    static {
        // Registers the metadata and a prototype instance once, when the class loads; the arrays
        // above are already set because static initialisers run in textual order.
        PCRegistry.register((reportClass != null) ? reportClass
                : (reportClass = classForName("org.apache.syncope.core.persistence.beans.Report")),
                        pcFieldNames, pcFieldTypes, pcFieldFlags,
                        pcPCSuperclass, "Report", new Report());
    }

    /**
     * Builds the identity from a string form, so o must be a String or the cast fails.
     */
    public Object pcNewObjectIdInstance(final Object o) {
        return new LongId((reportClass != null) ? reportClass
                : (reportClass = classForName("org.apache.syncope.core.persistence.beans.Report")),
                (String) o);
    }

    /**
     * Builds the identity from the raw id field, read without notifying any state manager.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId((reportClass != null) ? reportClass
                : (reportClass = classForName("org.apache.syncope.core.persistence.beans.Report")),
                id);
    }

    private static final String pcGetcronExpression(final Report inst) {
        if (inst.pcStateManager == null) {
            return inst.cronExpression;
        }
        // Reports the read at absolute index 0 before returning the raw field; the other getters
        // follow the same pattern with their own slot.
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.cronExpression;
    }

    private static final void pcSetcronExpression(final Report inst,
            final String val) {
        if (inst.pcStateManager == null) {
            inst.cronExpression = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 0,
                inst.cronExpression, val, 0);
    }

    /**
     * Returns the live managed list, not a copy, so addExec, removeExec and setExecs change the
     * entity's own collection.
     */
    private static final List pcGetexecutions(final Report inst) {
        if (inst.pcStateManager == null) {
            return inst.executions;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.executions;
    }

    private static final void pcSetexecutions(final Report inst, final List val) {
        if (inst.pcStateManager == null) {
            inst.executions = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1,
                inst.executions, val, 0);
    }

    private static final Long pcGetid(final Report inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.id;
    }

    /**
     * When managed, the new id goes to the state manager along with the old one; otherwise it is
     * written straight into the field.
     */
    private static final void pcSetid(final Report inst, final Long val) {
        if (inst.pcStateManager == null) {
            inst.id = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 2,
                inst.id, val, 0);
    }

    private static final String pcGetname(final Report inst) {
        if (inst.pcStateManager == null) {
            return inst.name;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return inst.name;
    }

    private static final void pcSetname(final Report inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.name = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 3,
                inst.name, val, 0);
    }

    /**
     * Returns the live wrapper list; the public conf methods read and change it through this
     * accessor.
     */
    private static final List pcGetreportletConfs(final Report inst) {
        if (inst.pcStateManager == null) {
            return inst.reportletConfs;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return inst.reportletConfs;
    }

    private static final void pcSetreportletConfs(final Report inst,
            final List val) {
        if (inst.pcStateManager == null) {
            inst.reportletConfs = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst,
                pcInheritedFieldCount + 4, inst.reportletConfs, val, 0);
    }

    /**
     * Checks run in order: an attached manager decides; then a detached state other than
     * DESERIALIZED means detached; then a non-null id means detached; otherwise the result is
     * null. Example: a new report with no id and no state returns null, while one read from a
     * stream that carries an id returns TRUE.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (pcGetDetachedState() != null
                && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (this.id != null) {
            return Boolean.TRUE;
        }
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        return (pcGetDetachedState() == null) ? Boolean.FALSE : null;
    }

    /**
     * Always false, so pcIsDetached never reaches its final expression and never answers FALSE for
     * an unmanaged instance without an id.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    /**
     * Transient, so default serialization skips it; readObject sets it to DESERIALIZED and
     * writeObject may clear it.
     */
    private transient Object pcDetachedState;

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    /**
     * If the state manager reports it is serializing, the detached state is cleared after the
     * fields are written.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        final boolean clean = pcSerializing();
        out.defaultWriteObject();
        if (clean) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // Set before the fields are restored, so the instance already counts as deserialized while
        // defaultReadObject runs.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }

}
