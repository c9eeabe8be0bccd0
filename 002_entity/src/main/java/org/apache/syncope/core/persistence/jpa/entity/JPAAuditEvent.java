/*
 * Persists one audit record: the operation event, the actor, a timestamp, a before value,
 * serialized inputs, output and a throwable text, in the AuditEvent table. Every public getter and
 * setter goes through a private static pcGet/pcSet helper, which reads or writes the field
 * directly while no state manager is attached and otherwise reports the access or change to the
 * attached OpenJPA StateManager. The state manager reads and writes fields by absolute index
 * through pcProvideField and pcReplaceField, where each index is the superclass's managed field
 * count plus a fixed local offset. That offset order (before, inputs, opEvent, output, throwable,
 * when, who) must match the pcFieldNames, pcFieldTypes and pcFieldFlags arrays and every switch
 * below.
 */
package org.apache.syncope.core.persistence.jpa.entity;

import com.fasterxml.jackson.core.type.TypeReference;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.core.persistence.api.entity.AuditEvent;
import org.apache.syncope.core.provisioning.api.serialization.POJOHelper;

@Entity
@Table(name = JPAAuditEvent.TABLE)
public class JPAAuditEvent extends AbstractGeneratedKeyEntity implements AuditEvent, PersistenceCapable {

    private static final long serialVersionUID = 5020672457509647068L;

    public static final String TABLE = "AuditEvent";

    /**
     * Jackson type token that getInputs hands to POJOHelper, so the stored text is read back as a
     * List of String rather than an untyped structure.
     */
    protected static final TypeReference<List<String>> TYPEREF = new TypeReference<>() {
    };

    /**
     * Bean validation rejects a null opEvent; who carries the same constraint.
     */
    @NotNull
    private String opEvent;

    @NotNull
    private String who;

    /**
     * The when field is stored in the event_date column and may not be null at the database level.
     */
    @Column(name = "event_date", nullable = false)
    private OffsetDateTime when;

    /**
     * The before field is stored in the before_value column, as a large object like the other text
     * fields.
     */
    @Lob
    @Column(name = "before_value")
    private String before;

    /**
     * Holds the serialized text form of the inputs list, not the list itself; setInputs and
     * getInputs convert in each direction.
     */
    @Lob
    private String inputs;

    @Lob
    private String output;

    @Lob
    private String throwable;

    @Override
    public String getOpEvent() {
        return pcGetopEvent(this);
    }

    @Override
    public void setOpEvent(final String opEvent) {
        pcSetopEvent(this, opEvent);
    }

    @Override
    public String getWho() {
        return pcGetwho(this);
    }

    @Override
    public void setWho(final String who) {
        pcSetwho(this, who);
    }

    @Override
    public OffsetDateTime getWhen() {
        return pcGetwhen(this);
    }

    @Override
    public void setWhen(final OffsetDateTime when) {
        pcSetwhen(this, when);
    }

    @Override
    public String getBefore() {
        return pcGetbefore(this);
    }

    @Override
    public void setBefore(final String before) {
        pcSetbefore(this, before);
    }

    @Override
    public void setInputs(final List<String> inputs) {
        // A null list is stored as a null column rather than as a serialized empty list.
        pcSetinputs(this, Optional.ofNullable(inputs).map(POJOHelper::serialize).orElse(null));
    }

    @Override
    public List<String> getInputs() {
        // A null column comes back as an immutable empty list, so setInputs(null) followed by
        // getInputs() yields [] and never null; callers cannot add to that empty list.
        return Optional.ofNullable(pcGetinputs(this)).
                map(i -> POJOHelper.<List<String>>deserialize(i, TYPEREF)).orElseGet(List::of);
    }

    @Override
    public String getOutput() {
        return pcGetoutput(this);
    }

    @Override
    public void setOutput(final String output) {
        pcSetoutput(this, output);
    }

    @Override
    public String getThrowable() {
        return pcGetthrowable(this);
    }

    @Override
    public void setThrowable(final String throwable) {
        pcSetthrowable(this, throwable);
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        // Reports the fixed contract number that the OpenJPA runtime checks for this
        // persistence-capable class.
        return 255933283;
    }

