/*
 * Persists one propagation task: account id and previous account id, propagation mode and
 * operation, target external resource, user, and the attribute set held as an XML string. Public
 * accessors call static pcGet and pcSet helpers, which use the field directly when no OpenJPA
 * state manager is attached and otherwise report each read or write to it by absolute field index.
 * That index is pcInheritedFieldCount, the count of fields Task manages, plus the field's position
 * in pcFieldNames; pcReplaceField, pcProvideField and pcCopyField map indices the same way and
 * hand lower ones to Task. Class initialization builds the field tables and registers them with
 * PCRegistry.
 */
package org.apache.syncope.core.persistence.beans;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.syncope.core.util.XMLSerializer;
import org.apache.syncope.core.persistence.beans.user.SyncopeUser;
import org.apache.syncope.core.persistence.validation.entity.PropagationTaskCheck;
import org.apache.syncope.types.PropagationMode;
import org.apache.syncope.types.PropagationOperation;
import org.identityconnectors.framework.common.objects.Attribute;

@Entity
@PropagationTaskCheck
public class PropagationTask extends Task implements org.apache.openjpa.enhance.PersistenceCapable {

    private static final long serialVersionUID = 7086054884614511210L;

    @Enumerated(EnumType.STRING)
    private PropagationMode propagationMode;

    @Enumerated(EnumType.STRING)
    private PropagationOperation propagationOperation;

    private String accountId;

    private String oldAccountId;

    /**
     * Stored as a large object holding the XML form of the attribute set; only getAttributes and
     * setAttributes convert it, while the pcGet and pcSet helpers see just the string.
     */
    @Lob
    private String xmlAttributes;

    @ManyToOne
    private SyncopeUser syncopeUser;

    @ManyToOne
    private ExternalResource resource;

    public String getAccountId() {
        return pcGetaccountId(this);
    }

    public void setAccountId(String accountId) {
        pcSetaccountId(this, accountId);
    }

    public String getOldAccountId() {
        return pcGetoldAccountId(this);
    }

    public void setOldAccountId(String oldAccountId) {
        pcSetoldAccountId(this, oldAccountId);
    }

    @SuppressWarnings("unchecked")
    public Set<Attribute> getAttributes() {
        // Deserializes the stored XML on each call and the entity keeps only the string, so
        // changes to the returned set are stored only if the set is passed back to setAttributes.
        return (Set<Attribute>) XMLSerializer.deserialize(pcGetxmlAttributes(this));
    }

    public void setAttributes(Set<Attribute> attributes) {
        // Replaces the whole stored XML string; with a state manager attached the change is
        // reported as a string field at relative index 6.
        pcSetxmlAttributes(this, XMLSerializer.serialize(attributes));
    }

    public PropagationMode getPropagationMode() {
        return pcGetpropagationMode(this);
    }

    public void setPropagationMode(PropagationMode propagationMode) {
        pcSetpropagationMode(this, propagationMode);
    }

    public PropagationOperation getPropagationOperation() {
        return pcGetpropagationOperation(this);
    }

    public void setPropagationOperation(PropagationOperation propagationOperation) {
        pcSetpropagationOperation(this, propagationOperation);
    }

    public ExternalResource getResource() {
        return pcGetresource(this);
    }

    public void setResource(ExternalResource resource) {
        pcSetresource(this, resource);
    }

    public SyncopeUser getSyncopeUser() {
        return pcGetsyncopeUser(this);
    }

    public void setSyncopeUser(SyncopeUser syncopeUser) {
        pcSetsyncopeUser(this, syncopeUser);
    }
    /**
     * Captured once at class initialization; adding or removing a managed field in Task shifts
     * every absolute index used in this class.
     */
    private static int pcInheritedFieldCount = Task.pcGetManagedFieldCount();

    /**
     * Relative index order of the managed fields, alphabetical rather than declaration order;
     * pcFieldTypes, pcFieldFlags, every switch and every pcGet/pcSet offset must follow this same
     * order, and the 7 in pcGetManagedFieldCount must match its length.
     */
    private static String[] pcFieldNames = new String[] {"accountId","oldAccountId","propagationMode","propagationOperation","resource","syncopeUser","xmlAttributes"};

    /**
     * One type per entry of pcFieldNames, in the same order; the String Class is looked up once
     * and the cached stringClass is reused for accountId, oldAccountId and xmlAttributes.
     */
    private static Class[] pcFieldTypes = new Class[] {PropagationTask.stringClass != null ? PropagationTask.stringClass : (PropagationTask.stringClass = classForName("java.lang.String")),PropagationTask.stringClass != null ? PropagationTask.stringClass : (PropagationTask.stringClass = classForName("java.lang.String")),PropagationTask.propagationModeClass != null ? PropagationTask.propagationModeClass : (PropagationTask.propagationModeClass = classForName("org.apache.syncope.types.PropagationMode")),PropagationTask.propagationOperationClass != null ? PropagationTask.propagationOperationClass : (PropagationTask.propagationOperationClass = classForName("org.apache.syncope.types.PropagationOperation")),PropagationTask.externalResourceClass != null ? PropagationTask.externalResourceClass : (PropagationTask.externalResourceClass = classForName("org.apache.syncope.core.persistence.beans.ExternalResource")),PropagationTask.syncopeUserClass != null ? PropagationTask.syncopeUserClass : (PropagationTask.syncopeUserClass = classForName("org.apache.syncope.core.persistence.beans.user.SyncopeUser")),PropagationTask.stringClass != null ? PropagationTask.stringClass : (PropagationTask.stringClass = classForName("java.lang.String"))};

