/*
 * Holds one notification's settings as a JPA entity: two de-duplicated string lists (events and
 * static recipients), several string settings, a recipient attribute mapping type, a trace level
 * and two 0/1 integer flags exposed as booleans. Public getters and setters never read or write
 * fields directly; each goes through a private static accessor that touches the field itself when
 * no StateManager is attached, and otherwise reports the access to OpenJPA's StateManager, which
 * handles loading and change tracking. The pc* members implement OpenJPA's PersistenceCapable
 * contract and address the fourteen managed fields by one alphabetical index shared by
 * pcFieldNames, pcFieldTypes, pcFieldFlags, every switch and every accessor offset. The
 * serialization hooks mark a deserialized instance so pcIsDetached can treat it as detached.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.syncope.common.types.IntMappingType;
import org.apache.syncope.common.types.TraceLevel;
import org.apache.syncope.core.persistence.validation.entity.NotificationCheck;

@Entity
@NotificationCheck
public class Notification extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = 3112582296912757537L;

    @Id
    private Long id;

    /**
     * Loaded together with the entity. addEvent keeps entries unique and non-null, but the live
     * list from getEvents can still be edited directly.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Column(name = "events")
    private List<String> events = new ArrayList<String>();

    /**
     * Free string with no validation constraint, so it may stay null; the same holds for roleAbout
     * and recipients.
     */
    private String userAbout;

    private String roleAbout;

    private String recipients;

    /**
     * Stored and loaded like events, and kept unique by addStaticRecipient in the same way.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Column(name = "staticRecipients")
    private List<String> staticRecipients = new ArrayList<String>();

    @Enumerated(EnumType.STRING)
    @NotNull
    private IntMappingType recipientAttrType;

    @NotNull
    private String recipientAttrName;

    @Basic
    @Min(0)
    @Max(1)
    @Column(nullable = false)
    private Integer selfAsRecipient = getBooleanAsInteger(false);

    @NotNull
    private String sender;

    @NotNull
    private String subject;

    @NotNull
    private String template;

    /**
     * Defaults to ALL, so a new notification has a trace level before any setter runs.
     */
    @Enumerated(EnumType.STRING)
    @NotNull
    private TraceLevel traceLevel = TraceLevel.ALL;

    /**
     * Same 0/1 encoding as selfAsRecipient, but it starts from the inherited converter's true
     * value, so a new notification is active.
     */
    @Basic
    @Min(0)
    @Max(1)
    @Column(nullable = false)
    private Integer active = getBooleanAsInteger(true);

    /**
     * There is no public setter for id; it is filled only from an object id or by the StateManager
     * through pcReplaceField.
     */
    public Long getId() {
        return pcGetid(this);
    }

    public String getUserAbout() {
        return pcGetuserAbout(this);
    }

    public void setUserAbout(final String userAbout) {
        pcSetuserAbout(this, userAbout);
    }

    public String getRoleAbout() {
        return pcGetroleAbout(this);
    }

    public void setRoleAbout(final String roleAbout) {
        pcSetroleAbout(this, roleAbout);
    }

    public String getRecipients() {
        return pcGetrecipients(this);
    }

    public void setRecipients(final String recipients) {
        pcSetrecipients(this, recipients);
    }

    public String getRecipientAttrName() {
        return pcGetrecipientAttrName(this);
    }

    public void setRecipientAttrName(final String recipientAttrName) {
        pcSetrecipientAttrName(this, recipientAttrName);
    }

    public IntMappingType getRecipientAttrType() {
        return pcGetrecipientAttrType(this);
    }

    public void setRecipientAttrType(final IntMappingType recipientAttrType) {
        pcSetrecipientAttrType(this, recipientAttrType);
    }

    /**
     * Returns the live managed list, not a copy, so direct edits skip the null and duplicate
     * checks in addEvent.
     */
    public List<String> getEvents() {
        return pcGetevents(this);
    }

    /**
     * Null or an event already present returns false and leaves the list unchanged. For events
     * ["a"], addEvent("a") returns false and addEvent("b") returns true, giving ["a", "b"].
     */
    public boolean addEvent(final String event) {
        return event != null && !pcGetevents(this).contains(event) && pcGetevents(this).add(event);
    }

    /**
     * List.remove(Object) drops only the first equal entry; null returns false before the list is
     * touched.
     */
    public boolean removeEvent(final String event) {
        return event != null && pcGetevents(this).remove(event);
    }

    /**
     * Refills the existing managed list instead of swapping in the caller's list, so the
     * StateManager keeps tracking the same collection. Null leaves the list empty. Duplicates in
     * the argument are copied as given. The argument must not be the list returned by getEvents,
     * because that list is emptied before anything is copied from it.
     */
    public void setEvents(final List<String> events) {
        pcGetevents(this).clear();
        if (events != null) {
            pcGetevents(this).addAll(events);
        }
    }

    public List<String> getStaticRecipients() {
        return pcGetstaticRecipients(this);
    }

    /**
     * Same rules as addEvent: null or an existing entry returns false and adds nothing.
     */
    public boolean addStaticRecipient(final String staticRecipient) {
        return staticRecipient != null && !pcGetstaticRecipients(this).contains(staticRecipient)
                && pcGetstaticRecipients(this).add(staticRecipient);
    }

    public boolean removeStaticRecipient(final String staticRecipient) {
        return staticRecipient != null && pcGetstaticRecipients(this).remove(staticRecipient);
    }

    /**
     * Clears and refills the managed list, like setEvents; null empties it, and passing the list
     * returned by getStaticRecipients leaves it empty.
     */
    public void setStaticRecipients(final List<String> staticRecipients) {
        pcGetstaticRecipients(this).clear();
        if (staticRecipients != null) {
            pcGetstaticRecipients(this).addAll(staticRecipients);
        }
    }

    /**
     * The stored Integer goes through the inherited isBooleanAsInteger, so callers never see the
     * 0/1 form.
     */
    public boolean isSelfAsRecipient() {
        return isBooleanAsInteger(pcGetselfAsRecipient(this));
    }

    /**
     * Stores the converted Integer through the managed setter, so the change is reported to the
     * StateManager when one is attached.
     */
    public void setSelfAsRecipient(final boolean selfAsRecipient) {
        pcSetselfAsRecipient(this, getBooleanAsInteger(selfAsRecipient));
    }

    public String getSender() {
        return pcGetsender(this);
    }

    public void setSender(final String sender) {
        pcSetsender(this, sender);
    }

    public String getSubject() {
        return pcGetsubject(this);
    }

    public void setSubject(final String subject) {
        pcSetsubject(this, subject);
    }

    public String getTemplate() {
        return pcGettemplate(this);
    }

    public void setTemplate(final String template) {
        pcSettemplate(this, template);
    }

    public TraceLevel getTraceLevel() {
        return pcGettraceLevel(this);
    }

    public void setTraceLevel(final TraceLevel traceLevel) {
        pcSettraceLevel(this, traceLevel);
    }

    /**
     * Reads the 0/1 Integer through the managed accessor and converts it with the inherited
     * helper.
     */
    public boolean isActive() {
        return isBooleanAsInteger(pcGetactive(this));
    }

    public void setActive(final boolean active) {
        pcSetactive(this, getBooleanAsInteger(active));
    }

    /**-------------------OpenJPA enhanced methods---------------------*/
    private static int pcInheritedFieldCount;

    // cached class lookups, filled lazily through classForName
    static Class integerClass;

    /**
     * Like integerClass, each of these caches starts null and is set the first time a conditional
     * expression below asks classForName for that class.
     */
    static Class listClass;

    static Class longClass;

    static Class stringClass;

    static Class intMappingTypeClass;

    static Class traceLevelClass;

    static Class notificationClass;

    /**
     * Field names in alphabetical order. A field's position here is its index everywhere else, so
     * adding, removing or renaming a field means updating every array, switch and accessor offset
     * together.
     */
    private static String[] pcFieldNames = new String[]{"active", "events", "id", "recipientAttrName",
        "recipientAttrType", "recipients", "roleAbout", "selfAsRecipient", "sender", "staticRecipients", "subject",
        "template", "traceLevel", "userAbout"};

    /**
     * One type per name in pcFieldNames, in the same order: index 4 is IntMappingType for
     * recipientAttrType and index 12 is TraceLevel for traceLevel. Each entry fills its cache on
     * first use, so repeated String entries look up the class only once.
     */
    private static Class<?>[] pcFieldTypes = new Class[]{(integerClass != null) ? integerClass
                : (integerClass = classForName("java.lang.Integer")),
        (listClass != null) ? listClass : (listClass = classForName("java.util.List")),
        (longClass != null) ? longClass : (longClass = classForName("java.lang.Long")),
        (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
        (intMappingTypeClass != null) ? intMappingTypeClass
                : (intMappingTypeClass = classForName("org.apache.syncope.common.types.IntMappingType")),
        (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
        (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
        (integerClass != null) ? integerClass : (integerClass = classForName("java.lang.Integer")),
        (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
        (listClass != null) ? listClass : (listClass = classForName("java.util.List")),
        (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
        (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
        (traceLevelClass != null) ? traceLevelClass
                : (traceLevelClass = classForName("org.apache.syncope.common.types.TraceLevel")),
        (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String"))};

    /**
     * One flag byte per field, aligned by index with pcFieldNames.
     */
    private static byte[] pcFieldFlags = new byte[]{26, 10, 26, 26, 26, 26, 26, 26,
        26, 10, 26, 26, 26, 26};

    /**
     * Never assigned in this class, so it is passed to the registry as null.
     */
    private static java.lang.Class pcPCSuperclass;

    static {
        // Runs after the static arrays above are built, because static initializers run in textual
        // order, and registers the class metadata together with a blank instance.
        PCRegistry.register(
                (notificationClass != null) ? notificationClass
                        : (notificationClass = classForName("org.apache.syncope.core.persistence.beans.Notification")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Notification", new Notification());
    }

    /**
     * Transient, so it is never serialized. Null means the object is unmanaged, and every accessor
     * and query below then falls back to plain field access or a default answer.
     */
    protected transient StateManager pcStateManager;

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so static initializers
     * and the lazy cache lookups can call it without declaring ClassNotFoundException.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Nulls all fourteen managed fields, including those with initializer defaults (the two lists,
     * the 0/1 flags, traceLevel), so no default is mistaken for loaded data before the
     * StateManager fills the instance.
     */
    protected void pcClearFields() {
        {
            active = null;
        }
        {
            events = null;
        }
        {
            id = null;
        }
        {
            recipientAttrName = null;
        }
        {
            recipientAttrType = null;
        }
        {
            recipients = null;
        }
        {
            roleAbout = null;
        }
        {
            selfAsRecipient = null;
        }
        {
            sender = null;
        }
        {
            staticRecipients = null;
        }
        {
            subject = null;
        }
        {
            template = null;
        }
        {
            traceLevel = null;
        }
        {
            userAbout = null;
        }
    }

    /**
     * Creates an instance bound to sm; when copy is true the constructor defaults are cleared
     * first. The id is then set from oid, which must be a LongId or the cast fails.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean copy) {
        Notification result = new Notification();
        if (copy) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the overload above but sets no key, leaving id null unless copy is false and the
     * constructor left it null anyway.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean copy) {
        Notification result = new Notification();
        if (copy) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Must equal the length of pcFieldNames and the number of cases in each switch, 14 here.
     */
    protected static int pcGetManagedFieldCount() {
        return 14;
    }

    /**
     * Pulls a new value for one field from the StateManager and assigns it. Indices below the
     * inherited count, or past 13 locally, throw IllegalArgumentException. String fields use
     * replaceStringField; the others use replaceObjectField plus a cast that must match
     * pcFieldTypes.
     */
    public void pcReplaceField(int fieldIndex) {
        int indexIntoThis = (fieldIndex - pcInheritedFieldCount);
        if (indexIntoThis < 0) {
            throw new IllegalArgumentException();
        }
        switch (indexIntoThis) {
            case 0:
                this.active = (java.lang.Integer) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 1:
                this.events = (java.util.List) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 2:
                this.id = (java.lang.Long) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 3:
                this.recipientAttrName = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 4:
                this.recipientAttrType = (org.apache.syncope.common.types.IntMappingType) pcStateManager.replaceObjectField(this,
                        fieldIndex);
                return;
            case 5:
                this.recipients = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 6:
                this.roleAbout = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 7:
                this.selfAsRecipient = (java.lang.Integer) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 8:
                this.sender = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 9:
                this.staticRecipients = (java.util.List) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 10:
                this.subject = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 11:
                this.template = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 12:
                this.traceLevel = (org.apache.syncope.common.types.TraceLevel) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 13:
                this.userAbout = pcStateManager.replaceStringField(this, fieldIndex);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Applies pcReplaceField to each index in order; an invalid index throws partway, leaving
     * earlier fields already replaced.
     */
    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * The reverse of pcReplaceField: hands the current value of one field to the StateManager,
     * using the typed provided* call that matches the field.
     */
    public void pcProvideField(int fieldIndex) {
        int indexIntoThis = (fieldIndex - pcInheritedFieldCount);
        if (indexIntoThis < 0) {
            throw new IllegalArgumentException();
        }
        switch (indexIntoThis) {
            case 0:
                pcStateManager.providedObjectField(this, fieldIndex, this.active);
                return;
            case 1:
                pcStateManager.providedObjectField(this, fieldIndex, this.events);
                return;
            case 2:
                pcStateManager.providedObjectField(this, fieldIndex, this.id);
                return;
            case 3:
                pcStateManager.providedStringField(this, fieldIndex, this.recipientAttrName);
                return;
            case 4:
                pcStateManager.providedObjectField(this, fieldIndex, this.recipientAttrType);
                return;
            case 5:
                pcStateManager.providedStringField(this, fieldIndex, this.recipients);
                return;
            case 6:
                pcStateManager.providedStringField(this, fieldIndex, this.roleAbout);
                return;
            case 7:
                pcStateManager.providedObjectField(this, fieldIndex, this.selfAsRecipient);
                return;
            case 8:
                pcStateManager.providedStringField(this, fieldIndex, this.sender);
                return;
            case 9:
                pcStateManager.providedObjectField(this, fieldIndex, this.staticRecipients);
                return;
            case 10:
                pcStateManager.providedStringField(this, fieldIndex, this.subject);
                return;
            case 11:
                pcStateManager.providedStringField(this, fieldIndex, this.template);
                return;
            case 12:
                pcStateManager.providedObjectField(this, fieldIndex, this.traceLevel);
                return;
            case 13:
                pcStateManager.providedStringField(this, fieldIndex, this.userAbout);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Provides each listed field in array order; a bad index stops the loop with
     * IllegalArgumentException.
     */
    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies the raw field value from val with no StateManager notification. The two lists are
     * shared by reference, not duplicated.
     */
    protected void pcCopyField(Notification val, int fieldIndex) {
        int indexIntoThis = (fieldIndex - pcInheritedFieldCount);
        if (indexIntoThis < 0) {
            throw new IllegalArgumentException();
        }
        switch (indexIntoThis) {
            case 0:
                this.active = val.active;
                return;
            case 1:
                this.events = val.events;
                return;
            case 2:
                this.id = val.id;
                return;
            case 3:
                this.recipientAttrName = val.recipientAttrName;
                return;
            case 4:
                this.recipientAttrType = val.recipientAttrType;
                return;
            case 5:
                this.recipients = val.recipients;
                return;
            case 6:
                this.roleAbout = val.roleAbout;
                return;
            case 7:
                this.selfAsRecipient = val.selfAsRecipient;
                return;
            case 8:
                this.sender = val.sender;
                return;
            case 9:
                this.staticRecipients = val.staticRecipients;
                return;
            case 10:
                this.subject = val.subject;
                return;
            case 11:
                this.template = val.template;
                return;
            case 12:
                this.traceLevel = val.traceLevel;
                return;
            case 13:
                this.userAbout = val.userAbout;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both objects must share the same non-null StateManager: a different manager throws
     * IllegalArgumentException, and if both are null the second check throws
     * IllegalStateException. A fromObject of another type fails the cast.
     */
    public void pcCopyFields(Object fromObject, int[] fields) {
        Notification other = (Notification) fromObject;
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

    /**
     * Returns null for an unmanaged object, like the other state queries below.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    /**
     * Asks the StateManager for the object id, or returns null when unmanaged.
     */
    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    /**
     * State queries on an unmanaged object answer false rather than throwing.
     */
    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    /**
     * Asks RedefinitionHelper to check for changes before reading the manager's dirty flag, so the
     * flag is current when read.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    /**
     * False when unmanaged; otherwise the StateManager's new-object flag.
     */
    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew();
    }

    /**
     * False when unmanaged; otherwise whether the StateManager holds it as persistent.
     */
    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    /**
     * False when unmanaged; otherwise the StateManager's transactional flag.
     */
    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    /**
     * Read by writeObject to decide whether detached state is cleared after writing.
     */
    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing();
    }

    /**
     * Silently ignored when unmanaged; otherwise forwards the field name to the StateManager.
     */
    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    /**
     * Null when unmanaged; otherwise the version held by the StateManager.
     */
    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getVersion();
    }

    /**
     * If a manager is already attached, the current one decides the replacement and its return
     * value is stored; only an unmanaged object takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm)
            throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
            return;
        }
        this.pcStateManager = sm;
    }

    /**
     * Always throws InternalException; the id only moves in the other direction, from a LongId
     * into this object.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new InternalException();
    }


    /**
     * Always throws InternalException, like the overload above.
     */
    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /**
     * Sends the id to the consumer at field index 2 (id in pcFieldNames) plus the inherited
     * offset, instead of writing the field directly.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        LongId o = (LongId) oid;
        fc.storeObjectField(2 + pcInheritedFieldCount, new java.lang.Long(o.getId()));
    }

    /**
     * Writes id directly with no StateManager notification; a non-LongId oid throws
     * ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        LongId o = (LongId) oid;
        id = new java.lang.Long(o.getId());
    }

    /**
     * oid must be a String, or the cast throws ClassCastException; the LongId is built from that
     * string form.
     */
    public Object pcNewObjectIdInstance(Object oid) {
        return new LongId((notificationClass != null) ? notificationClass
                            : (notificationClass = classForName("org.apache.syncope.core.persistence.beans.Notification")), (String) oid);
    }

    /**
     * Reads the raw id field, not pcGetid, so building the id triggers no field-access callback.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId((notificationClass != null) ? notificationClass
                            : (notificationClass = classForName("org.apache.syncope.core.persistence.beans.Notification")), id);
    }

    /**
     * Each getter below follows this pattern: with no StateManager it returns the field as is;
     * otherwise it calls accessingField with the field's index (0 here for active) first, so the
     * manager can load the value before it is read.
     */
    private static final Integer pcGetactive(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.active;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.active;
    }

    /**
     * Each setter below follows this pattern: without a StateManager it assigns the field; with
     * one, the field is not written here, and the manager receives the old and new values and is
     * responsible for storing the new value.
     */
    private static final void pcSetactive(Notification inst, Integer val) {
        if (inst.pcStateManager == null) {
            inst.active = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst,
                pcInheritedFieldCount + 0, inst.active, val, 0);
    }

    /**
     * Index 1 matches "events"; a wrong offset in any of these accessors would load or dirty a
     * different field.
     */
    private static final List pcGetevents(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.events;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.events;
    }

    private static final void pcSetevents(Notification inst, List val) {
        if (inst.pcStateManager == null) {
            inst.events = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst,
                pcInheritedFieldCount + 1, inst.events, val, 0);
    }

    /**
     * Index 2 is the key field used by pcCopyKeyFieldsFromObjectId.
     */
    private static final Long pcGetid(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.id;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.id;
    }

    /**
     * Used by no public method, since the entity exposes no id setter.
     */
    private static final void pcSetid(Notification inst, Long val) {
        if (inst.pcStateManager == null) {
            inst.id = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst,
                pcInheritedFieldCount + 2, inst.id, val, 0);
    }

    private static final String pcGetrecipientAttrName(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.recipientAttrName;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return inst.recipientAttrName;
    }

    private static final void pcSetrecipientAttrName(Notification inst, String val) {
        if (inst.pcStateManager == null) {
            inst.recipientAttrName = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
                pcInheritedFieldCount + 3, inst.recipientAttrName, val, 0);
    }

    /**
     * Index 4 must line up with IntMappingType in pcFieldTypes.
     */
    private static final IntMappingType pcGetrecipientAttrType(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.recipientAttrType;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return inst.recipientAttrType;
    }

    private static final void pcSetrecipientAttrType(Notification inst, IntMappingType val) {
        if (inst.pcStateManager == null) {
            inst.recipientAttrType = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst,
                pcInheritedFieldCount + 4, inst.recipientAttrType, val, 0);
    }

    private static final String pcGetrecipients(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.recipients;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return inst.recipients;
    }

    private static final void pcSetrecipients(Notification inst, String val) {
        if (inst.pcStateManager == null) {
            inst.recipients = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
                pcInheritedFieldCount + 5, inst.recipients, val, 0);
    }

    private static final String pcGetroleAbout(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.roleAbout;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return inst.roleAbout;
    }

    private static final void pcSetroleAbout(Notification inst, String val) {
        if (inst.pcStateManager == null) {
            inst.roleAbout = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
                pcInheritedFieldCount + 6, inst.roleAbout, val, 0);
    }

    private static final Integer pcGetselfAsRecipient(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.selfAsRecipient;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return inst.selfAsRecipient;
    }

    private static final void pcSetselfAsRecipient(Notification inst, Integer val) {
        if (inst.pcStateManager == null) {
            inst.selfAsRecipient = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst,
                pcInheritedFieldCount + 7, inst.selfAsRecipient, val, 0);
    }

    private static final String pcGetsender(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.sender;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return inst.sender;
    }

    private static final void pcSetsender(Notification inst, String val) {
        if (inst.pcStateManager == null) {
            inst.sender = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
                pcInheritedFieldCount + 8, inst.sender, val, 0);
    }

    /**
     * Index 9, the second List field; getStaticRecipients and the add/remove helpers reach the
     * list through here.
     */
    private static final List pcGetstaticRecipients(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.staticRecipients;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return inst.staticRecipients;
    }

    private static final void pcSetstaticRecipients(Notification inst, List val) {
        if (inst.pcStateManager == null) {
            inst.staticRecipients = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst,
                pcInheritedFieldCount + 9, inst.staticRecipients, val, 0);
    }

    private static final String pcGetsubject(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.subject;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 10);
        return inst.subject;
    }

    private static final void pcSetsubject(Notification inst, String val) {
        if (inst.pcStateManager == null) {
            inst.subject = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
                pcInheritedFieldCount + 10, inst.subject, val, 0);
    }

    private static final String pcGettemplate(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.template;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 11);
        return inst.template;
    }

    private static final void pcSettemplate(Notification inst, String val) {
        if (inst.pcStateManager == null) {
            inst.template = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
                pcInheritedFieldCount + 11, inst.template, val, 0);
    }

    /**
     * Index 12 must line up with TraceLevel in pcFieldTypes.
     */
    private static final TraceLevel pcGettraceLevel(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.traceLevel;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 12);
        return inst.traceLevel;
    }

    private static final void pcSettraceLevel(Notification inst, TraceLevel val) {
        if (inst.pcStateManager == null) {
            inst.traceLevel = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst,
                pcInheritedFieldCount + 12, inst.traceLevel, val, 0);
    }

    /**
     * Index 13 is the last managed field and the last switch case.
     */
    private static final String pcGetuserAbout(Notification inst) {
        if (inst.pcStateManager == null) {
            return inst.userAbout;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 13);
        return inst.userAbout;
    }

    private static final void pcSetuserAbout(Notification inst, String val) {
        if (inst.pcStateManager == null) {
            inst.userAbout = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst,
                pcInheritedFieldCount + 13, inst.userAbout, val, 0);
    }

    /**
     * Returns TRUE, FALSE or null for unknown. With a StateManager it answers from the manager.
     * Otherwise a detached state other than DESERIALIZED, or any non-null id, gives TRUE; because
     * pcisDetachedStateDefinitive returns false, every other case gives null. A fresh object with
     * no id gives null; a deserialized one with id 7 gives TRUE through the id test.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            return (pcStateManager.isDetached()) ? Boolean.TRUE : Boolean.FALSE;
        }
        return (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
            || id != null? Boolean.TRUE
                : (pcisDetachedStateDefinitive()) ? (pcGetDetachedState() == null
                    ? Boolean.FALSE
                    : null)
                : null;
    }

    /**
     * Returning false makes pcIsDetached answer null, never FALSE, when there is no manager, no
     * usable detached state and no id.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    /**
     * Transient, so it is never written by defaultWriteObject; readObject resets it to
     * DESERIALIZED.
     */
    private transient Object pcDetachedState;

    private void writeObject(ObjectOutputStream s)
            throws IOException {
        // Checked before writing, because it reads the state as it is when serialization starts.
        boolean pcClear = pcSerializing();

        s.defaultWriteObject();
        // Clears detached state only when the StateManager reported it was serializing this
        // object.
        if (pcClear) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        // Set before reading the fields, so a deserialized instance is marked even if its id turns
        // out null.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        s.defaultReadObject();
    }
}
