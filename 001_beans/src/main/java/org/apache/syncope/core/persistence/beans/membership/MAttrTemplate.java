package org.apache.syncope.core.persistence.beans.membership;

import java.io.IOException;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractAttrTemplate;
import org.apache.syncope.core.persistence.beans.role.SyncopeRole;

@Entity
public class MAttrTemplate extends AbstractAttrTemplate<MSchema>
		implements PersistenceCapable {

	private static final long serialVersionUID = -3424574558427502145L;

	@Id
	private Long id;

	@ManyToOne
	private SyncopeRole owner;

	@ManyToOne
	@JoinColumn(name = "schema_name")
	private MSchema schema;

	/**
	 * Reading through pcGetid lets an attached StateManager load or check id before its value is
	 * returned.
	 */
	public Long getId() {
		
		return pcGetid(this);
	}

	
	
	
	/**
	 * Goes through pcGetschema so a managed instance reports the access before the schema
	 * reference is returned.
	 */
	@Override
	public MSchema getSchema() {
		
		return pcGetschema(this);
	}

	/**
	 * Routed through pcSetschema so a managed instance's StateManager sees both the old and the
	 * new schema.
	 */
	@Override
	public void setSchema(final MSchema schema) {
		
		pcSetschema(this, schema);
	}

	@Override
	public SyncopeRole getOwner() {
		return pcGetowner( this );
	}

	@Override
	public void setOwner(final SyncopeRole owner) {
		
		pcSetowner(this, owner );
	}

@Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

/**
 * Count of persistent fields owned by superclasses. Every index used in this class is offset by
 * it, so id, relative index 0, is absolute index pcInheritedFieldCount.
 */
private static int pcInheritedFieldCount = AbstractAttrTemplate.pcGetManagedFieldCount();
/**
 * These three arrays are parallel: position i in names, types and flags describes relative field
 * i. The switch cases below must follow the same order.
 */
private static String[] pcFieldNames = { "id" , "owner" , "schema" };
private static Class[] pcFieldTypes = { pcClassFromName("java.lang.Long") , 
    pcClassFromName("org.apache.syncope.core.persistence.beans.role.SyncopeRole") , 
    pcClassFromName("org.apache.syncope.core.persistence.beans.membership.MSchema") };
private static byte[] pcFieldFlags = {26,26,26  };
private static Class pcPCSuperclass = AbstractAttrTemplate.class;

    static {
        // Registration at class load gives OpenJPA this metadata and a prototype instance on which
        // pcNewInstance can be called.
        PCRegistry.register(MAttrTemplate.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "MAttrTemplate", new MAttrTemplate());
    }

    /**
     * Wraps a missing class as NoClassDefFoundError, an unchecked error, so it can be raised from
     * the static field initializers that call this.
     */
    static Class pcClassFromName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Superclass fields are reset first, then this class's three fields are set to null.
     */
    @Override
    protected void pcClearFields () {
    	super.pcClearFields();
       id = null;
      owner = null;
      schema = null;
    }

    /**
     * Creates a fresh instance bound to sm and then fills its id from oid. When clear is true,
     * every field is nulled before the StateManager is attached.
     */
    public PersistenceCapable pcNewInstance (StateManager sm, Object oid ,boolean clear ) {
    	MAttrTemplate result = new MAttrTemplate();
    	if(clear) result.pcClearFields();
    	result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    
    }

    /**
     * Same as above but leaves the key fields untouched, for instances whose id is not yet known.
     */
    public PersistenceCapable pcNewInstance (StateManager sm,boolean clear ) {
        MAttrTemplate result = new MAttrTemplate();
        
        if(clear) result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    
    /**
     * Total managed fields, inherited ones included, which a subclass would use as its own offset.
     * For example, if AbstractAttrTemplate manages 2 fields, this returns 5.
     */
    protected static int pcGetManagedFieldCount () {
        return 3 + AbstractAttrTemplate.pcGetManagedFieldCount();
    }

    /**
     * Asks the StateManager for a new value of one field. Indices below the inherited count belong
     * to the superclass. With an inherited count of 2, index 3 gives relative index 1 and replaces
     * owner. Any index past schema throws IllegalArgumentException.
     */
    public void pcReplaceField (int index) {
        int relativeIndex = index - MAttrTemplate.pcInheritedFieldCount;
        if ( relativeIndex < 0 ) {
            super.pcReplaceField(index);
            return;
        }
    switch (relativeIndex) {
    case 0:id = (Long) this.pcStateManager.replaceObjectField(this, index);
            return;
    case 1:owner = (SyncopeRole) this.pcStateManager.replaceObjectField(this, index);
            return;        
    case 2:schema = (MSchema) this.pcStateManager.replaceObjectField(this, index);
            return;
    default:
            throw new IllegalArgumentException();
    }
     
}

    
    
    /**
     * Applies pcReplaceField to each index in array order; an empty array does nothing.
     */
    public void pcReplaceFields (int[] indices) {
         int size = indices.length;
         for ( int i = 0; i < size; i++ )
             pcReplaceField(indices[i]);
    }

    
    
    /**
     * Mirror of pcReplaceField: hands the current value of one field to the StateManager, using
     * the same index mapping and the same error for out-of-range indices.
     */
    public void pcProvideField (int index) {
  int relativeIndex = index - MAttrTemplate.pcInheritedFieldCount;
  if ( relativeIndex < 0 ) {
        super.pcProvideField(index);
        return;
  }

    switch ( relativeIndex ) {
    case 0 : this.pcStateManager.providedObjectField(this, index, id);
            return;
    case 1 : this.pcStateManager.providedObjectField(this, index, owner);
            return;
    case 2 : this.pcStateManager.providedObjectField(this, index, schema);
            return;    
    default:
            throw new IllegalArgumentException();
    }
}
    
    
    public void pcProvideFields (int[] indices) {
        int size = indices.length;
        for ( int i = 0; i < size; i++ )
            pcProvideField(indices[i]);
    }
      
    
    
    /**
     * Copies one field from another instance by plain assignment, so owner and schema end up
     * referring to the same objects as in the source.
     */
    protected void pcCopyField (MAttrTemplate toBeCopied, int index) {
        int relativeIndex = index - MAttrTemplate.pcInheritedFieldCount;
        if ( relativeIndex < 0 ) {
            super.pcCopyField(toBeCopied, index);
            return;
        }
    switch (relativeIndex) {
    case 0 : this.id = toBeCopied.id;
            return;
    case 1 : this.owner = toBeCopied.owner;
            return;        
    case 2 : this.schema = toBeCopied.schema;
            return;
    default:
            throw new IllegalArgumentException();
    }            
    }

    
    
    /**
     * Both instances must share one non-null StateManager: a mismatch throws
     * IllegalArgumentException and a null one throws IllegalStateException. Both checks run before
     * any field is copied. A source of another type fails earlier, at the cast.
     */
    public void pcCopyFields (Object source, int[] indices) {
         MAttrTemplate sourceEntity =   (MAttrTemplate)(source);
         if ( sourceEntity.pcStateManager != this.pcStateManager )
             throw new IllegalArgumentException();
         if ( this.pcStateManager == null )
             throw new IllegalStateException();
         int size = indices.length;
        for ( int i = 0; i < size; i++ )
            pcCopyField(sourceEntity , indices[i]);
        
        }

    

    /**
     * Writing key fields into an existing object id is not supported by either overload; both
     * throw InternalException.
     */
    public void pcCopyKeyFieldsToObjectId (FieldSupplier fs , Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId ( Object oid) {
        throw new org.apache.openjpa.util.InternalException();       
    }

    /**
     * Superclass key fields are handled first. The numeric key of the LongId is then stored
     * through fc as the id field at relative index 0.
     */
    public void pcCopyKeyFieldsFromObjectId ( FieldConsumer fc , Object oid) {
        super.pcCopyKeyFieldsFromObjectId(fc,   oid);
        org.apache.openjpa.util.LongId longie = (org.apache.openjpa.util.LongId)(oid);
        fc.storeObjectField(0 + pcInheritedFieldCount, new Long(longie.getId()));
        
    }

    /**
     * Same as above but assigns id directly. A non-LongId oid fails with ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId ( Object oid_) {
        super.pcCopyKeyFieldsFromObjectId(oid_);
        org.apache.openjpa.util.LongId oid = (org.apache.openjpa.util.LongId)(oid_);
        id = new Long(oid.getId());
    }

    /**
     * Builds a LongId for this class from the key's string form; key must be a String.
     */
    public Object pcNewObjectIdInstance ( Object key) {
        return new org.apache.openjpa.util.LongId(MAttrTemplate.class, (String) key);
    }

    /**
     * Builds a LongId from the current id value.
     */
    public Object pcNewObjectIdInstance ( ) {
        return new org.apache.openjpa.util.LongId(MAttrTemplate.class, id);
    }

     /**
      * With no StateManager, for example on a new or detached instance, the field is returned as
      * is. Otherwise accessingField lets the StateManager load it before it is read.
      */
     private static final Long pcGetid ( MAttrTemplate inst) {
        if ( inst.pcStateManager == null )
            return inst.id;
        inst.pcStateManager.accessingField(MAttrTemplate.pcInheritedFieldCount 
            + 0);
        return inst.id;
    }
     
    /**
     * Without a StateManager the value is stored directly. Otherwise the StateManager receives the
     * old and new values and carries out the write, which lets it record the change.
     */
    private static final void pcSetid ( MAttrTemplate inst , Long id_ ) {
    if ( inst.pcStateManager == null ) {
        inst.id = id_;
        return;
    }
    inst.pcStateManager.settingObjectField(inst, MAttrTemplate.pcInheritedFieldCount 
        + 0, inst.id, id_ , 0);
    }
    
    /**
     * Same access pattern as pcGetid, for relative index 1.
     */
    private static final SyncopeRole pcGetowner ( MAttrTemplate inst) {
        if ( inst.pcStateManager == null )
            return inst.owner;
        inst.pcStateManager.accessingField(MAttrTemplate.pcInheritedFieldCount 
            + 1);
        return inst.owner;
    }
    
    /**
     * Same write pattern as pcSetid, for relative index 1.
     */
    private static final void pcSetowner ( MAttrTemplate inst , SyncopeRole owner_ ) {
    if ( inst.pcStateManager == null ) {
        inst.owner = owner_;
        return;
    }
    inst.pcStateManager.settingObjectField(inst, MAttrTemplate.pcInheritedFieldCount 
        + 1, inst.owner, owner_ , 0);
    }
    
    /**
     * Same access pattern, for relative index 2.
     */
    private static final MSchema pcGetschema ( MAttrTemplate inst) {
        if ( inst.pcStateManager == null )
            return inst.schema;
        inst.pcStateManager.accessingField(MAttrTemplate.pcInheritedFieldCount 
            + 2);
        return inst.schema;
    }
    
    /**
     * Same write pattern, for relative index 2.
     */
    private static final void pcSetschema ( MAttrTemplate inst , MSchema schema_ ) {
    if ( inst.pcStateManager == null ) {
        inst.schema = schema_;
        return;
    }
    inst.pcStateManager.settingObjectField(inst, MAttrTemplate.pcInheritedFieldCount 
        + 2, inst.schema, schema_ , 0);
    }
    
    /**
     * The pcSerializing() result is captured before the default fields are written. When it is
     * true, the detached state is set to null once writing is done.
     */
    private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
        boolean oldSerializing = this.pcSerializing();
        stream.defaultWriteObject();
        if ( oldSerializing )
            this.pcSetDetachedState(null);
    
    }

    /**
     * Marks the instance as DESERIALIZED before its fields are read back.
     */
    private void readObject(java.io.ObjectInputStream stream) throws IOException,
        ClassNotFoundException {
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
        }
}
