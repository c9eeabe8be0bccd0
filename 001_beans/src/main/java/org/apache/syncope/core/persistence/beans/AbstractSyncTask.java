/*
 * Holds the settings of a scheduled sync task against an external resource, and lets an OpenJPA
 * state manager track and load its eight persistent fields. Public getters and setters go through
 * static pc accessors. When no state manager is attached, those accessors read or write the raw
 * field. Otherwise they report the access or change by the field's absolute number, the inherited
 * field count plus a local index 0 to 7 in the order of pcFieldNames. The replace, provide and
 * copy methods use the same numbering and pass lower numbers up to SchedTask.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.ElementCollection;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;
import org.apache.syncope.common.types.MatchingRule;
import org.apache.syncope.common.types.UnmatchingRule;
import org.apache.syncope.core.persistence.validation.entity.AbstractSyncTaskCheck;

/**
 * Base class for scheduled synchronization tasks on an external resource.
 *
 */
@AbstractSyncTaskCheck
@MappedSuperclass
public abstract class AbstractSyncTask extends SchedTask implements PersistenceCapable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -4141057723006682562L;

    /**
     * External resource.
     */
    @ManyToOne
    private ExternalResource resource;

    /**
     * Perform create during synchronization.
     */
    @Min(0)
    @Max(1)
    @Basic
    private Integer performCreate;

    /**
     * Perform update during synchronization.
     */
    @Min(0)
    @Max(1)
    @Basic
    private Integer performUpdate;

    /**
     * Perform delete during synchronization.
     */
    @Min(0)
    @Max(1)
    @Basic
    private Integer performDelete;

    /**
     * Synchronize status (active / suspended).
     */
    @Min(0)
    @Max(1)
    @Basic
    private Integer syncStatus;

    /**
     * Default action for unmatching accounts.
     */
    @NotNull
    @Enumerated(value = EnumType.STRING)
    protected UnmatchingRule unmatchingRule;

    /**
     * Default action for matching accounts.
     */
    @NotNull
    @Enumerated(value = EnumType.STRING)
    protected MatchingRule matchingRule;

    /**
     * Optional custom actions classes.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    private List<String> actionsClassNames;
//-------------------------------------------------------------------------------
    public AbstractSyncTask(String jobClassName) {
        // Field initializers and the superclass constructor run first, then the list of action
        // class names starts empty rather than null.
        super();
        actionsClassNames = new ArrayList<String>();
        // Calls the superclass setter directly because this class overrides setJobClassName to do
        // nothing, so the job class can be set only here.
        super.setJobClassName(jobClassName);
    }
//-------------------------------------------------------------------------------

    /**
     * Ignored: the job class name is fixed at construction.
     *
     * @param jobClassName Job implementation class name
     */
    @Override
    public void setJobClassName(final String jobClassName) {
    }

//-------------------------------------------------------------------------------
    public ExternalResource getResource() {
			// Reads through pcGetresource so a managed instance notifies its state manager before
			// the field is returned.
			return pcGetresource( this );
    }
//-------------------------------------------------------------------------------

    public void setResource(final ExternalResource resource) {
			// Writes through pcSetresource; on a managed instance the state manager receives the
			// old and new value instead of a plain assignment.
			pcSetresource( this, resource );
    }
//-------------------------------------------------------------------------------
    public boolean isPerformCreate() {
			// The flag is stored as an Integer column and turned into a boolean by
			// isBooleanAsInteger.
			return isBooleanAsInteger( pcGetperformCreate( this ) );
    }
//-------------------------------------------------------------------------------

    public void setPerformCreate(final boolean performCreate) {
			// The Integer written here must satisfy the @Min(0) and @Max(1) constraints on
			// performCreate, so the conversion result has to be 0 or 1.
			pcSetperformCreate( this, getBooleanAsInteger( performCreate ) );
    }
//-------------------------------------------------------------------------------
    public boolean isPerformUpdate() {
			// Same Integer-to-boolean path as isPerformCreate, using the performUpdate field at
			// local index 4.
			return isBooleanAsInteger( pcGetperformUpdate( this ) );
    }
//-------------------------------------------------------------------------------

    public void setPerformUpdate(final boolean performUpdate) {
			// Stored as an Integer that validation limits to 0 or 1.
			pcSetperformUpdate( this, getBooleanAsInteger( performUpdate ) );
    }
//-------------------------------------------------------------------------------
    public boolean isPerformDelete() {
			// Same Integer-to-boolean path, using the performDelete field at local index 3.
			return isBooleanAsInteger( pcGetperformDelete( this ) );
    }
