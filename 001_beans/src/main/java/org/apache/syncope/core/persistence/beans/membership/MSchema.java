/*
 * Persists a cacheable normal schema for memberships that declares no fields beyond those of
 * AbstractNormalSchema, and implements OpenJPA's PersistenceCapable contract for it. The replace,
 * provide and copy methods compare each index with pcInheritedFieldCount. They delegate indices
 * below it to the superclass and throw IllegalArgumentException for the rest. Registration with
 * PCRegistry in the static block passes empty name, type and flag arrays.
 */
package org.apache.syncope.core.persistence.beans.membership;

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
public class MSchema
		extends AbstractNormalSchema
		implements PersistenceCapable {

	public int pcGetEnhancementContractVersion() {
		return 1504673;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}

	/**
	 * No local fields exist, so the superclass does all the clearing.
	 */
	protected void pcClearFields() {
		super.pcClearFields();
	}

	/**
	 * After the StateManager is attached, this overload fills the key fields from objectId; the
	 * overload below skips that step.
	 */
	public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
		MSchema instance = new MSchema();

		if(clearFields) {
			instance.pcClearFields();
		}
		instance.pcStateManager = stateManager;
		instance.pcCopyKeyFieldsFromObjectId(objectId);
		return instance;
	}

	public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
		MSchema instance = new MSchema();

		if(clearFields) {
			instance.pcClearFields();
		}
		instance.pcStateManager = stateManager;
		return instance;
	}

	protected static int pcGetManagedFieldCount() {
		// Contributes zero fields, so the total equals AbstractNormalSchema's managed count.
		return 0 + AbstractNormalSchema.pcGetManagedFieldCount();
	}

	public void pcReplaceField(int pcFieldIndex) {
		// Any index at or above the inherited count has no local field; for example, with 4
		// inherited fields, index 4 throws while index 3 is delegated.
		int i = pcFieldIndex - pcInheritedFieldCount;

		if(i < 0) {
			super.pcReplaceField(pcFieldIndex);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] fieldIndices) {
		int i = 0;

		while(i < fieldIndices.length) {
			this.pcReplaceField(fieldIndices[i]);
			i = i + 1;
		}
	}

	public void pcProvideField(int pcFieldIndex) {
		int i = pcFieldIndex - pcInheritedFieldCount;

		if(i < 0) {
			super.pcProvideField(pcFieldIndex);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fieldIndices) {
		int i = 0;

		while(i < fieldIndices.length) {
			this.pcProvideField(fieldIndices[i]);
			i = i + 1;
		}
	}

	protected void pcCopyField(MSchema source, int pcFieldIndex) {
		int i = pcFieldIndex - pcInheritedFieldCount;

		if(i < 0) {
			super.pcCopyField(source, pcFieldIndex);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object other, int[] fieldIndices) {
		MSchema source = (MSchema) other;

		// A mismatched StateManager throws IllegalArgumentException; a shared null manager throws
		// IllegalStateException, so nothing is copied between unmanaged instances.
		if(source.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}
		if(this.pcStateManager == null) {
			throw new IllegalStateException();
		}
		int i = 0;

		while(i < fieldIndices.length) {
			this.pcCopyField(source, fieldIndices[i]);
			i = i + 1;
		}
	}

	/**
	 * Names MSchema itself, not AbstractNormalSchema, as the class owning the identity.
	 */
	public Class pcGetIDOwningClass() {
		return classForName("org.apache.syncope.core.persistence.beans.membership.MSchema");
	}

	/**
	 * Fixed at class initialization from the superclass count, and used by every index check in
	 * this class.
	 */
	private static int pcInheritedFieldCount = AbstractNormalSchema.pcGetManagedFieldCount();
	private static String[] pcFieldNames = {  };
	private static Class[] pcFieldTypes = {  };
	private static byte[] pcFieldFlags = {  };
	private static Class pcPCSuperclass = classForName("org.apache.syncope.core.persistence.beans.AbstractNormalSchema");

	// Registers the enhanced class metadata with OpenJPA.
	static {
		PCRegistry.register(classForName("org.apache.syncope.core.persistence.beans.membership.MSchema"), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "MSchema", new MSchema());
	}

	private static final long serialVersionUID = -8053736450044590651L;

	private void writeObject(ObjectOutputStream stream) throws IOException {
		// The result of pcSerializing is taken before defaultWriteObject; if it is true, the
		// detached state is set to null once the write finishes.
		boolean serializing = this.pcSerializing();

		stream.defaultWriteObject();
		if(serializing) {
			this.pcSetDetachedState(null);
		}
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Deserialized instances are flagged DESERIALIZED before their fields are read back.
		this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		stream.defaultReadObject();
	}
}
