/*
 * Maps a CAS service-provider client application to its own table, adding a unique, required
 * service identifier to the fields inherited from AbstractClientApp. Reads and writes of serviceId
 * go through static helpers that consult the attached OpenJPA StateManager, so loading and change
 * tracking happen when one is present and plain field access happens when it is not. The other
 * methods let the state manager create instances and push, pull or copy field values by index,
 * each offset by the superclass's managed field count. A static initializer registers the field
 * metadata with PCRegistry at class load.
 */
package org.apache.syncope.core.persistence.jpa.entity.am;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.api.entity.am.CASSPClientApp;

@Entity
@Table(name = JPACASSPClientApp.TABLE)
public class JPACASSPClientApp extends AbstractClientApp implements CASSPClientApp, PersistenceCapable {

    public static final String TABLE = "CASSPClientApp";

    private static final long serialVersionUID = 6422422526695279794L;

    /**
     * Unique and not null at the column level, so two apps cannot share a service id and an insert
     * without one fails in the database.
     */
    @Column(unique = true, nullable = false)
    private String serviceId;

    @Override
    public String getServiceId() {
        // Goes through the helper rather than the field, so a managed instance can load the value
        // first.
        return pcGetserviceId(this);
    }

    @Override
    public void setServiceId(final String serviceId) {
        pcSetserviceId(this, serviceId);
    }

    // OpenJPA enhancement: field metadata and state manager callbacks
    private static int pcInheritedFieldCount = AbstractClientApp.pcGetManagedFieldCount();
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static java.lang.Class pcPCSuperclass;

    public int pcGetEnhancementContractVersion() {
        return 255933283;
    }

    protected void pcClearFields() {
        super.pcClearFields();
        this.serviceId = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        JPACASSPClientApp result = new JPACASSPClientApp();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        JPACASSPClientApp result = new JPACASSPClientApp();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        // Also seeds the key fields from the object id, so the new instance is identified before
        // anything else is loaded.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 1 + AbstractClientApp.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int fieldIndex) {
        // Example: if the superclass manages 5 fields, index 5 gives i = 0 and selects serviceId,
        // index 3 gives a negative i and goes to the superclass, and index 6 throws.
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) { super.pcReplaceField(fieldIndex);return;
        }
        switch (i) {
        case 0:  this.serviceId = this.pcStateManager.replaceStringField(this, fieldIndex);return;
        }

        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields) {
        int i = 0;

        for (i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    public void pcProvideField(int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) { super.pcProvideField(fieldIndex);return;
        }
        switch (i) {
        case 0:  this.pcStateManager.providedStringField(this, fieldIndex, this.serviceId);return;
        }

        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    protected void pcCopyField(JPACASSPClientApp from, int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) { super.pcCopyField(from, fieldIndex);return;
        }
        switch (i) {
        case 0:  this.serviceId = from.serviceId;return;
        }

        throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object fromObject, int[] fields) {
        JPACASSPClientApp sm = (JPACASSPClientApp)fromObject;
        // Copying is only allowed between instances bound to the same, non-null state manager;
        // otherwise it throws before any field is touched.
        if (sm.pcStateManager != this.pcStateManager) throw new IllegalArgumentException();
        if (this.pcStateManager == null) { throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(sm, fields[i]);
        }
    }

    public Class pcGetIDOwningClass() {
        return JPACASSPClientApp.class;
    }

    private static final String pcGetserviceId(JPACASSPClientApp that) {
        // Without a state manager the instance is new or detached, so the field is returned as is.
        if (that.pcStateManager == null) return that.serviceId;

        // Notifies the manager first so it can fetch the field if it has not been loaded yet.
        that.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return that.serviceId;
    }

    private static final void pcSetserviceId(JPACASSPClientApp that, String val) {
        if (that.pcStateManager == null) { that.serviceId = val;return;
        }
        // Hands over the old and new values and leaves the assignment to the manager, which can
        // then record the change.
        that.pcStateManager.settingStringField(that, pcInheritedFieldCount + 0, that.serviceId, val, 0);
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // Read before writing, because the detached state is cleared only after the fields are
        // written.
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Set before the fields are read, so the restored copy is treated as deserialized rather
        // than managed.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }

    static {
        // The three arrays are parallel: position 0 in each describes serviceId.
        pcFieldNames = new String[] { "serviceId" };
        pcFieldTypes = new Class[] { java.lang.String.class };
        pcFieldFlags = new byte[] { 26 };

        pcPCSuperclass = AbstractClientApp.class;
        PCRegistry.register(JPACASSPClientApp.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "JPACASSPClientApp", new JPACASSPClientApp());
    }
}