//-------------------------------------------------------------------------------

    public void setPerformDelete(final boolean performDelete) {
			// Stored as an Integer that validation limits to 0 or 1.
			pcSetperformDelete( this, getBooleanAsInteger( performDelete ) );
    }
//-------------------------------------------------------------------------------
    public boolean isSyncStatus() {
			// Same Integer-to-boolean path, using the syncStatus field at local index 6.
			return isBooleanAsInteger( pcGetsyncStatus( this ) );
    }
//-------------------------------------------------------------------------------

    public void setSyncStatus(final boolean syncStatus) {
			// Stored as an Integer that validation limits to 0 or 1.
			pcSetsyncStatus( this, getBooleanAsInteger( syncStatus ) );
    }
//-------------------------------------------------------------------------------
    public UnmatchingRule getUnmatchingRule() {
			// The field is @NotNull, so a null set here passes through the accessor but fails
			// entity validation.
			return pcGetunmatchingRule( this );
    }
//-------------------------------------------------------------------------------

    public void setUnmatchingRule(final UnmatchingRule unmatchingRule) {
			// Routed through the protected static accessor so managed instances record the change.
			pcSetunmatchingRule( this, unmatchingRule );
    }
//-------------------------------------------------------------------------------
    public MatchingRule getMatchingRule() {
			// Like unmatchingRule, this value is @NotNull and stored by enum name.
			return pcGetmatchingRule( this );
    }
//-------------------------------------------------------------------------------

    public void setMatchingRule(final MatchingRule matchingRule) {
			// Routed through the protected static accessor so managed instances record the change.
			pcSetmatchingRule( this, matchingRule );
    }
//-------------------------------------------------------------------------------
    public List<String> getActionsClassNames() {
			// Returns the list object held in the field, not a copy, so callers change the task's
			// action classes by editing it; this class has no public setter for it.
			return pcGetactionsClassNames( this );
    }
//-------------------------------------------------------------------------------
	@Override
	public int pcGetEnhancementContractVersion() {
		return 1504673;
	}

//-------------------------------------------------------------------------------
	public AbstractSyncTask(){}

