/*
 * Holds the connection pool settings of a connector as a JPA embeddable: five nullable numeric
 * limits with no identity of their own. Each getter and setter goes through a static pcGet or
 * pcSet helper. That helper reads or writes the field directly when no state manager is attached,
 * and otherwise reports the access or change to the manager. OpenJPA addresses the fields by index
 * in the alphabetical order of pcFieldNames, which differs from declaration order, so the index
 * switches, the type array and the helpers must all agree. equals, hashCode and toString work by
 * reflection over the raw fields.
 */
package org.apache.syncope.core.persistence.jpa.entity;

import java.io.IOException;
import java.io.Serializable;

import javax.persistence.Embeddable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.syncope.core.persistence.api.entity.ConnPoolConf;

@Embeddable
public class JPAConnPoolConf implements ConnPoolConf, Serializable, PersistenceCapable {

    private static final long serialVersionUID = -34259572059178970L;

    /**
     * All five limits are boxed, so null means unset; this class enforces no default or range on
     * any of them.
     */
    private Integer maxObjects;

    private Integer minIdle;

    private Integer maxIdle;

    private Long maxWait;

    private Long minEvictableIdleTimeMillis;

    @Override
    public Integer getMaxObjects() {
        // Reads through pcGetmaxObjects, which uses managed index 1 rather than the declaration
        // position.
        return pcGetmaxObjects(this);
    }

    @Override
    public void setMaxObjects(final Integer maxObjects) {
        pcSetmaxObjects(this, maxObjects);
    }

    @Override
    public Integer getMinIdle() {
        return pcGetminIdle(this);
    }

    @Override
    public void setMinIdle(final Integer minIdle) {
        pcSetminIdle(this, minIdle);
    }

    @Override
    public Integer getMaxIdle() {
        return pcGetmaxIdle(this);
    }

    @Override
    public void setMaxIdle(final Integer maxIdle) {
        pcSetmaxIdle(this, maxIdle);
    }

    @Override
    public Long getMaxWait() {
        return pcGetmaxWait(this);
    }

    @Override
    public void setMaxWait(final Long maxWait) {
        pcSetmaxWait(this, maxWait);
    }

    @Override
    public Long getMinEvictableIdleTimeMillis() {
        return pcGetminEvictableIdleTimeMillis(this);
    }

    @Override
    public void setMinEvictableIdleTimeMillis(final Long minEvictableIdleTimeMillis) {
        pcSetminEvictableIdleTimeMillis(this, minEvictableIdleTimeMillis);
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares every non-static, non-transient field reflectively, so pcStateManager and
        // pcDetachedState are ignored and two copies holding the same five values are equal.
        // Fields are read directly, not through the pcGet helpers.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // Reflective hash over the same fields equals uses, which keeps the two consistent.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        // Reflective string of the raw field values, built without notifying any state manager.
        return ToStringBuilder.reflectionToString(this);
    }