    private static byte[] pcFieldFlags = new byte[] {26,26,26,26,26,26,26};

    /**
     * Relies on the same static ordering: taskClass and the other Class caches are declared below
     * without initializers, so values assigned to them during initialization are kept.
     */
    private static java.lang.Class pcPCSuperclass = PropagationTask.taskClass != null ? PropagationTask.taskClass : (PropagationTask.taskClass = classForName("org.apache.syncope.core.persistence.beans.Task"));

    static java.lang.Class taskClass;

    static java.lang.Class stringClass;

    static java.lang.Class propagationModeClass;

    static java.lang.Class propagationOperationClass;

    static java.lang.Class externalResourceClass;

    static java.lang.Class syncopeUserClass;

    static java.lang.Class propagationTaskClass;

    static {
        // Runs after the field tables above exist; registers them under the name PropagationTask
        // together with a freshly constructed instance.
        PCRegistry.register(propagationTaskClass != null ? propagationTaskClass : (propagationTaskClass = classForName("org.apache.syncope.core.persistence.beans.PropagationTask")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "PropagationTask", new PropagationTask());
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1300381;
    }

    /**
     * Wraps ClassNotFoundException in an unchecked error so the static initializers can call it.
     */
    static java.lang.Class classForName(java.lang.String name) {
        try {
            return java.lang.Class.forName(name);
        }
        catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        // Nulls all seven local fields after Task has cleared its own; pcNewInstance calls this
        // when clear is true.
        accountId = null;
        oldAccountId = null;
        propagationMode = null;
        propagationOperation = null;
        resource = null;
        syncopeUser = null;
        xmlAttributes = null;
    }

    @Override
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager sm, java.lang.Object oid, boolean clear) {
        // Clearing, if requested, runs before the state manager is attached, and the key fields
        // are copied from oid last.
        org.apache.syncope.core.persistence.beans.PropagationTask result = new org.apache.syncope.core.persistence.beans.PropagationTask();
        if (clear) {
            result.pcClearFields();
        }

        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager sm, boolean clear) {
        org.apache.syncope.core.persistence.beans.PropagationTask result = new org.apache.syncope.core.persistence.beans.PropagationTask();
        if (clear) {
            result.pcClearFields();
        }

        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Own field count plus Task's; for example, if Task manages 10 fields this class manages
        // 17, numbered 0 to 16, with accountId at 10 and xmlAttributes at 16.
        return 7 + Task.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int index) {
        // With the same example, index 14 gives i = 4 and resource is replaced; index 9 goes to
        // Task; index 17 falls through the switch and throws.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
            return;
        }

        switch (i) {
            case 0:
                // String fields use replaceStringField, while the enums and entity references use
                // replaceObjectField and are cast back to their declared types.
                accountId = pcStateManager.replaceStringField(this, index);
                return;
            case 1:
                oldAccountId = pcStateManager.replaceStringField(this, index);
                return;
            case 2:
                propagationMode = (PropagationMode) pcStateManager.replaceObjectField(this, index);
                return;
            case 3:
                propagationOperation = (PropagationOperation) pcStateManager.replaceObjectField(this, index);
                return;
            case 4:
                resource = (ExternalResource) pcStateManager.replaceObjectField(this, index);
                return;
            case 5:
                syncopeUser = (SyncopeUser) pcStateManager.replaceObjectField(this, index);
                return;
            case 6:
                xmlAttributes = pcStateManager.replaceStringField(this, index);
                return;
        }