//-------------------------------------------------------------------------------
	/** Static Type fields */
	static Class schedTaskClass, listClass, 
		matchingRuleClass, integerClass, externalResourceClass,
		unmatchingRuleClass, 
		abstractSyncTaskClass;

	/**
	 * Taken once at class load; every local field index is offset by this count to give the
	 * absolute field number shared with the state manager.
	 */
	private static int pcInheritedFieldCount = SchedTask.pcGetManagedFieldCount ();

	/** Array of all the managed field names. */
	private static String[] pcFieldNames = new String[] { "actionsClassNames", "matchingRule", "performCreate", "performDelete", "performUpdate", "resource", "syncStatus", "unmatchingRule" };
	/** Array of the types of each managed field. */
	private static Class[] pcFieldTypes = new Class[] { listClass == null ? listClass = classForName ("java.util.List") : listClass, matchingRuleClass == null ? matchingRuleClass = classForName ("org.apache.syncope.common.types.MatchingRule") : matchingRuleClass, integerClass == null ? integerClass = classForName ("java.lang.Integer") : integerClass, integerClass == null ? integerClass = classForName ("java.lang.Integer") : integerClass, integerClass == null ? integerClass = classForName ("java.lang.Integer") : integerClass, externalResourceClass == null ? externalResourceClass = classForName ("org.apache.syncope.core.persistence.beans.ExternalResource") : externalResourceClass, integerClass == null ? integerClass = classForName ("java.lang.Integer") : integerClass, unmatchingRuleClass == null ? unmatchingRuleClass = classForName ("org.apache.syncope.common.types.UnmatchingRule") : unmatchingRuleClass };
	/** Array of flags detailing the persistence-nature of fields in the Class type of each managed field. */
	private static byte[] pcFieldFlags = new byte[] { 10, 26, 26, 26, 26, 26, 26, 26 };
	/** PersistenceCapable superclass for AbstractSyncTask. */
	private static Class pcPCSuperclass = schedTaskClass == null ?	schedTaskClass = classForName ("org.apache.syncope.core.persistence.beans.SchedTask")		: schedTaskClass;

	static {
		// Registers this class's field names, types, flags and persistent superclass under the
		// alias AbstractSyncTask. The Class objects are cached in the static type fields on first
		// lookup.
		PCRegistry.register ( abstractSyncTaskClass == null	? abstractSyncTaskClass = classForName ("org.apache.syncope.core.persistence.beans.AbstractSyncTask")	: abstractSyncTaskClass, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractSyncTask", null );
	}

	/** Helper method to get the class for a given name. */
	static Class classForName (final String name) {
		// A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so static
		// initialization fails instead of continuing with null types.
		try {return Class.forName (name);}
		catch (final ClassNotFoundException e) {throw new NoClassDefFoundError (e.getMessage ());}
	}

	@Override
	protected void pcClearFields () {
		// Clears inherited fields first, then this class's own. After clearing, actionsClassNames
		// is null rather than an empty list, so getActionsClassNames can return null.
		super.pcClearFields();
		actionsClassNames = null;
		matchingRule = null;
		performCreate = null;
		performDelete = null;
		performUpdate = null;
		resource = null;
		syncStatus = null;
		unmatchingRule = null;
	}
//-------------------------------------------------------------------------------
	public PersistenceCapable pcNewInstance (final StateManager stateManager,final Object id,final boolean clear) {
		// Always throws UserException, since an abstract class cannot be instantiated here.
		throw new UserException ( );
	}
//-------------------------------------------------------------------------------
	public PersistenceCapable pcNewInstance (final StateManager stateManager,final boolean clear) {
		// Same as the overload above: no instance of this abstract type can be created.
		throw new UserException ( );
	}
//-------------------------------------------------------------------------------
	protected static int pcGetManagedFieldCount () {
		// The 8 must equal the length of pcFieldNames and the number of switch cases below; adding
		// a persistent field means changing all three together.
		return 8 + SchedTask.pcGetManagedFieldCount();
	}
//-------------------------------------------------------------------------------
	public void pcReplaceField (final int fieldNumber) {
		// Turns the absolute field number into a local index. For example, with 5 inherited
		// fields, field number 7 gives index 2, which is performCreate.
		final int index = fieldNumber - pcInheritedFieldCount;
		if ( index < 0 ) {
			// A negative index means the field belongs to SchedTask, which handles its own
			// numbering.
			super.pcReplaceField(fieldNumber);
			return;
		}
		// The case order follows the alphabetical order of pcFieldNames, not the order of the
		// field declarations; reordering either breaks the mapping.
		switch(index) {
			case 0: actionsClassNames = (java.util.List) pcStateManager.replaceObjectField (this, fieldNumber);	return;
			case 1: matchingRule = (org.apache.syncope.common.types.MatchingRule) pcStateManager.replaceObjectField (this, fieldNumber);	return;
			case 2: performCreate = (java.lang.Integer) pcStateManager.replaceObjectField (this, fieldNumber);	return;
			case 3: performDelete = (java.lang.Integer) pcStateManager.replaceObjectField (this, fieldNumber);	return;
			case 4: performUpdate = (java.lang.Integer) pcStateManager.replaceObjectField (this, fieldNumber);	return;
			case 5: resource = (org.apache.syncope.core.persistence.beans.ExternalResource) pcStateManager.replaceObjectField (this ,fieldNumber);	return;
			case 6: syncStatus = (java.lang.Integer) pcStateManager.replaceObjectField (this, fieldNumber);	return;
			case 7: unmatchingRule = (org.apache.syncope.common.types.UnmatchingRule) pcStateManager.replaceObjectField (this, fieldNumber);	return;
			// A number past the eight local fields is rejected here.
			default:throw new IllegalArgumentException ();
		}
	}
//-------------------------------------------------------------------------------
	public void pcReplaceFields (final int[] fields) {
		// Processes the numbers in array order without removing repeats, so a duplicate number is
		// replaced twice.
		for (int i = 0;  i < fields.length;  i++) pcReplaceField (fields[i]);
	}
//-------------------------------------------------------------------------------
	public void pcProvideField (final int fieldNumber) {
		// Same index mapping as pcReplaceField, but here the current value is pushed to the state
		// manager instead of pulled from it.
		final int index = fieldNumber - pcInheritedFieldCount;
		if ( index < 0 ) {super.pcProvideField(fieldNumber);return;}
		switch(index) {
			// Reads the raw field directly, without the accessing hook, because the state manager
			// is the caller.
			case 0:  pcStateManager.providedObjectField (this, fieldNumber, actionsClassNames); return;
			case 1:  pcStateManager.providedObjectField (this, fieldNumber, matchingRule); return;
			case 2:  pcStateManager.providedObjectField (this, fieldNumber, performCreate); return;
			case 3:  pcStateManager.providedObjectField (this, fieldNumber, performDelete); return;
			case 4:  pcStateManager.providedObjectField (this, fieldNumber, performUpdate); return;
			case 5:  pcStateManager.providedObjectField (this, fieldNumber, resource); return;
			case 6:  pcStateManager.providedObjectField (this, fieldNumber, syncStatus); return;
			case 7:  pcStateManager.providedObjectField (this, fieldNumber, unmatchingRule); return;
			default: throw new IllegalArgumentException (); }
	}
//-------------------------------------------------------------------------------
	public void pcProvideFields (final int[] fields) {
		// Each number is handled independently, in the order given.
		for (int i = 0;  i < fields.length;  i++) pcProvideField (fields [i]);
	}
//-------------------------------------------------------------------------------
	protected void pcCopyField (final AbstractSyncTask that, final int fieldNumber) {
		// Copies a single field from another instance of this class by the same local index rules.
		int index = fieldNumber - pcInheritedFieldCount;
		if (index < 0) {super.pcCopyField (that, fieldNumber);return;}
		switch(index) {
			// Assigns references, so both instances then share the same list object.
			case 0: actionsClassNames = that.actionsClassNames;	return;
			case 1: matchingRule = that.matchingRule;	return;
			case 2: performCreate = that.performCreate;	return;
			case 3: performDelete = that.performDelete;	return;
			case 4: performUpdate = that.performUpdate;	return;
			case 5: resource = that.resource;	return;
			case 6: syncStatus = that.syncStatus;	return;
			case 7: unmatchingRule = that.unmatchingRule;	return;
			default: throw new IllegalArgumentException (); }
	}
//-------------------------------------------------------------------------------
	public void pcCopyFields (final Object that, final int[] fields) {
		// A non-AbstractSyncTask argument fails this cast with ClassCastException.
		final AbstractSyncTask entity = (AbstractSyncTask) that;
		// Copying is allowed only between instances managed by the same state manager.
		if (entity.pcStateManager != pcStateManager) throw new IllegalArgumentException ();
		// Both instances must be managed: equal but null state managers are rejected here.
		if (pcStateManager == null) throw new IllegalStateException ();
		for (int i = 0;  i < fields.length;  i++) pcCopyField (entity, fields[i]);
	}
//-------------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	private static final java.util.List pcGetactionsClassNames (final AbstractSyncTask that) {
		// An unmanaged instance has no state manager to notify, so the raw field is returned as
		// is.
		if(that.pcStateManager == null) return that.actionsClassNames;
		// Lets the state manager load or record the field before the raw value is read.
		that.pcStateManager.accessingField (pcInheritedFieldCount + 0);
		return that.actionsClassNames;
	}