    @Override
    protected void pcClearFields() {
        // The superclass clears its own managed fields first; each field of this class is then
        // reset to null.
        super.pcClearFields();
        this.before = null;
        this.inputs = null;
        this.opEvent = null;
        this.output = null;
        this.throwable = null;
        this.when = null;
        this.who = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager pcSM, Object oid, boolean clear) {
        JPAAuditEvent result = new JPAAuditEvent();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = pcSM;
        // The key fields are filled from the object id after the state manager is attached, so the
        // new instance already carries the identity it was created for.
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager pcSM, boolean clear) {
        JPAAuditEvent result = new JPAAuditEvent();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = pcSM;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Seven local fields are stacked on top of the parent's count; a subclass would use this
        // total as its own inherited offset.
        return 7 + AbstractGeneratedKeyEntity.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int index) {
        // Converts the absolute index to a local offset; a negative result means the field belongs
        // to the superclass. For example, if the superclass manages k fields, index k+5 gives i =
        // 5 and assigns when.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (i) {
            case 0:
                this.before = this.pcStateManager.replaceStringField(this, index);
                return;

            case 1:
                this.inputs = this.pcStateManager.replaceStringField(this, index);
                return;

            case 2:
                this.opEvent = this.pcStateManager.replaceStringField(this, index);
                return;

            case 3:
                this.output = this.pcStateManager.replaceStringField(this, index);
                return;

            case 4:
                this.throwable = this.pcStateManager.replaceStringField(this, index);
                return;

            case 5:
                // The timestamp is the only object-typed field here, so it is fetched with
                // replaceObjectField and cast back to OffsetDateTime.
                this.when = (OffsetDateTime) this.pcStateManager.replaceObjectField(this, index);
                return;

            case 6:
                this.who = this.pcStateManager.replaceStringField(this, index);
                return;

            default:
                // An index beyond the seven local fields is rejected rather than ignored.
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
        // Same offset rule as pcReplaceField, but in the other direction: the current field value
        // is handed to the state manager instead of being taken from it.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (i) {
            case 0:
                this.pcStateManager.providedStringField(this, index, this.before);
                return;

            case 1:
                this.pcStateManager.providedStringField(this, index, this.inputs);
                return;

            case 2:
                this.pcStateManager.providedStringField(this, index, this.opEvent);
                return;

            case 3:
                this.pcStateManager.providedStringField(this, index, this.output);
                return;

            case 4:
                this.pcStateManager.providedStringField(this, index, this.throwable);
                return;

            case 5:
                this.pcStateManager.providedObjectField(this, index, this.when);
                return;

            case 6:
                this.pcStateManager.providedStringField(this, index, this.who);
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

    /**
     * Copies one field from another instance of this class by absolute index, using the same
     * offset order as the other switches.
     */
    protected void pcCopyField(JPAAuditEvent obj, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(obj, index);
            return;
        }
        switch (i) {
            case 0:
                this.before = obj.before;
                return;

            case 1:
                this.inputs = obj.inputs;
                return;

            case 2:
                this.opEvent = obj.opEvent;
                return;

            case 3:
                this.output = obj.output;
                return;

            case 4:
                this.throwable = obj.throwable;
                return;

            case 5:
                this.when = obj.when;
                return;

            case 6:
                this.who = obj.who;
                return;

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object obj, int[] fieldIndices) {
        JPAAuditEvent other = (JPAAuditEvent) obj;

        // Both instances must share one state manager, and that state manager must be present;
        // otherwise no field is copied.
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
        return JPAAuditEvent.class;
    }

    /**
     * With no state manager, as for a new instance, the field is read directly; once one is
     * attached, it is told of the read before the value is returned.
     */
    private static final String pcGetbefore(JPAAuditEvent obj) {
        if (obj.pcStateManager == null) {
            return obj.before;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return obj.before;
    }

    private static final void pcSetbefore(JPAAuditEvent obj, String val) {
        if (obj.pcStateManager == null) {
            obj.before = val;
            return;
        }

        // The old and new values both go to the state manager instead of being written directly,
        // so it can see the change.
        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 0, obj.before, val, 0);
    }

    private static final String pcGetinputs(JPAAuditEvent obj) {
        if (obj.pcStateManager == null) {
            return obj.inputs;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return obj.inputs;
    }

    private static final void pcSetinputs(JPAAuditEvent obj, String val) {
        if (obj.pcStateManager == null) {
            obj.inputs = val;
            return;
        }

        // Receives text already serialized by setInputs, never the list itself.
        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 1, obj.inputs, val, 0);
    }

    private static final String pcGetopEvent(JPAAuditEvent obj) {
        if (obj.pcStateManager == null) {
            return obj.opEvent;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return obj.opEvent;
    }

    private static final void pcSetopEvent(JPAAuditEvent obj, String val) {
        if (obj.pcStateManager == null) {
            obj.opEvent = val;
            return;
        }

        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 2, obj.opEvent, val, 0);
    }

    private static final String pcGetoutput(JPAAuditEvent obj) {
        if (obj.pcStateManager == null) {
            return obj.output;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return obj.output;
    }

    private static final void pcSetoutput(JPAAuditEvent obj, String val) {
        if (obj.pcStateManager == null) {
            obj.output = val;
            return;
        }

        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 3, obj.output, val, 0);
    }

    private static final String pcGetthrowable(JPAAuditEvent obj) {
        if (obj.pcStateManager == null) {
            return obj.throwable;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return obj.throwable;
    }

    private static final void pcSetthrowable(JPAAuditEvent obj, String val) {
        if (obj.pcStateManager == null) {
            obj.throwable = val;
            return;
        }

        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 4, obj.throwable, val, 0);
    }

    private static final OffsetDateTime pcGetwhen(JPAAuditEvent obj) {
        if (obj.pcStateManager == null) {
            return obj.when;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return obj.when;
    }

    private static final void pcSetwhen(JPAAuditEvent obj, OffsetDateTime val) {
        if (obj.pcStateManager == null) {
            obj.when = val;
            return;
        }

        // Uses the object-typed setting call because OffsetDateTime is not a String.
        obj.pcStateManager.settingObjectField(obj, pcInheritedFieldCount + 5, obj.when, val, 0);
    }

    private static final String pcGetwho(JPAAuditEvent obj) {
        if (obj.pcStateManager == null) {
            return obj.who;
        }

        obj.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return obj.who;
    }

    private static final void pcSetwho(JPAAuditEvent obj, String val) {
        if (obj.pcStateManager == null) {
            obj.who = val;
            return;
        }

        obj.pcStateManager.settingStringField(obj, pcInheritedFieldCount + 6, obj.who, val, 0);
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // Whether this is persistence-aware serialization is checked before the fields are
        // written; the detached state is cleared only afterwards, so the stream still holds the
        // value in place during the write.
        boolean isPCSerializing = pcSerializing();
        out.defaultWriteObject();
        if (isPCSerializing) {
            this.pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // The instance is marked DESERIALIZED before its fields are read back, so it is flagged
        // that way from the start.
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }

    /**
     * Offset added to every local field index; it is computed from the superclass when the class
     * is initialized.
     */
    private static int pcInheritedFieldCount = AbstractGeneratedKeyEntity.pcGetManagedFieldCount();

    /**
     * Names listed in local index order; position n must describe the field that the switches
     * handle at offset n.
     */
    private static String[] pcFieldNames = new String[]{
            "before", "inputs", "opEvent", "output", "throwable", "when", "who"
    };

    private static Class[] pcFieldTypes = new Class[]{
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            OffsetDateTime.class,
            String.class
    };

    private static byte[] pcFieldFlags = new byte[]{26, 26, 26, 26, 26, 26, 26};

    private static Class pcPCSuperclass = AbstractGeneratedKeyEntity.class;

    static {
        // Registration runs after the metadata arrays above have been set, because static
        // initializers run in textual order. A prototype instance is passed along with the
        // metadata.
        PCRegistry.register(
                JPAAuditEvent.class,
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "JPAAuditEvent", new JPAAuditEvent());
    }
}