        throw new java.lang.IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    @Override
    public void pcProvideField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(index);
            return;
        }

        switch (i) {
            case 0:
                // Hands the current field values to the state manager, pairing string and object
                // calls exactly as pcReplaceField does.
                pcStateManager.providedStringField(this, index, accountId);
                return;
            case 1:
                pcStateManager.providedStringField(this, index, oldAccountId);
                return;
            case 2:
                pcStateManager.providedObjectField(this, index, propagationMode);
                return;
            case 3:
                pcStateManager.providedObjectField(this, index, propagationOperation);
                return;
            case 4:
                pcStateManager.providedObjectField(this, index, resource);
                return;
            case 5:
                pcStateManager.providedObjectField(this, index, syncopeUser);
                return;
            case 6:
                pcStateManager.providedStringField(this, index, xmlAttributes);
                return;
        }

        throw new java.lang.IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    protected void pcCopyField(org.apache.syncope.core.persistence.beans.PropagationTask obj, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(obj, index);
            return;
        }

        switch (i) {
            case 0:
                // Copies the raw references straight from obj without its accessors, so nothing is
                // reported to either state manager.
                accountId = obj.accountId;
                return;
            case 1:
                oldAccountId = obj.oldAccountId;
                return;
            case 2:
                propagationMode = obj.propagationMode;
                return;
            case 3:
                propagationOperation = obj.propagationOperation;
                return;
            case 4:
                resource = obj.resource;
                return;
            case 5:
                syncopeUser = obj.syncopeUser;
                return;
            case 6:
                xmlAttributes = obj.xmlAttributes;
                return;
        }

        throw new java.lang.IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(java.lang.Object obj, int[] indices) {
        PropagationTask other = (PropagationTask) obj;
        // Both instances must share one state manager; when both have none this passes and the
        // null check below throws IllegalStateException.
        if (other.pcStateManager != pcStateManager) {
            throw new java.lang.IllegalArgumentException();
        }

        if (pcStateManager == null) {
            throw new java.lang.IllegalStateException();
        }

        for (int i = 0; i < indices.length; i++) {
            pcCopyField(other, indices[i]);
        }
    }

    private static final String pcGetaccountId(PropagationTask obj) {
        // Instances without a state manager read the field directly, with no index bookkeeping.
        if (obj.pcStateManager == null) {
            return obj.accountId;
        }

        // Announces the access at absolute index pcInheritedFieldCount + 0 before reading, so the
        // state manager can load the value first; the other pcGet helpers do the same with offsets
        // 1 to 6.
        obj.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return obj.accountId;
    }

    private static final void pcSetaccountId(PropagationTask obj, String val) {
        if (obj.pcStateManager == null) {
            obj.accountId = val;
            return;
        }

        // With a state manager attached the field is not assigned here: the old and new values go
        // to settingStringField at the absolute index and the state manager applies the change;
        // the enum and entity setters use settingObjectField the same way.
        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 0, obj.accountId, val, 0);
    }

    private static final String pcGetoldAccountId(PropagationTask obj) {
        if (obj.pcStateManager == null) {
            return obj.oldAccountId;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return obj.oldAccountId;
    }

    private static final void pcSetoldAccountId(PropagationTask obj, String val) {
        if (obj.pcStateManager == null) {
            obj.oldAccountId = val;
            return;
        }

        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 1, obj.oldAccountId, val, 0);
    }

    private static final PropagationMode pcGetpropagationMode(PropagationTask obj) {
        if (obj.pcStateManager == null) {
            return obj.propagationMode;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return obj.propagationMode;
    }

    private static final void pcSetpropagationMode(PropagationTask obj, PropagationMode val) {
        if (obj.pcStateManager == null) {
            obj.propagationMode = val;
            return;
        }

        obj.pcStateManager.settingObjectField(obj, pcInheritedFieldCount + 2, obj.propagationMode, val, 0);
    }

    private static final PropagationOperation pcGetpropagationOperation(PropagationTask obj) {
        if (obj.pcStateManager == null) {
            return obj.propagationOperation;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return obj.propagationOperation;
    }

    private static final void pcSetpropagationOperation(PropagationTask obj, PropagationOperation val) {
        if (obj.pcStateManager == null) {
            obj.propagationOperation = val;
            return;
        }

        obj.pcStateManager.settingObjectField(obj, pcInheritedFieldCount + 3, obj.propagationOperation, val, 0);
    }

    private static final ExternalResource pcGetresource(PropagationTask obj) {
        if (obj.pcStateManager == null) {
            return obj.resource;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return obj.resource;
    }

    private static final void pcSetresource(PropagationTask obj, ExternalResource val) {
        if (obj.pcStateManager == null) {
            obj.resource = val;
            return;
        }

        obj.pcStateManager.settingObjectField(obj, pcInheritedFieldCount + 4, obj.resource, val, 0);
    }

    private static final SyncopeUser pcGetsyncopeUser(PropagationTask obj) {
        if (obj.pcStateManager == null) {
            return obj.syncopeUser;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return obj.syncopeUser;
    }

    private static final void pcSetsyncopeUser(PropagationTask obj, SyncopeUser val) {
        if (obj.pcStateManager == null) {
            obj.syncopeUser = val;
            return;
        }

        obj.pcStateManager.settingObjectField(obj, pcInheritedFieldCount + 5, obj.syncopeUser, val, 0);
    }

    private static final String pcGetxmlAttributes(PropagationTask obj) {
        if (obj.pcStateManager == null) {
            return obj.xmlAttributes;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return obj.xmlAttributes;
    }

    private static final void pcSetxmlAttributes(PropagationTask obj, String val) {
        if (obj.pcStateManager == null) {
            obj.xmlAttributes = val;
            return;
        }

        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 6, obj.xmlAttributes, val, 0);
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        // Reads pcSerializing() before the default write and, only if it returned true, resets the
        // detached state to null after the fields are written.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
        // Marks the instance as deserialized before its fields are read back.
        pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}
