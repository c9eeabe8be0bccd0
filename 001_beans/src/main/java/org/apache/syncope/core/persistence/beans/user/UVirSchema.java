/*
 * Maps UVirSchema as a cacheable JPA entity that declares no persistent fields and relies on
 * AbstractVirSchema for all of them under OpenJPA's PersistenceCapable contract. Each index-based
 * replace, provide or copy request from the StateManager is forwarded to the superclass when the
 * index is inherited, and fails with IllegalArgumentException otherwise. The field tables are
 * empty, and the class registers itself with PCRegistry once its static state is set.
 */
package org.apache.syncope.core.persistence.beans.user;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Cacheable;
import javax.persistence.Entity;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractVirSchema;

@Entity
@Cacheable
public class UVirSchema extends AbstractVirSchema implements org.apache.openjpa.enhance.PersistenceCapable {
	
	private static final long serialVersionUID = 1089308700791426201L;
	
	/**
	* Lazily resolved class references.
	*/
	static Class uVirSchemaClass;
	
	static Class abstractVirSchemaClass;
	
	@Override
	public int pcGetEnhancementContractVersion()
	{
		return 1504673;
	}
	
	/**
	 * Loads a class by name for the lazily cached references and turns ClassNotFoundException into
	 * NoClassDefFoundError, so a missing class fails class initialization as an Error.
	 */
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
	}
	
	@Override
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear)
	{
		UVirSchema result = new UVirSchema();
		if (clear)
		{
			// Clearing comes before the state manager is assigned; the object id variant then
			// copies key fields into the new instance.
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}
	
	@Override
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
	{
		UVirSchema result = new UVirSchema();
		if (clear)
		{
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}
	
	protected static int pcGetManagedFieldCount()
	{
		return 0 + AbstractVirSchema.pcGetManagedFieldCount();
	}
	
	@Override
	public void pcReplaceField(int index)
	{
		// Zero own fields means an index equal to the inherited count is already out of range.
		// With 4 inherited fields, index 3 reaches AbstractVirSchema and index 4 throws.
		if (index - pcInheritedFieldCount < 0)
		{
			super.pcReplaceField(index);
			return;
		}
		throw new IllegalArgumentException();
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
		if (index - pcInheritedFieldCount < 0)
		{
			super.pcProvideField(index);
			return;
		}
		throw new IllegalArgumentException();
	}
	
	@Override
	public void pcProvideFields(int[] fields)
	{
		for (int i = 0; i < fields.length;i++)
		{
			pcProvideField(fields[i]);
		}
	}
	
	protected void pcCopyField(UVirSchema from, int index)
	{
		if (index - pcInheritedFieldCount < 0)
		{
			super.pcCopyField(from, index);
			return;
		}
		throw new IllegalArgumentException();
	}
	
	@Override
	public void pcCopyFields(Object from, int[] fields)
	{
		UVirSchema sm = (UVirSchema) from;
		// The source must have the same state manager as this instance, and that manager must be
		// non-null. A non-UVirSchema source fails the cast before either check.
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
	private static String[] pcFieldNames = new String[] {};
	
	/**
	* Array of managed field types.
	*/
	private static Class[] pcFieldTypes = new Class[] {};
	
	/**
	* Array of managed field flags.
	*/
	private static byte[] pcFieldFlags = new byte[] {};
	
	@Override
	public Class pcGetIDOwningClass()
	{
		return uVirSchemaClass != null ? uVirSchemaClass : (uVirSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.user.UVirSchema"));
	}
	
	/**
	 * Set after the field tables and before pcPCSuperclass, in source order, so both are ready
	 * when the final static block runs.
	 */
	private static int pcInheritedFieldCount = AbstractVirSchema.pcGetManagedFieldCount();
	
	private static Class pcPCSuperclass = abstractVirSchemaClass != null ? abstractVirSchemaClass : (abstractVirSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.AbstractVirSchema"));
	
	private void writeObject(ObjectOutputStream os) throws IOException
	{
		// When pcSerializing returns true, the detached state is reset to null, but only once the
		// default fields are written.
		boolean detached = pcSerializing();
		os.defaultWriteObject();
		if (detached)
		{
			pcSetDetachedState(null);
		}
	}
	
	private void readObject(ObjectInputStream os) throws IOException, ClassNotFoundException
	{
		// Marks the instance DESERIALIZED before its fields are read back.
		pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
		os.defaultReadObject();
	}
	
	static
	{
		// Runs last in static initialization and passes the class, its empty tables, its
		// superclass and a fresh instance to PCRegistry.
		PCRegistry.register(uVirSchemaClass != null ? uVirSchemaClass : (uVirSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.user.UVirSchema")), UVirSchema.pcFieldNames, UVirSchema.pcFieldTypes, UVirSchema.pcFieldFlags, UVirSchema.pcPCSuperclass, "UVirSchema", new UVirSchema());
	}
	
}
