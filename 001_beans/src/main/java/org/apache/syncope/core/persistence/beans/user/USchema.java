/*
 * Makes USchema a cacheable JPA entity with no persistent fields of its own, implementing
 * OpenJPA's PersistenceCapable contract. The StateManager asks for fields by absolute index. An
 * index below pcInheritedFieldCount is passed to AbstractNormalSchema, and any other index is
 * rejected. Static initialization fills the empty field tables, the inherited count and the
 * superclass reference before the last static block registers the class with PCRegistry.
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
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;

@Entity
@Cacheable
public class USchema extends AbstractNormalSchema implements org.apache.openjpa.enhance.PersistenceCapable {
	
	private static final long serialVersionUID = -2776513645999914610L;
	
	/**
	* Lazily resolved class references.
	*/
	static Class uSchemaClass;
	
	static Class abstractNormalSchemaClass;
	
	@Override
	public int pcGetEnhancementContractVersion()
	{
		return 1504673;
	}
	
	/**
	 * Resolves a class by name for the cached Class fields. A ClassNotFoundException is rethrown
	 * as NoClassDefFoundError, an unchecked Error, so static initializers can call this without a
	 * try block.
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
		USchema result = new USchema();
		// Fields are cleared before the state manager is attached, so pcClearFields runs on an
		// unmanaged instance; this variant then fills key fields from the object id.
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
		USchema result = new USchema();
		if (clear)
		{
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}
	
	protected static int pcGetManagedFieldCount()
	{
		return 0 + AbstractNormalSchema.pcGetManagedFieldCount();
	}
	
	@Override
	public void pcReplaceField(int index)
	{
		// No fields are declared here, so only inherited indices are valid: with 5 inherited
		// fields, indices 0 to 4 reach the superclass and 5 throws.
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
	
	protected void pcCopyField(USchema from, int index)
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
		USchema sm = (USchema) from;
		// Both instances must share one state manager, and it must not be null. Two unmanaged
		// instances pass the first test because null equals null, then fail the second with
		// IllegalStateException.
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
		return uSchemaClass != null ? uSchemaClass : (uSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.user.USchema"));
	}
	
	/**
	 * Static fields initialize in source order, so this count and pcPCSuperclass are set before
	 * the closing static block hands them to PCRegistry.
	 */
	private static int pcInheritedFieldCount = AbstractNormalSchema.pcGetManagedFieldCount();
	
	private static Class pcPCSuperclass = abstractNormalSchemaClass != null ? abstractNormalSchemaClass : (abstractNormalSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.AbstractNormalSchema"));
	
	private void writeObject(ObjectOutputStream os) throws IOException
	{
		// The result of pcSerializing is captured before writing, and when it is true the detached
		// state is cleared only after defaultWriteObject has written the fields.
		boolean detached = pcSerializing();
		os.defaultWriteObject();
		if (detached)
		{
			pcSetDetachedState(null);
		}
	}
	
	private void readObject(ObjectInputStream os) throws IOException, ClassNotFoundException
	{
		// The DESERIALIZED marker is set before defaultReadObject restores the fields.
		pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
		os.defaultReadObject();
	}
	
	static
	{
		PCRegistry.register(uSchemaClass != null ? uSchemaClass : (uSchemaClass = loadClass("org.apache.syncope.core.persistence.beans.user.USchema")), USchema.pcFieldNames, USchema.pcFieldTypes, USchema.pcFieldFlags, USchema.pcPCSuperclass, "USchema", new USchema());
	}
	
}