    // -----------------------------
    // OpenJPA enhancement start
    // -----------------------------
    public int pcGetEnhancementContractVersion() {
        return 1674154;
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Package-private no-arg constructor, used by pcNewInstance and for the prototype passed to
     * PCRegistry.
     */
    JPAConnPoolConf() {
    }

    /**
     * Nulls all five values; with boxed fields, null is the cleared state.
     */
    protected void pcClearFields() {
        maxIdle = null;
        maxObjects = null;
        maxWait = null;
        minEvictableIdleTimeMillis = null;
        minIdle = null;
    }

    /**
     * Creates a fresh instance bound to the state manager. The object id goes to
     * pcCopyKeyFieldsFromObjectId, which is empty here, so it has no effect.
     */
    public org.apache.openjpa.enhance.PersistenceCapable
            pcNewInstance(org.apache.openjpa.enhance.StateManager stateManager, Object obj, boolean clear) {
        JPAConnPoolConf result = new JPAConnPoolConf();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = stateManager;
        result.pcCopyKeyFieldsFromObjectId(obj);
        return result;
    }

    public org.apache.openjpa.enhance.PersistenceCapable
            pcNewInstance(org.apache.openjpa.enhance.StateManager stateManager, boolean clear) {
        JPAConnPoolConf result = new JPAConnPoolConf();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = stateManager;
        return result;
    }

    /**
     * Class caches filled on first use by the ternaries in the static block; integerClass and
     * longClass are each loaded once and reused across several slots.
     */
    static Class integerClass = null;
    static Class longClass = null;
    static Class jpaConnPoolConfClass = null;
    /**
     * Transient, so it is neither written by Java serialization nor compared by the reflective
     * equals and hashCode; null means the object is unmanaged.
     */
    transient protected org.apache.openjpa.enhance.StateManager pcStateManager;
    
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    private static int pcInheritedFieldCount;

    static {
        // No persistent superclass, so local and absolute field indices coincide.
        pcInheritedFieldCount = 0;
        // The alphabetical order fixes the indices: 0 maxIdle, 1 maxObjects, 2 maxWait, 3
        // minEvictableIdleTimeMillis, 4 minIdle. To match, pcFieldTypes must list Integer,
        // Integer, Long, Long, Integer.
        pcFieldNames = new java.lang.String[]
        {
            "maxIdle", "maxObjects", "maxWait", "minEvictableIdleTimeMillis", "minIdle"
        };
        pcFieldTypes = new java.lang.Class[]
        {
            (integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer"))), (integerClass != null ? integerClass :
            (integerClass = loadClass("java.lang.Integer"))), (longClass != null ? longClass : (longClass = loadClass("java.lang.Long"))), (longClass != null ? longClass :
            (longClass = loadClass("java.lang.Long"))), (integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")))
        };
        pcFieldFlags = new byte[]
        {
            26, 26, 26, 26, 26
        };
        pcPCSuperclass = null;
        // Registered with a null alias and a null superclass, together with a prototype instance.
        org.apache.openjpa.enhance.PCRegistry.register((jpaConnPoolConfClass != null ? jpaConnPoolConfClass
                : (jpaConnPoolConfClass = loadClass("org.apache.syncope.core.persistence.jpa.entity.JPAConnPoolConf"))),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,null, new JPAConnPoolConf());
    }

    /**
     * Fixed count matching the five registered names.
     */
    protected static int pcGetManagedFieldCount() {
        return 5;
    }

    /**
     * Nothing is inherited, so a negative index has nowhere to delegate and throws, as does any
     * index above 4.
     */
    public void pcReplaceField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (j) {
                case 0:
                    // Index 0 is maxIdle, following pcFieldNames rather than field declaration
                    // order.
                    maxIdle = (Integer) pcStateManager.replaceObjectField(this, i);
                    return;
                case 1:
                    maxObjects = (Integer) pcStateManager.replaceObjectField(this, i);
                    return;
                case 2:
                    maxWait = (Long) pcStateManager.replaceObjectField(this, i);
                    return;
                case 3:
                    minEvictableIdleTimeMillis = (Long) pcStateManager.replaceObjectField(this, i);
                    return;
                case 4:
                    minIdle = (Integer) pcStateManager.replaceObjectField(this, i);
                    return;
            }
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    /**
     * Pushes the current value of the indexed field to the state manager, using the same index
     * mapping as pcReplaceField.
     */
    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (j) {
                case 0:
                    pcStateManager.providedObjectField(this, i, maxIdle);
                    return;
                case 1:
                    pcStateManager.providedObjectField(this, i, maxObjects);
                    return;
                case 2:
                    pcStateManager.providedObjectField(this, i, maxWait);
                    return;
                case 3:
                    pcStateManager.providedObjectField(this, i, minEvictableIdleTimeMillis);
                    return;
                case 4:
                    pcStateManager.providedObjectField(this, i, minIdle);
                    return;
            }
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies one raw field from another instance without going through any state manager.
     */
    protected void pcCopyField(JPAConnPoolConf other, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (j) {
                case 0:
                    maxIdle = other.maxIdle;
                    return;
                case 1:
                    maxObjects = other.maxObjects;
                    return;
                case 2:
                    maxWait = other.maxWait;
                    return;
                case 3:
                    minEvictableIdleTimeMillis = other.minEvictableIdleTimeMillis;
                    return;
                case 4:
                    minIdle = other.minIdle;
                    return;
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Requires a shared, non-null state manager. Different managers throw
     * IllegalArgumentException; two unmanaged instances pass the equality check but then fail with
     * IllegalStateException.
     */
    public void pcCopyFields(Object obj, int[] fieldIndices) {
        JPAConnPoolConf other = (JPAConnPoolConf) obj;
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(other, fieldIndices[i]);
        }
    }

    /**
     * The state queries below share one pattern: an unmanaged instance answers null or false, and
     * a managed one delegates to its state manager.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getGenericContext();
        }
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.fetchObjectId();
        }
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isDeleted();
        }
    }

    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        } else {
            // A dirty check is run against the state manager before its dirty flag is read.
            org.apache.openjpa.enhance.RedefinitionHelper.dirtyCheck(pcStateManager);
            return pcStateManager.isDirty();
        }
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isNew();
        }
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isPersistent();
        }
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.serializing();
        }
    }

    /**
     * Without a state manager, marking a field dirty is silently ignored.
     */
    public void pcDirty(String s) {
        if (pcStateManager == null) {
            return;
        } else {
            pcStateManager.dirty(s);
            return;
        }
    }

    public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getVersion();
        }
    }

    /**
     * An existing manager produces its own replacement through replaceStateManager; only an
     * unmanaged instance takes the new manager directly.
     */
    public void pcReplaceStateManager(org.apache.openjpa.enhance.StateManager sm) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    /**
     * There are no key fields, so these object-id hooks do nothing and the two factories below
     * return null.
     */
    public void pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier fieldSupplier, Object obj) {
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
    }

