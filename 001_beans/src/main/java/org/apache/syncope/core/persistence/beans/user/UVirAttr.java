/*
 * Maps UVirAttr as a JPA entity that links one SyncopeUser owner and one UVirSchema through
 * many-to-one references, with the schema fetched eagerly. Under OpenJPA's PersistenceCapable
 * contract, the StateManager addresses fields by absolute index. Indices below
 * pcInheritedFieldCount go to AbstractVirAttr, and the next two map to owner and virSchema. The
 * public accessors go through static pcGet and pcSet helpers, which touch the field directly when
 * no state manager is attached and report the read or change to it otherwise.
 */
package org.apache.syncope.core.persistence.beans.user;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractAttributable;
import org.apache.syncope.core.persistence.beans.AbstractVirAttr;
import org.apache.syncope.core.persistence.beans.AbstractVirSchema;

@Entity
public class UVirAttr extends AbstractVirAttr implements org.apache.openjpa.enhance.PersistenceCapable {

	private static final long serialVersionUID = 2943450934283989741L;

	/**
	 * Own field slot 0, read and written only through pcGetowner and pcSetowner.
	 */
	@ManyToOne
	private SyncopeUser owner;
	
	/**
	 * Own field slot 1, loaded together with the attribute.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	private UVirSchema virSchema;
	
	/**
	* Lazily resolved class references.
	*/
	static Class syncopeUserClass;
	static Class uVirSchemaClass;
	static Class uVirAttrClass;
	
	static Class abstractVirAttrClass;
	
	@Override
	public int pcGetEnhancementContractVersion()
	{
		return 1504673;
	}
	
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	@Override
	protected void pcClearFields()
	{
		super.pcClearFields();
		// The superclass fields are cleared first, then the two references this class adds to the
		// managed count.
		this.owner = null;
		this.virSchema = null;
	}
	
