package org.apache.syncope.core.persistence.beans.membership;

import java.io.IOException;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.beans.AbstractAttr;
import org.apache.syncope.core.persistence.beans.AbstractAttrUniqueValue;
import org.apache.syncope.core.persistence.beans.AbstractAttrValue;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;

@Entity
public class MAttrUniqueValue extends AbstractAttrUniqueValue implements
		PersistenceCapable {

	/**
	 * Reads id through pcGetid, at relative index 1, so an attached StateManager is notified
	 * first.
	 */
	public Long getId() {
		return pcGetid(this);
	}
/**
 * The unchecked cast to T is not verified here; a caller that asks for a type other than MAttr
 * fails with ClassCastException where the result is used.
 */
@Override
	public <T extends AbstractAttr> T getAttribute() {
		return (T) pcGetattribute(this);
	}
/**
 * Only MAttr is accepted; any other subtype throws ClassCastException naming the rejected class. A
 * null argument fails the instanceof test and then throws NullPointerException when the message
 * calls getClass().
 */
@Override
	public <T extends AbstractAttr> void setAttribute(T attribute) {
		if (!(attribute instanceof MAttr)) {
			throw new ClassCastException("expected type MAttr"
					+ ", found: " + attribute.getClass().getName());
		}
		pcSetattribute(this, (MAttr) attribute);
	}
/**
 * Returns the stored MSchema under the caller's chosen type; the cast is not checked at this
 * point.
 */
@Override
	public <T extends AbstractNormalSchema> T getSchema() {
		return (T) pcGetschema(this);
	}
/**
 * Only MSchema is accepted, with the same ClassCastException, and the same NullPointerException on
 * null, as setAttribute.
 */
@Override
	public <T extends AbstractNormalSchema> void setSchema(T schema) {
		if (!(schema instanceof MSchema)) {
			throw new ClassCastException("expected type MSchema"
					+ ", found: " + schema.getClass().getName());
		}
		pcSetschema(this, (MSchema) schema);
	}

	private static final long serialVersionUID = 3985867531873453718L;

	@Id
	private Long id;

	@OneToOne(optional = false)
	private MAttr attribute;

	@ManyToOne(optional = false)
	@JoinColumn(name = "schema_name")
	private MSchema schema;

	
	@Override
	public int pcGetEnhancementContractVersion() {
	    return 1504673;
	}

	/**
	 * Offset added to every relative index in this class. For example, with an offset of 3,
	 * absolute index 4 maps to relative index 1, which is id.
	 */
	private static int pcInheritedFieldCount = AbstractAttrValue.pcGetManagedFieldCount();
	/**
	 * Names, types and flags are parallel arrays in the relative order attribute, id, schema. The
	 * switch cases and the id index below must keep that order.
	 */
	private static String[] pcFieldNames = { "attribute" , "id" , "schema" };
	private static Class[] pcFieldTypes = { pcClassFromName("org.apache.syncope.core.persistence.beans.membership.MAttr") , 
	    pcClassFromName("java.lang.Long") , 
	    pcClassFromName("org.apache.syncope.core.persistence.beans.membership.MSchema") };
	private static byte[] pcFieldFlags = {26,26,26  };
	private static Class pcPCSuperclass = AbstractAttrValue.class;

	    static {
	        // Registers field metadata and a prototype instance with OpenJPA's PCRegistry when the
	        // class loads.
	        PCRegistry.register(MAttrUniqueValue.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
	                "MAttrUniqueValue", new MAttrUniqueValue());
	    }

	    /**
	     * Turns a missing class into NoClassDefFoundError so it can be raised during static
	     * initialization.
	     */
	    static Class pcClassFromName(String className) {
	        try {
	            return Class.forName(className);
	        } catch (ClassNotFoundException e) {
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	    }

	    /**
	     * Superclass fields are cleared first, then attribute, id and schema are set to null.
	     */
	    @Override
	    protected void pcClearFields () {
	    	super.pcClearFields();
	       attribute = null;
	       id = null;
	      schema = null;
	    }

	    /**
	     * Builds an instance bound to sm and loads its id from oid, which must be a LongId. When
	     * clear is true, every field is nulled before the StateManager is attached.
	     */
	    public PersistenceCapable pcNewInstance (StateManager sm, Object oid ,boolean clear ) {
	    	MAttrUniqueValue result = new MAttrUniqueValue();
	    	if(clear) result.pcClearFields();
	    	result.pcStateManager = sm;
	        result.pcCopyKeyFieldsFromObjectId(oid);
	        return result;
	    
	    }

	    /**
	     * Variant without an object id; key fields stay as construction left them, or null when
	     * clear is true.
	     */
	    public PersistenceCapable pcNewInstance (StateManager sm,boolean clear ) {
	        MAttrUniqueValue result = new MAttrUniqueValue();
	        
	        if(clear) result.pcClearFields();
	        result.pcStateManager = sm;
	        return result;
	    }

	    
	    /**
	     * Total managed field count: this class's three fields plus those of AbstractAttrValue.
	     */
	    protected static int pcGetManagedFieldCount () {
	        return 3 + AbstractAttrValue.pcGetManagedFieldCount();
	    }

	    /**
	     * Asks the StateManager for a fresh value of one field. Negative relative indices are
	     * delegated to the superclass, and any index beyond 2 throws IllegalArgumentException.
	     */
	    public void pcReplaceField (int index) {
	        int relativeIndex = index - MAttrUniqueValue.pcInheritedFieldCount;
	        if ( relativeIndex < 0 ) {
	            super.pcReplaceField(index);
	            return;
	        }
	    switch (relativeIndex) {
	    case 0:attribute = (MAttr) this.pcStateManager.replaceObjectField(this, index);
                return;
	    case 1:id = (Long) this.pcStateManager.replaceObjectField(this, index);
	            return;
	    case 2:schema = (MSchema) this.pcStateManager.replaceObjectField(this, index);
	            return;        
	    default:
	            throw new IllegalArgumentException();
	    }
	    }

	    
	    
	    /**
	     * Replaces each listed field in array order; an empty array changes nothing.
	     */
	    public void pcReplaceFields (int[] indices) {
	         int size = indices.length;
	         for ( int i = 0; i < size; i++ )
	             pcReplaceField(indices[i]);
	    }

	    
	    
	    /**
	     * Sends one field's current value to the StateManager, using the same index mapping as
	     * pcReplaceField.
	     */
	    public void pcProvideField (int index) {
	  int relativeIndex = index - MAttrUniqueValue.pcInheritedFieldCount;
	  if ( relativeIndex < 0 ) {
	        super.pcProvideField(index);
	        return;
	  }

	    switch ( relativeIndex ) {
	    case 0 : this.pcStateManager.providedObjectField(this, index, attribute);
                return;
	    case 1 : this.pcStateManager.providedObjectField(this, index, id);
	            return;
	    case 2 : this.pcStateManager.providedObjectField(this, index, schema);
	            return;    
	    default:
	            throw new IllegalArgumentException();
	    }
	}
	    
	    
	    /**
	     * Provides each listed field in turn.
	     */
	    public void pcProvideFields (int[] indices) {
	        int size = indices.length;
	        for ( int i = 0; i < size; i++ )
	            pcProvideField(indices[i]);
	    }
	      
	    
	    
	    /**
	     * Copies one field by assignment; attribute and schema become references to the source's
	     * objects.
	     */
	    protected void pcCopyField (MAttrUniqueValue toBeCopied, int index) {
	        int relativeIndex = index - MAttrUniqueValue.pcInheritedFieldCount;
	        if ( relativeIndex < 0 ) {
	            super.pcCopyField(toBeCopied, index);
	            return;
	        }
	    switch (relativeIndex) {
	    case 0 : attribute = toBeCopied.attribute; 
                return;
	    case 1 : this.id = toBeCopied.id;
	            return;
	    case 2 : this.schema = toBeCopied.schema;
	            return;
	    default:
	            throw new IllegalArgumentException();
	    }            
	    }

	    
	    
	    /**
	     * The source must be an MAttrUniqueValue with the very same StateManager as this instance,
	     * and that StateManager must be non-null. Both checks run before any field is copied.
	     */
	    public void pcCopyFields (Object source, int[] indices) {
	         MAttrUniqueValue sourceEntity =   (MAttrUniqueValue)(source);
	         if ( sourceEntity.pcStateManager != this.pcStateManager )
	             throw new IllegalArgumentException();
	         if ( this.pcStateManager == null )
	             throw new IllegalStateException();
	         int size = indices.length;
	        for ( int i = 0; i < size; i++ )
	            pcCopyField(sourceEntity , indices[i]);
	        
	        }

	    

	    /**
	     * Both overloads that copy key fields into an object id throw InternalException.
	     */
	    public void pcCopyKeyFieldsToObjectId (FieldSupplier fs , Object oid) {
	        throw new org.apache.openjpa.util.InternalException();
	    }

	    public void pcCopyKeyFieldsToObjectId ( Object oid) {
	        throw new org.apache.openjpa.util.InternalException();       
	    }

	    /**
	     * After the superclass keys, the LongId's value goes to fc at relative index 1, because id
	     * is the second field here, not the first.
	     */
	    public void pcCopyKeyFieldsFromObjectId ( FieldConsumer fc , Object oid) {
	        super.pcCopyKeyFieldsFromObjectId(fc,   oid);
	        org.apache.openjpa.util.LongId longie = (org.apache.openjpa.util.LongId)(oid);
	        fc.storeObjectField(1 + pcInheritedFieldCount, new Long(longie.getId()));
	    }

	    /**
	     * Sets id straight from the LongId after the superclass has copied its keys.
	     */
	    public void pcCopyKeyFieldsFromObjectId ( Object oid_) {
	        super.pcCopyKeyFieldsFromObjectId(oid_);
	        org.apache.openjpa.util.LongId oid = (org.apache.openjpa.util.LongId)(oid_);
	        id = new Long(oid.getId());
	    }

	    /**
	     * Creates a LongId for this class from a String key; any other key type fails at the cast.
	     */
	    public Object pcNewObjectIdInstance ( Object key) {
	        return new org.apache.openjpa.util.LongId(MAttrUniqueValue.class, (String) key);
	    }

	    /**
	     * Creates a LongId holding the current id value.
	     */
	    public Object pcNewObjectIdInstance ( ) {
	        return new org.apache.openjpa.util.LongId(MAttrUniqueValue.class, id);
	    }

	     /**
	      * With no StateManager the field is returned directly. Otherwise accessingField at
	      * relative index 0 runs first so the StateManager can load the attribute.
	      */
	     private static final MAttr pcGetattribute (MAttrUniqueValue inst) {
	        if ( inst.pcStateManager == null )
	            return inst.attribute;
	        inst.pcStateManager.accessingField(MAttrUniqueValue.pcInheritedFieldCount + 0);
	        return inst.attribute;
	    }
	    
	    /**
	     * Direct store when unmanaged; otherwise the StateManager is given the old and new
	     * attribute at relative index 0 and performs the update.
	     */
	    private static final void pcSetattribute (MAttrUniqueValue inst , MAttr attribute_ ) {
	    if ( inst.pcStateManager == null ) {
	        inst.attribute = attribute_;
	        return;
	    }
	    inst.pcStateManager.settingObjectField(inst, MAttrUniqueValue.pcInheritedFieldCount + 0, inst.attribute, attribute_ , 0);
     }	   
	     
	     /**
	      * Same pattern as pcGetattribute, for relative index 1.
	      */
	     private static final Long pcGetid (MAttrUniqueValue inst) {
	        if ( inst.pcStateManager == null )
	            return inst.id;
	        inst.pcStateManager.accessingField(MAttrUniqueValue.pcInheritedFieldCount 
	            + 1);
	        return inst.id;
	    }
	     
	    /**
	     * Same pattern as pcSetattribute, for relative index 1.
	     */
	    private static final void pcSetid (MAttrUniqueValue inst , Long id_ ) {
	    if ( inst.pcStateManager == null ) {
	        inst.id = id_;
	        return;
	    }
	    inst.pcStateManager.settingObjectField(inst, MAttrUniqueValue.pcInheritedFieldCount 
	        + 1, inst.id, id_ , 0);
	    }
	    
	    /**
	     * Same access pattern, for relative index 2.
	     */
	    private static final MSchema pcGetschema (MAttrUniqueValue inst) {
	        if ( inst.pcStateManager == null )
	            return inst.schema;
	        inst.pcStateManager.accessingField(MAttrUniqueValue.pcInheritedFieldCount 
	            + 2);
	        return inst.schema;
	    }
	    
	    /**
	     * Same write pattern, for relative index 2.
	     */
	    private static final void pcSetschema (MAttrUniqueValue inst , MSchema schema_ ) {
	    if ( inst.pcStateManager == null ) {
	        inst.schema = schema_;
	        return;
	    }
	    inst.pcStateManager.settingObjectField(inst, MAttrUniqueValue.pcInheritedFieldCount 
	        + 2, inst.schema, schema_ , 0);
	    }
	    
	    /**
	     * Captures pcSerializing() before writing the default fields. If it was true, the detached
	     * state is set to null afterwards.
	     */
	    private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
	        boolean oldSerializing = this.pcSerializing();
	        stream.defaultWriteObject();
	        if ( oldSerializing )
	            this.pcSetDetachedState(null);
	    
	    }

	    /**
	     * Sets the detached state to DESERIALIZED before the default fields are read from the
	     * stream.
	     */
	    private void readObject(java.io.ObjectInputStream stream) throws IOException,
	        ClassNotFoundException {
	        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
	            stream.defaultReadObject();
	    }

}