//-------------------------------------------------------------------------------
	private static final void pcSetactionsClassNames (final AbstractSyncTask that, final java.util.List value) {
		// Without a state manager, the value is stored directly.
		if(that.pcStateManager == null) {that.actionsClassNames = value;return;}
		// Passes the old and new values; this method does not assign the field itself when
		// managed.
		that.pcStateManager.settingObjectField (that, pcInheritedFieldCount + 0, that.actionsClassNames, value, 0);
	}
//-------------------------------------------------------------------------------
	protected static final MatchingRule pcGetmatchingRule (final AbstractSyncTask that) {
			// Same unmanaged shortcut as the other getters.
			if (that.pcStateManager == null)	return that.matchingRule;
			// Local index 1 in pcFieldNames order.
			that.pcStateManager.accessingField(pcInheritedFieldCount + 1);
			return that.matchingRule;
	}
//-------------------------------------------------------------------------------
	protected static final void pcSetmatchingRule (final AbstractSyncTask that,final MatchingRule value) {
		// Unmanaged instances store the value directly.
		if (that.pcStateManager == null) {that.matchingRule = value;return;}
		that.pcStateManager.settingObjectField (that, pcInheritedFieldCount + 1, that.matchingRule, value, 0);
	}
//-------------------------------------------------------------------------------
	private static final Integer pcGetperformCreate (AbstractSyncTask that) {
		if ( that.pcStateManager == null ) {
			return  that.performCreate;
		}
		// Local index 2 in pcFieldNames order.
		that.pcStateManager.accessingField (pcInheritedFieldCount + 2);
		return that.performCreate;
	}
//-------------------------------------------------------------------------------
	private static final void pcSetperformCreate (final AbstractSyncTask that, final java.lang.Integer value) {
		if (that.pcStateManager == null) {that.performCreate = value;return;}
		// The state manager gets both the previous and the new Integer.
		that.pcStateManager.settingObjectField (that, pcInheritedFieldCount + 2, that.performCreate, value, 0);
	}