	@Override
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear)
	{
		UVirAttr result = new UVirAttr();
		if (clear)
		{
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}
	
	@Override
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
	{
		UVirAttr result = new UVirAttr();
		if (clear)
		{
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}
	
	protected static int pcGetManagedFieldCount()
	{
		// The 2 here must stay in step with the two entries in pcFieldNames, pcFieldTypes and
		// pcFieldFlags and with the switch cases.
		return 2 + AbstractVirAttr.pcGetManagedFieldCount();
	}
	
	@Override
	public void pcReplaceField(int index)
	{
		// Subtracting the inherited count gives the local slot. If AbstractVirAttr manages 3
		// fields, indices 0 to 2 go to the superclass, 3 is owner, 4 is virSchema and 5 throws.
		int fieldIndex = index - pcInheritedFieldCount;
		if (fieldIndex < 0)
		{
			super.pcReplaceField(index);
			return;
		}
		switch (fieldIndex)
		{
		case 0:
			// The state manager supplies the value, which is cast to the declared type and stored
			// directly.
			this.owner = (SyncopeUser) pcStateManager.replaceObjectField(this, index);
			break;
		case 1:
			this.virSchema = (UVirSchema) pcStateManager.replaceObjectField(this, index);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public void pcReplaceFields(int[] fields)
	{
		for (int i = 0; i < fields.length;i++)
		{
			pcReplaceField(fields[i]);
		}
	}
	
	@Override
	public void pcProvideField(int index)
	{
		int fieldIndex = index - pcInheritedFieldCount;
		if (fieldIndex < 0)
		{
			super.pcProvideField(index);
			return;
		}
		switch (fieldIndex)
		{
		case 0:
			// Hands the current value to the state manager under the same absolute index it asked
			// for.
			pcStateManager.providedObjectField(this, index, this.owner);
			break;
		case 1:
			pcStateManager.providedObjectField(this, index, this.virSchema);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public void pcProvideFields(int[] fields)
	{
		for (int i = 0; i < fields.length;i++)
		{
			pcProvideField(fields[i]);
		}
	}
	
	protected void pcCopyField(UVirAttr from, int index)
	{
		int fieldIndex = index - pcInheritedFieldCount;
		if (fieldIndex < 0)
		{
			super.pcCopyField(from, index);
			return;
		}
		switch (fieldIndex)
		{
		case 0:
			this.owner = from.owner;
			break;
		case 1:
			this.virSchema = from.virSchema;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public void pcCopyFields(Object from, int[] fields)
	{
		// A source that is not a UVirAttr fails this cast. The source must also share this
		// instance's state manager, and that manager must be non-null, before any field is copied.
		UVirAttr sm = (UVirAttr) from;
		if (sm.pcStateManager != pcStateManager)
		{
			throw new IllegalArgumentException();
		}
		if (pcStateManager == null)
		{
			throw new IllegalStateException();
		}
		for (int i = 0; i < fields.length;i++)
		{
			pcCopyField(sm, fields[i]);
		}
	}
	
	/**
	* Array of managed field names.
	*/
	private static String[] pcFieldNames = new String[] {
		"owner",
		"virSchema"
	};
	
	/**
	* Array of managed field types.
	*/
	private static Class[] pcFieldTypes = new Class[] {
		syncopeUserClass != null ? syncopeUserClass : (syncopeUserClass = loadClass("org.apache.syncope.core.persistence.beans.user.SyncopeUser")),
		uVirSchemaClass != null ? uVirSchemaClass : (uVirSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.user.UVirSchema"))
	};
	
	/**
	* Array of managed field flags.
	*/
	private static byte[] pcFieldFlags = new byte[] {
		26,
		26
	};
	
	@Override
	public Class pcGetIDOwningClass()
	{
		return uVirAttrClass != null ? uVirAttrClass : (uVirAttrClass = loadClass("org.apache.syncope.core.persistence.beans.user.UVirAttr"));
	}
	
	private static int pcInheritedFieldCount = AbstractVirAttr.pcGetManagedFieldCount();
	
	private static Class pcPCSuperclass = abstractVirAttrClass != null ? abstractVirAttrClass : (abstractVirAttrClass = loadClass("org.apache.syncope.core.persistence.beans.AbstractVirAttr"));
	
	private void writeObject(ObjectOutputStream os) throws IOException
	{
		boolean detached = pcSerializing();
		os.defaultWriteObject();
		if (detached)
		{
			pcSetDetachedState(null);
		}
	}
	
	private void readObject(ObjectInputStream os) throws IOException, ClassNotFoundException
	{
		pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
		os.defaultReadObject();
	}
	
	static
	{
		PCRegistry.register(uVirAttrClass != null ? uVirAttrClass : (uVirAttrClass = loadClass("org.apache.syncope.core.persistence.beans.user.UVirAttr")), UVirAttr.pcFieldNames, UVirAttr.pcFieldTypes, UVirAttr.pcFieldFlags, UVirAttr.pcPCSuperclass, "UVirAttr", new UVirAttr());
	}
	
	/**
	 * With no state manager the field is returned as it stands. Otherwise accessingField is first
	 * called with the absolute index, so the manager can load the field before it is read.
	 */
	private static final SyncopeUser pcGetowner(UVirAttr instance)
	{
		if (instance.pcStateManager == null)
		{
			return instance.owner;
		}
		instance.pcStateManager.accessingField(pcInheritedFieldCount+0);
		return instance.owner;
	}
	
	/**
	 * When managed, the field is not assigned here. The old and new values are passed to
	 * settingObjectField, and the assignment is left to the state manager.
	 */
	private static final void pcSetowner(UVirAttr instance, SyncopeUser val)
	{
		if (instance.pcStateManager == null)
		{
			instance.owner = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.owner, val, 0);
	}
	
	private static final UVirSchema pcGetvirSchema(UVirAttr instance)
	{
		if (instance.pcStateManager == null)
		{
			return instance.virSchema;
		}
		instance.pcStateManager.accessingField(pcInheritedFieldCount+1);
		return instance.virSchema;
	}
	
	private static final void pcSetvirSchema(UVirAttr instance, UVirSchema val)
	{
		if (instance.pcStateManager == null)
		{
			instance.virSchema = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.virSchema, val, 0);
	}
	
	@Override
	public <T extends AbstractAttributable> T getOwner() {
		// The cast to T is unchecked, so a caller that binds T to something other than SyncopeUser
		// gets a ClassCastException where the result is used.
		return (T)pcGetowner(this);
	}
	
	@Override
	public <T extends AbstractAttributable> void setOwner(T owner) {
		// Only SyncopeUser owners pass. A null owner also fails instanceof, and getClass() on it
		// then raises NullPointerException.
		if (!(owner instanceof SyncopeUser)) {
			throw new ClassCastException("expected type SyncopeUser, found: " + owner.getClass().getName());
		}
		
		pcSetowner(this, (SyncopeUser)owner);
	}
	
	@Override
	public <T extends AbstractVirSchema> T getSchema() {
		return (T)pcGetvirSchema(this);
	}
	
	/**
	 * The parameter type already limits this to UVirSchema, so unlike setOwner no runtime check is
	 * made.
	 */
	public void setSchema(final UVirSchema virSchema) {
		pcSetvirSchema(this, virSchema);
	}
	
}
