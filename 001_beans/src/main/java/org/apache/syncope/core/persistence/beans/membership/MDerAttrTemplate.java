/*
 * Persists a template that ties a derived membership schema to the role that owns it, and
 * implements OpenJPA's PersistenceCapable contract for its two managed fields, owner and schema.
 * The public getters and setters go through static pcGet/pcSet helpers. When no StateManager is
 * attached, these helpers read or write the field directly. Otherwise they report the access, or
 * hand the change to the StateManager. The StateManager moves values through the index-based
 * replace, provide and copy methods, which handle indices pcInheritedFieldCount and
 * pcInheritedFieldCount + 1 here and pass lower ones to AbstractAttrTemplate.
 */
package org.apache.syncope.core.persistence.beans.membership;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractAttrTemplate;
import org.apache.syncope.core.persistence.beans.role.SyncopeRole;

@Entity
public class MDerAttrTemplate
		extends AbstractAttrTemplate<MDerSchema>
		implements PersistenceCapable {
	@ManyToOne
	private SyncopeRole owner;

	@ManyToOne
	@JoinColumn(name = "schema_name")
	private MDerSchema schema;

	/**
	 * Getter and setter route through pcGetschema and pcSetschema rather than the raw field, so a
	 * managed instance never bypasses its StateManager.
	 */
	public MDerSchema getSchema() {
		return pcGetschema(this);
	}

	public void setSchema(MDerSchema schema) {
		pcSetschema(this, schema);
	}

	public SyncopeRole getOwner() {
		return pcGetowner(this);
	}

	public void setOwner(SyncopeRole owner) {
		pcSetowner(this, owner);
	}

	@Override
	public int pcGetEnhancementContractVersion() {
		return 1504673;
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the static
	 * initializers and the registration block below can call it without a try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}

	protected void pcClearFields() {
		super.pcClearFields();
		this.owner = null;
		this.schema = null;
	}

	/**
	 * Fields are cleared before the StateManager is attached, and the key fields are then taken
	 * from objectId; the two-argument form below leaves the key fields unset.
	 */
	public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
		MDerAttrTemplate instance = new MDerAttrTemplate();

		if(clearFields) {
			instance.pcClearFields();
		}
		instance.pcStateManager = stateManager;
		instance.pcCopyKeyFieldsFromObjectId(objectId);
		return instance;
	}

	public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
		MDerAttrTemplate instance = new MDerAttrTemplate();

		if(clearFields) {
			instance.pcClearFields();
		}
		instance.pcStateManager = stateManager;
		return instance;
	}

	protected static int pcGetManagedFieldCount() {
		// Adds this class's two fields to the superclass count; with, say, 3 inherited fields this
		// returns 5, and a subclass would number its own fields from 5.
		return 2 + AbstractAttrTemplate.pcGetManagedFieldCount();
	}

	public void pcReplaceField(int pcFieldIndex) {
		// Maps the absolute index to a local one: with 3 inherited fields, index 2 goes to the
		// superclass, 3 gives 0 (owner), 4 gives 1 (schema), and 5 or more falls through to the
		// exception.
		int i = pcFieldIndex - pcInheritedFieldCount;

		if(i < 0) {
			super.pcReplaceField(pcFieldIndex);
			return;
		}
		switch(i) {
			case 0:
				this.owner = (SyncopeRole) this.pcStateManager.replaceObjectField(this, pcFieldIndex);
				return;
			case 1:
				this.schema = (MDerSchema) this.pcStateManager.replaceObjectField(this, pcFieldIndex);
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
		switch(i) {
			case 0:
				this.pcStateManager.providedObjectField(this, pcFieldIndex, this.owner);
				return;
			case 1:
				this.pcStateManager.providedObjectField(this, pcFieldIndex, this.schema);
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

	/**
	 * Copies the raw field from another instance without notifying any StateManager; pcCopyFields
	 * checks the managers before calling this.
	 */
	protected void pcCopyField(MDerAttrTemplate source, int pcFieldIndex) {
		int i = pcFieldIndex - pcInheritedFieldCount;

		if(i < 0) {
			super.pcCopyField(source, pcFieldIndex);
			return;
		}
		switch(i) {
			case 0:
				this.owner = source.owner;
				return;
			case 1:
				this.schema = source.schema;
				return;
		}
		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object other, int[] fieldIndices) {
		MDerAttrTemplate source = (MDerAttrTemplate) other;

		// Both instances must share one non-null StateManager: differing managers throw
		// IllegalArgumentException, and both being null throws IllegalStateException.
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

	private static final SyncopeRole pcGetowner(MDerAttrTemplate template) {
		if(template.pcStateManager == null) {
			return template.owner;
		}

		template.pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return template.owner;
	}

	private static final void pcSetowner(MDerAttrTemplate template, SyncopeRole owner) {
		if(template.pcStateManager == null) {
			template.owner = owner;
			return;
		}
		// The field is not assigned here; the StateManager receives owner's absolute index
		// together with the current and new values.
		template.pcStateManager.settingObjectField(template, pcInheritedFieldCount + 0, template.owner, owner, 0);
	}

	private static final MDerSchema pcGetschema(MDerAttrTemplate template) {
		if(template.pcStateManager == null) {
			return template.schema;
		}

		template.pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return template.schema;
	}

	private static final void pcSetschema(MDerAttrTemplate template, MDerSchema schema) {
		if(template.pcStateManager == null) {
			template.schema = schema;
			return;
		}
		template.pcStateManager.settingObjectField(template, pcInheritedFieldCount + 1, template.schema, schema, 0);
	}

	/**
	 * Static initializers run in textual order, so these arrays are filled before the registration
	 * block below reads them; moving that block above them would register null arrays.
	 */
	private static int pcInheritedFieldCount = AbstractAttrTemplate.pcGetManagedFieldCount();
	private static String[] pcFieldNames = { "owner", "schema" };
	private static Class[] pcFieldTypes = { classForName("org.apache.syncope.core.persistence.beans.role.SyncopeRole"),
											classForName("org.apache.syncope.core.persistence.beans.membership.MDerSchema") };
	private static byte[] pcFieldFlags = { 26, 26 };
	private static Class pcPCSuperclass = classForName("org.apache.syncope.core.persistence.beans.AbstractAttrTemplate");

	// Registers the enhanced class metadata with OpenJPA.
	static {
		PCRegistry.register(classForName("org.apache.syncope.core.persistence.beans.membership.MDerAttrTemplate"), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "MDerAttrTemplate", new MDerAttrTemplate());
	}

	private static final long serialVersionUID = -3424574558427502145L;

	private void writeObject(ObjectOutputStream stream) throws IOException {
		// pcSerializing is read before the fields are written; only if it returned true is the
		// detached state reset to null, and only after defaultWriteObject has run.
		boolean serializing = this.pcSerializing();

		stream.defaultWriteObject();
		if(serializing) {
			this.pcSetDetachedState(null);
		}
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Sets the detached state to DESERIALIZED before the fields are restored, so every
		// instance read from a stream carries that marker.
		this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		stream.defaultReadObject();
	}
}