//-------------------------------------------------------------------------------
	private static final java.lang.Integer pcGetperformDelete (final AbstractSyncTask that) {
		if (that.pcStateManager == null) return that.performDelete;
		// Local index 3, the second of the three perform flags alphabetically.
		that.pcStateManager.accessingField (pcInheritedFieldCount + 3);
		return that.performDelete;
	}
//-------------------------------------------------------------------------------
	private static final void pcSetperformDelete (final AbstractSyncTask that, final java.lang.Integer value) {
		if (that.pcStateManager == null) {that.performDelete = value;return;}
		// Same managed or unmanaged split as the other setters.
		that.pcStateManager.settingObjectField (that, pcInheritedFieldCount + 3, that.performDelete, value, 0);
	}
//-------------------------------------------------------------------------------
	private static final java.lang.Integer pcGetperformUpdate (final AbstractSyncTask that) {
		if (that.pcStateManager == null)return that.performUpdate;
		// Local index 4.
		that.pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return that.performUpdate;
	}
//-------------------------------------------------------------------------------
	private static final void pcSetperformUpdate (final AbstractSyncTask that,final java.lang.Integer value) {
		if (that.pcStateManager == null) {that.performUpdate = value;return;}
		// Same managed or unmanaged split as the other setters.
		that.pcStateManager.settingObjectField(that, pcInheritedFieldCount + 4, that.performUpdate, value, 0);
	}
//-------------------------------------------------------------------------------
	private static final ExternalResource pcGetresource (final AbstractSyncTask that) {
		if (that.pcStateManager == null) return that.resource;
		// Local index 5; the state manager may need to resolve the related entity before it is
		// returned.
		that.pcStateManager.accessingField(pcInheritedFieldCount + 5);
		return that.resource;
	}
//-------------------------------------------------------------------------------
	private static final void pcSetresource (final AbstractSyncTask that, final ExternalResource value) {
		if (that.pcStateManager == null) {
			that.resource = value;
			return;
		}
		// Changing the related resource on a managed instance goes through the state manager, so
		// the change can be tracked.
		that.pcStateManager.settingObjectField (that, pcInheritedFieldCount + 5, that.resource, value, 0);
	}
//-------------------------------------------------------------------------------
	private static final java.lang.Integer pcGetsyncStatus (final AbstractSyncTask that) {
		if (that.pcStateManager == null) return that.syncStatus;
		// Local index 6.
		that.pcStateManager.accessingField(pcInheritedFieldCount + 6);
		return that.syncStatus;
	}
//-------------------------------------------------------------------------------
	private static final void pcSetsyncStatus (final AbstractSyncTask that, final java.lang.Integer value) {
		if (that.pcStateManager == null) {that.syncStatus = value;return;}
		// Same managed or unmanaged split as the other setters.
		that.pcStateManager.settingObjectField(that, pcInheritedFieldCount + 6, that.syncStatus, value, 0);
	}
//-------------------------------------------------------------------------------
	protected static final UnmatchingRule pcGetunmatchingRule (final AbstractSyncTask that) {
		if (that.pcStateManager == null) 	return that.unmatchingRule;
		// Local index 7, the last local field.
		that.pcStateManager.accessingField(pcInheritedFieldCount + 7);
		return that.unmatchingRule;
	}
//-------------------------------------------------------------------------------
	protected static final void pcSetunmatchingRule (final AbstractSyncTask that, final UnmatchingRule value) {
		if (that.pcStateManager == null) {that.unmatchingRule = value;return;}
		// Same managed or unmanaged split as the other setters.
		that.pcStateManager.settingObjectField(that, pcInheritedFieldCount + 7, that.unmatchingRule, value, 0);
	}
//-------------------------------------------------------------------------------
/////	Serialization...
//-------------------------------------------------------------------------------
	private void writeObject (final ObjectOutputStream out) throws IOException {
		// The detached flag is taken before the default write, so any detached state is cleared
		// only after the fields are in the stream.
		final boolean pcDetached=pcSerializing();
		out.defaultWriteObject();
		// Runs only when pcSerializing reported detached state; otherwise the instance is left
		// unchanged.
		if(pcDetached)pcSetDetachedState(null);
	}
//-------------------------------------------------------------------------------
	private void readObject (final ObjectInputStream in) throws IOException,ClassNotFoundException {
		// Marks the instance as DESERIALIZED before the fields are restored from the stream.
		pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
		in.defaultReadObject();
	}
//-------------------------------------------------------------------------------

}