    public void pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer fieldConsumer, Object obj) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object obj) {
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    public Object pcNewObjectIdInstance(Object obj) {
        return null;
    }

    /**
     * Index 0 pairs with maxIdle; each helper below passes the same index as the matching switch
     * case, so the state manager tracks the right field.
     */
    private static final Integer pcGetmaxIdle(JPAConnPoolConf inst) {
        if (inst.pcStateManager == null) {
            return inst.maxIdle;
        } else {
            inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return inst.maxIdle;
        }
    }

    /**
     * With a state manager, the field is not assigned here; the old and new values are handed to
     * settingObjectField instead.
     */
    private static final void pcSetmaxIdle(JPAConnPoolConf inst, Integer val) {
        if (inst.pcStateManager == null) {
            inst.maxIdle = val;
        } else {
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.maxIdle, val, 0);
        }
    }

    private static final Integer pcGetmaxObjects(JPAConnPoolConf inst) {
        if (inst.pcStateManager == null) {
            return inst.maxObjects;
        } else {
            inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
            return inst.maxObjects;
        }
    }

    private static final void pcSetmaxObjects(JPAConnPoolConf inst, Integer val) {
        if (inst.pcStateManager == null) {
            inst.maxObjects = val;
        } else {
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 1, inst.maxObjects, val, 0);
        }
    }

    private static final Long pcGetmaxWait(JPAConnPoolConf inst) {
        if (inst.pcStateManager == null) {
            return inst.maxWait;
        } else {
            inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
            return inst.maxWait;
        }
    }

    private static final void pcSetmaxWait(JPAConnPoolConf inst, Long val) {
        if (inst.pcStateManager == null) {
            inst.maxWait = val;
        } else {
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 2, inst.maxWait, val, 0);
        }
    }

    private static final Long pcGetminEvictableIdleTimeMillis(JPAConnPoolConf inst) {
        if (inst.pcStateManager == null) {
            return inst.minEvictableIdleTimeMillis;
        } else {
            inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
            return inst.minEvictableIdleTimeMillis;
        }
    }

    private static final void pcSetminEvictableIdleTimeMillis(JPAConnPoolConf inst, Long val) {
        if (inst.pcStateManager == null) {
            inst.minEvictableIdleTimeMillis = val;
        } else {
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 3, inst.minEvictableIdleTimeMillis, val, 0);
        }
    }

    private static final Integer pcGetminIdle(JPAConnPoolConf inst) {
        if (inst.pcStateManager == null) {
            return inst.minIdle;
        } else {
            inst.pcStateManager.accessingField(pcInheritedFieldCount + 4);
            return inst.minIdle;
        }
    }

    private static final void pcSetminIdle(JPAConnPoolConf inst, Integer val) {
        if (inst.pcStateManager == null) {
            inst.minIdle = val;
        } else {
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 4, inst.minIdle, val, 0);
        }
    } 

    /**
     * An attached state manager gives a definite TRUE or FALSE. When unmanaged, a detached state
     * other than null or DESERIALIZED means detached. Because pcisDetachedStateDefinitive returns
     * false, every other case returns null (unknown), including a freshly deserialized copy.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }

        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        if (pcGetDetachedState() == null) {
            return Boolean.FALSE;
        } else {
            return null;
        }
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    /**
     * Transient, so default serialization never writes it; readObject sets it explicitly instead.
     */
    transient private Object pcDetachedState;

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object detachedState) {
        pcDetachedState = detachedState;
    }
    
    private void writeObject(final java.io.ObjectOutputStream out)
            throws IOException {
        // The serializing flag is read before writing; if it was set, the detached state is reset
        // to null once the fields have been written.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Marking the copy DESERIALIZED before its fields are read makes pcIsDetached return null,
        // not TRUE, for it while it stays unmanaged.
        pcSetDetachedState(org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
    
}
