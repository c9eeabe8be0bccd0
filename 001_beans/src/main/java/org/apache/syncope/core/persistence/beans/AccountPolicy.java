/*
 * Defines the account policy entity, a Policy whose only own behaviour is picking the per-account
 * or the global account policy type when it is built. It declares no persistent fields of its own,
 * so every OpenJPA PersistenceCapable method below hands each field index it accepts to Policy and
 * rejects the rest. Class initialization registers the type with PCRegistry using empty field
 * tables and a sample instance, and the serialization hooks keep the detached state consistent
 * across Java serialization.
 */
package org.apache.syncope.core.persistence.beans;

import javax.persistence.Entity;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.syncope.types.PolicyType;

@Entity
public class AccountPolicy extends Policy implements org.apache.openjpa.enhance.PersistenceCapable {

    private static final long serialVersionUID = -2767606675667839060L;

    /**
     * Yields a non-global policy of type ACCOUNT; both pcNewInstance methods build their instances
     * through this constructor.
     */
    public AccountPolicy() {
        this(false);
    }

    public AccountPolicy(final boolean isGlobal) {
        super();

        // Sets the type inherited from Policy only after super() has run: true gives
        // GLOBAL_ACCOUNT, false gives ACCOUNT.
        this.type = isGlobal
                ? PolicyType.GLOBAL_ACCOUNT
                : PolicyType.ACCOUNT;
    }
    /**
     * Number of managed fields owned by Policy and its ancestors, computed once at class
     * initialization; since this class adds none, it is also the first index every pc method here
     * rejects.
     */
    private static int pcInheritedFieldCount = Policy.pcGetManagedFieldCount();

    private static String[] pcFieldNames = new String[0];

    private static Class[] pcFieldTypes = new Class[0];

    private static byte[] pcFieldFlags = new byte[0];

    /**
     * Static initializers run in textual order, so this caches Policy's Class in policyClass
     * before its declaration below is reached; that declaration has no initializer and therefore
     * keeps the cached value.
     */
    private static java.lang.Class pcPCSuperclass = AccountPolicy.policyClass != null ? AccountPolicy.policyClass : (AccountPolicy.policyClass = classForName("org.apache.syncope.core.persistence.beans.Policy"));

    static java.lang.Class policyClass;

    static java.lang.Class accountPolicyClass;

    static {
        // Runs after all the static fields above are set, so the name, type and flag arrays and
        // the superclass are ready; the constructor call builds an ACCOUNT-type instance during
        // class initialization.
        PCRegistry.register(accountPolicyClass != null ? accountPolicyClass : (accountPolicyClass = classForName("org.apache.syncope.core.persistence.beans.AccountPolicy")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AccountPolicy", new AccountPolicy());
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1300381;
    }

    /**
     * Turns a missing class into an unchecked error so static initializers, which cannot throw
     * checked exceptions, can call it.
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
    }

    @Override
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager sm, java.lang.Object oid, boolean clear) {
        // Clearing, if requested, runs before the state manager is attached, and the key fields
        // are copied from oid last.
        org.apache.syncope.core.persistence.beans.AccountPolicy result = new org.apache.syncope.core.persistence.beans.AccountPolicy();
        if (clear) {
            result.pcClearFields();
        }

        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager sm, boolean clear) {
        org.apache.syncope.core.persistence.beans.AccountPolicy result = new org.apache.syncope.core.persistence.beans.AccountPolicy();
        if (clear) {
            result.pcClearFields();
        }

        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 0 + Policy.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int index) {
        // Example: if Policy manages 4 fields, index 3 goes to Policy and index 4 throws, since
        // there are no local fields.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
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

        throw new java.lang.IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    protected void pcCopyField(org.apache.syncope.core.persistence.beans.AccountPolicy obj, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(obj, index);
            return;
        }

        throw new java.lang.IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(java.lang.Object obj, int[] indices) {
        AccountPolicy other = (AccountPolicy) obj;
        // Both instances must share one state manager; when both have none this check passes and
        // the next one throws IllegalStateException instead.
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
