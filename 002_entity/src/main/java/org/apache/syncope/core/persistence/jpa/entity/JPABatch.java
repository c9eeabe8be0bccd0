/*
 * Persists a batch record keyed by a provided identifier, holding an expiry timestamp and a large
 * text of results in the SyncopeBatch table. The public accessors delegate to private static
 * helpers that touch the field directly when no OpenJPA StateManager is attached, and otherwise
 * report each read or write to it. The state manager moves field values through pcProvideField and
 * pcReplaceField by absolute index, where expiryTime is at the parent's managed field count plus 0
 * and results is at that count plus 1; this order must match the pcFieldNames, pcFieldTypes and
 * pcFieldFlags arrays.
 */
package org.apache.syncope.core.persistence.jpa.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.OffsetDateTime;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.api.entity.Batch;

@Entity
@Table(name = JPABatch.TABLE)
public class JPABatch extends AbstractProvidedKeyEntity implements Batch, PersistenceCapable {

    private static final long serialVersionUID = 468423182798249255L;

    public static final String TABLE = "SyncopeBatch";

    /**
     * Mapped without a column annotation, so it takes the default column mapping and carries no
     * null constraint here.
     */
    private OffsetDateTime expiryTime;

    /**
     * Results are kept as one large text value, not parsed by this class.
     */
    @Lob
    private String results;

    @Override
    public OffsetDateTime getExpiryTime() {
        return pcGetexpiryTime(this);
    }

    @Override
    public void setExpiryTime(final OffsetDateTime expiryTime) {
        pcSetexpiryTime(this, expiryTime);
    }

    @Override
    public String getResults() {
        return pcGetresults(this);
    }

    @Override
    public void setResults(final String results) {
        pcSetresults(this, results);
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 255933283;
    }

    @Override
    protected void pcClearFields() {
        // Parent fields are cleared first, then both local fields are set to null.
        super.pcClearFields();
        this.expiryTime = null;
        this.results = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager pcSM, Object oid, boolean clear) {
        JPABatch result = new JPABatch();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = pcSM;
        // Identity comes from the object id passed in, after the state manager is set; the other
        // overload leaves the key fields untouched.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager pcSM, boolean clear) {
        JPABatch result = new JPABatch();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = pcSM;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Two local fields are added to the parent's count; for example, a parent with k fields
        // gives k+2.
        return 2 + AbstractProvidedKeyEntity.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int index) {
        // A negative offset sends the index to the parent. Otherwise offset 0 is expiryTime,
        // fetched as an object and cast, and offset 1 is results.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (i) {
            case 0:
                this.expiryTime = (OffsetDateTime) this.pcStateManager.replaceObjectField(this, index);
                return;

            case 1:
                this.results = this.pcStateManager.replaceStringField(this, index);
                return;

            default:
                // Any offset above 1 is rejected.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    @Override
    public void pcProvideField(int index) {
        // Mirror of pcReplaceField: the field value is provided to the state manager using the
        // same offsets.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (i) {
            case 0:
                this.pcStateManager.providedObjectField(this, index, this.expiryTime);
                return;

            case 1:
                this.pcStateManager.providedStringField(this, index, this.results);
                return;

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    protected void pcCopyField(JPABatch obj, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(obj, index);
            return;
        }
        switch (i) {
            case 0:
                this.expiryTime = obj.expiryTime;
                return;

            case 1:
                this.results = obj.results;
                return;

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object obj, int[] fieldIndices) {
        JPABatch other = (JPABatch) obj;

        // Copying needs both instances attached to one and the same non-null state manager.
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }

        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }

        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(other, fieldIndices[i]);
        }
    }

    @Override
    public Class pcGetIDOwningClass() {
        return JPABatch.class;
    }

    private static final OffsetDateTime pcGetexpiryTime(JPABatch obj) {
        // Unmanaged instances read the field directly; managed ones notify the state manager of
        // the access first.
        if (obj.pcStateManager == null) {
            return obj.expiryTime;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return obj.expiryTime;
    }

    private static final void pcSetexpiryTime(JPABatch obj, OffsetDateTime val) {
        if (obj.pcStateManager == null) {
            obj.expiryTime = val;
            return;
        }

        // expiryTime changes go through the object-typed setting call, results through the string
        // one.
        obj.pcStateManager.settingObjectField(obj, pcInheritedFieldCount + 0, obj.expiryTime, val, 0);
    }

    private static final String pcGetresults(JPABatch obj) {
        if (obj.pcStateManager == null) {
            return obj.results;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return obj.results;
    }

    private static final void pcSetresults(JPABatch obj, String val) {
        if (obj.pcStateManager == null) {
            obj.results = val;
            return;
        }

        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 1, obj.results, val, 0);
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // The serializing flag is captured before defaultWriteObject and the detached state is
        // cleared only afterwards, so the written stream keeps it.
        boolean isPCSerializing = pcSerializing();
        out.defaultWriteObject();
        if (isPCSerializing) {
            this.pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // The DESERIALIZED marker is set before the fields are restored.
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }

    /**
     * Local indices start after the parent's managed fields; the parent's count is read when the
     * class is initialized.
     */
    private static int pcInheritedFieldCount = AbstractProvidedKeyEntity.pcGetManagedFieldCount();

    private static String[] pcFieldNames = new String[]{
            "expiryTime", "results"
    };

    private static Class[] pcFieldTypes = new Class[]{
            OffsetDateTime.class,
            String.class
    };

    private static byte[] pcFieldFlags = new byte[]{26, 26};

    private static Class pcPCSuperclass = AbstractProvidedKeyEntity.class;

    static {
        // Registered last so that the field names, types, flags and superclass above are already
        // set; a prototype instance goes with them.
        PCRegistry.register(
                JPABatch.class,
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "JPABatch", new JPABatch());
    }
}
