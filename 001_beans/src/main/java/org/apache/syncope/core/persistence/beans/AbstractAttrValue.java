/*
 * Holds one attribute value in one of six typed slots (string, date, boolean-as-integer, long,
 * double, binary) and converts between those slots and text. parseValue picks a slot from the
 * owning schema's type and fills it; getValue and getValueAsString read it back, with
 * getValueAsString applying the schema's conversion pattern when the attribute and schema are set.
 * Every getter and setter goes through the private static pcGet/pcSet helpers rather than touching
 * fields directly, so that an attached OpenJPA StateManager sees each read and write. The
 * remaining pc methods implement the PersistenceCapable contract by mapping relative indexes 0 to
 * 5 onto the six fields, in the order given by pcFieldNames.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;
import org.apache.syncope.common.types.AttributeSchemaType;
import org.apache.syncope.core.persistence.validation.attrvalue.InvalidAttrValueException;
import org.apache.syncope.core.persistence.validation.attrvalue.ParsingValidationException;
import org.apache.syncope.core.persistence.validation.entity.AttrValueCheck;
import org.apache.syncope.core.util.DataFormat;
import org.apache.syncope.core.util.Encryptor;
import org.springframework.security.crypto.codec.Base64;

/**
 * Class for management of attribute schema values.
 */
@MappedSuperclass
@AttrValueCheck
public abstract class AbstractAttrValue extends AbstractBaseBean implements PersistenceCapable {

    private static final long serialVersionUID = -9141923816611244785L;

    /**
     * String representation of this attribute.
     */
    private String stringValue;

    /**
     * Date representation of this attribute.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dateValue;

    /**
     * Boolean representation of this attribute.
     */
    @Basic
    @Min(0)
    @Max(1)
    private Integer booleanValue;

    /**
     * Long representation of this attribute.
     */
    private Long longValue;

    /**
     * Double representation of this attribute.
     */
    private Double doubleValue;

    /**
     * Binary representation of this attribute.
     */
    @Lob
    private byte[] binaryValue;

    // OpenJPA enhancement metadata; field order here defines the managed field indexes
    private static int pcInheritedFieldCount;

    /**
     * Names are in alphabetical order, and position i is the relative index used by every switch
     * and pc helper below: binaryValue is 0, booleanValue is 1, and so on up to stringValue at 5.
     */
    private static String[] pcFieldNames = {"binaryValue", "booleanValue", "dateValue", "doubleValue", "longValue",
        "stringValue"};

    /**
     * Parallel to pcFieldNames, so the type at position i must match the field named at position
     * i.
     */
    private static Class[] pcFieldTypes = {byte[].class, Integer.class, Date.class, Double.class, Long.class,
        String.class};

    /**
     * One flag per managed field; this array must have the same length as pcFieldNames.
     */
    private static byte[] pcFieldFlags = {26, 26, 26, 26, 26, 26};

    private static Class pcPCSuperclass;

    /**
     * Null while the object is unmanaged; in that case every pc helper reads or writes the Java
     * field directly.
     */
    protected transient StateManager pcStateManager;

    /**
     * Transient, so default serialization never writes it; readObject sets it to the DESERIALIZED
     * marker instead.
     */
    private transient Object pcDetachedState;

    static {
        // Runs once when the class loads, so OpenJPA can look up these field names, types and
        // flags before it manages any instance.
        PCRegistry.register(AbstractAttrValue.class,
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractAttrValue", null);
    }

    public abstract Long getId();

    /**
     * Gets booleanValue.
     *
     * @return booleanValue.
     */
    public Boolean getBooleanValue() {
        // Reads the column once for the null check and once to convert, so a null column gives a
        // null Boolean rather than an exception.
        return pcGetbooleanValue(this) == null ? null : isBooleanAsInteger(pcGetbooleanValue(this));
    }

    /**
     * Sets booleanValue.
     *
     * @param booleanValue
     */
    public void setBooleanValue(final Boolean booleanValue) {
        // The Boolean is stored as an Integer, and the @Min(0)/@Max(1) bounds on the column reject
        // any stored number outside 0 to 1.
        pcSetbooleanValue(this, booleanValue == null ? null : getBooleanAsInteger(booleanValue));
    }

    /**
     * Gets dateValue.
     *
     * @return dateValue.
     */
    public Date getDateValue() {
        // Returns a new Date, so a caller that mutates the result does not change the stored
        // timestamp.
        return pcGetdateValue(this) == null ? null : new Date(pcGetdateValue(this).getTime());
    }

    /**
     * Sets dateValue.
     *
     * @param dateValue
     */
    public void setDateValue(final Date dateValue) {
        // Copies the incoming Date, so later changes to the caller's object do not reach the
        // persisted value.
        pcSetdateValue(this, dateValue == null ? null : new Date(dateValue.getTime()));
    }

    /**
     * Gets doubleValue.
     *
     * @return doubleValue.
     */
    public Double getDoubleValue() {
        return pcGetdoubleValue(this);
    }

    /**
     * Sets doubleValue.
     *
     * @param doubleValue
     */
    public void setDoubleValue(final Double doubleValue) {
        pcSetdoubleValue(this, doubleValue);
    }

    /**
     * Gets longValue.
     *
     * @return longValue.
     */
    public Long getLongValue() {
        return pcGetlongValue(this);
    }

    /**
     * Sets longValue.
     *
     * @param longValue
     */
    public void setLongValue(final Long longValue) {
        pcSetlongValue(this, longValue);
    }

    /**
     * Gets stringValue.
     *
     * @return stringValue.
     */
    public String getStringValue() {
        // The empty-string fallback applies only when all six slots are null; if any other slot
        // holds a value, the stored string, which may be null, is returned. For example, a value
        // holding only longValue 5 returns null here.
        if (pcGetdateValue(this) == null && pcGetbooleanValue(this) == null && pcGetlongValue(this) == null
                && pcGetdoubleValue(this) == null && pcGetbinaryValue(this) == null && pcGetstringValue(this) == null) {

            return StringUtils.EMPTY;
        }
        return pcGetstringValue(this);
    }

    /**
     * Sets stringValue.
     *
     * @param stringValue
     */
    public void setStringValue(final String stringValue) {
        pcSetstringValue(this, stringValue);
    }

    /**
     * Gets binaryValue.
     *
     * @return binaryValue.
     */
    public byte[] getBinaryValue() {
        // Returns the stored array without copying it.
        return pcGetbinaryValue(this);
    }

    /**
     * Sets binaryValue.
     *
     * @param binaryValue
     */
    public void setBinaryValue(final byte[] binaryValue) {
        // The array is cloned, so later writes to the caller's array do not reach this entity; a
        // null argument stays null.
        pcSetbinaryValue(this, ArrayUtils.clone(binaryValue));
    }

    /**
     * Fills exactly one slot, chosen by the schema type, and leaves the other slots as they were.
     * Each failing conversion is caught and stored, then rethrown once after the switch as a
     * ParsingValidationException.
     */
    public void parseValue(final AbstractNormalSchema schema, final String value)
            throws ParsingValidationException {
        // Holds the first conversion failure so that a single exception type reaches the caller
        // whatever case failed.
        Exception pe = null;
        switch (schema.getType()) {
            case Boolean:
                // Boolean.parseBoolean never throws: any text other than "true", ignoring case,
                // becomes false, so "yes" is stored as 0.
                setBooleanValue(Boolean.parseBoolean(value));
                break;

            case Long:
                try {
                    // Without a pattern, Long.valueOf is strict: "12" gives 12, while "12.5"
                    // throws NumberFormatException before the setter runs, so the slot stays
                    // unchanged. With a pattern, the parsed number is truncated to a long.
                    setLongValue(schema.getConversionPattern() == null
                            ? Long.valueOf(value)
                            : DataFormat.parseNumber(value, schema.getConversionPattern()).longValue());
                } catch (Exception e) {
                    pe = e;
                }
                break;

            case Double:
                try {
                    // Same flow as the Long case, but the number is kept as a double.
                    setDoubleValue(schema.getConversionPattern() == null
                            ? Double.valueOf(value)
                            : DataFormat.parseNumber(value, schema.getConversionPattern()).doubleValue());
                } catch (Exception e) {
                    pe = e;
                }
                break;

            case Date:
                try {
                    // Without a pattern the value goes through the single-argument
                    // DataFormat.parseDate; with a pattern, the parsed result is copied into a
                    // plain java.util.Date.
                    setDateValue(schema.getConversionPattern() == null
                            ? DataFormat.parseDate(value)
                            : new Date(DataFormat.parseDate(value, schema.getConversionPattern()).getTime()));

                } catch (Exception e) {
                    pe = e;
                }
                break;

            case Encrypted:
                try {
                    // The encrypted text is stored in the string slot, using the schema's secret
                    // key and cipher algorithm.
                    setStringValue(Encryptor.getInstance(schema.getSecretKey()).
                            encode(value, schema.getCipherAlgorithm()));
                } catch (Exception e) {
                    pe = e;
                }
                break;

            case Binary:
                try {
                    // The input is Base64 text: its UTF-8 bytes are decoded and the decoded bytes
                    // are stored. Only UnsupportedEncodingException is caught here.
                    setBinaryValue(Base64.decode(value.getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    pe = e;
                }
                break;

            case String:
            default:
                // String and any unlisted type store the input unchanged.
                setStringValue(value);
        }

        if (pe != null) {
            // The message holds the raw input and the schema name, and the caught exception is
            // kept as the cause.
            throw new ParsingValidationException("While trying to parse '" + value + "' as " + schema.getName(), pe);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        // Checks the slots in a fixed priority order: boolean, date, double, long, binary, then
        // string. For example, a value with both longValue and stringValue set returns the Long.
        // When every slot is null, the last branch yields the empty string from getStringValue.
        return pcGetbooleanValue(this) != null
                ? (T) getBooleanValue()
                : pcGetdateValue(this) != null
                ? (T) getDateValue()
                : pcGetdoubleValue(this) != null
                ? (T) getDoubleValue()
                : pcGetlongValue(this) != null
                ? (T) getLongValue()
                : pcGetbinaryValue(this) != null
                ? (T) getBinaryValue()
                : (T) getStringValue();
    }

    public String getValueAsString() {
        // Falls back to the String type when the attribute, its schema or the schema type is null,
        // so an unattached value is formatted through getStringValue.
        final AttributeSchemaType type = getAttribute() != null
                && getAttribute().getSchema() != null
                && getAttribute().getSchema().getType() != null
                ? getAttribute().getSchema().getType()
                : AttributeSchemaType.String;

        return getValueAsString(type);
    }

    /**
     * Formats the slot matching the given type; the conversion pattern is used only when the
     * owning attribute and its schema are present and a pattern is set.
     */
    public String getValueAsString(final AttributeSchemaType type) {
        Exception fe = null;
        String result = null;

        switch (type) {
            case Boolean:
                // Reads the boolean slot through getBooleanValue, so the result is "true" or
                // "false".
                result = getBooleanValue().toString();
                break;

            case Long:
                // With a pattern the long goes through DataFormat.format; without one it uses
                // Long.toString, for example 42 becomes "42".
                result = getAttribute() != null && getAttribute().getSchema() != null
                        && getAttribute().getSchema().getConversionPattern() != null
                        ? DataFormat.format(getLongValue().longValue(),
                                getAttribute().getSchema().getConversionPattern())
                        : getLongValue().toString();
                break;

            case Double:
                // Same choice as the Long case, with Double.toString as the fallback.
                result = getAttribute() != null && getAttribute().getSchema() != null
                        && getAttribute().getSchema().getConversionPattern() != null
                        ? DataFormat.format(getDoubleValue().doubleValue(),
                                getAttribute().getSchema().getConversionPattern())
                        : getDoubleValue().toString();
                break;

            case Date:
                // With a pattern, the three-argument DataFormat.format is used; otherwise the
                // single-argument default format is used.
                result = getAttribute() != null && getAttribute().getSchema() != null
                        && getAttribute().getSchema().getConversionPattern() != null
                        ? DataFormat.format(getDateValue(), false, getAttribute().getSchema().getConversionPattern())
                        : DataFormat.format(getDateValue());
                break;

            case Binary:
                try {
                    // Encodes the stored bytes to Base64 and decodes those ASCII bytes as UTF-8 to
                    // build the text.
                    result = new String(Base64.encode(getBinaryValue()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    fe = e;
                }
                break;

            case String:
            case Encrypted:
            default:
                // Encrypted values are returned as the stored encoded text, without decrypting
                // them.
                result = getStringValue();
        }

        if (fe != null) {
            // The message shows the value from getValue and the requested type, and the encoding
            // exception is kept as the cause.
            throw new InvalidAttrValueException("While trying to format '" + getValue() + "' as " + type, fe);
        }

        return result;
    }

    public abstract <T extends AbstractAttr> T getAttribute();

    public abstract <T extends AbstractAttr> void setAttribute(T attribute);

    @Override
    public String toString() {
        // Reflection reads the Java fields directly, not through the pc helpers, so a StateManager
        // is not told about these reads.
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Resets all six slots to null without notifying any StateManager.
     */
    protected void pcClearFields() {
        binaryValue = null;
        booleanValue = null;
        dateValue = null;
        doubleValue = null;
        longValue = null;
        stringValue = null;
    }

    public PersistenceCapable pcNewInstance(final StateManager manager, final Object objectId,
            final boolean clearFields) {

        // Both pcNewInstance overloads throw, so OpenJPA cannot create a new instance through this
        // class.
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(final StateManager manager, final boolean clearFields) {
        throw new UserException();
    }

    protected static int pcGetManagedFieldCount() {
        // Must equal the number of entries in pcFieldNames.
        return 6;
    }

    public void pcReplaceField(final int fieldIndex) {
        // The index from OpenJPA is absolute and is made relative by subtracting
        // pcInheritedFieldCount. With a count of 0, absolute index 2 maps to dateValue; a negative
        // result or one above 5 is rejected.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                // Pulls the new value for this index from the StateManager and assigns it to the
                // field; this is how values set through settingObjectField land in the object.
                binaryValue = (byte[]) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 1:
                booleanValue = (Integer) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 2:
                dateValue = (Date) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 3:
                doubleValue = (Double) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 4:
                longValue = (Long) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 5:
                // The string field uses the string-specific StateManager callback instead of the
                // object one.
                stringValue = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces each listed index in array order; an invalid index throws midway, leaving earlier
     * fields already replaced.
     */
    public void pcReplaceFields(final int[] fieldIndexes) {
        for (int i = 0; i < fieldIndexes.length; i++) {
            pcReplaceField(fieldIndexes[i]);
        }
    }

    /**
     * The reverse of pcReplaceField: hands the current field value for this index to the
     * StateManager.
     */
    public void pcProvideField(final int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                pcStateManager.providedObjectField(this, fieldIndex, binaryValue);
                return;
            case 1:
                pcStateManager.providedObjectField(this, fieldIndex, booleanValue);
                return;
            case 2:
                pcStateManager.providedObjectField(this, fieldIndex, dateValue);
                return;
            case 3:
                pcStateManager.providedObjectField(this, fieldIndex, doubleValue);
                return;
            case 4:
                pcStateManager.providedObjectField(this, fieldIndex, longValue);
                return;
            case 5:
                pcStateManager.providedStringField(this, fieldIndex, stringValue);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(final int[] fieldIndexes) {
        for (int i = 0; i < fieldIndexes.length; i++) {
            pcProvideField(fieldIndexes[i]);
        }
    }

    /**
     * Copies the raw field from another instance with no StateManager callback; array and Date
     * references are shared, not cloned.
     */
    protected void pcCopyField(final AbstractAttrValue other, final int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                binaryValue = other.binaryValue;
                return;
            case 1:
                booleanValue = other.booleanValue;
                return;
            case 2:
                dateValue = other.dateValue;
                return;
            case 3:
                doubleValue = other.doubleValue;
                return;
            case 4:
                longValue = other.longValue;
                return;
            case 5:
                stringValue = other.stringValue;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(final Object source, final int[] fieldIndexes) {
        AbstractAttrValue other = (AbstractAttrValue) source;
        // Both objects must share the same StateManager; this check runs first, so a mismatch
        // throws IllegalArgumentException even when this instance has no manager.
        if (other.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        // Reached only when both managers are equal, so this rejects the case where both are null.
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndexes.length; i++) {
            pcCopyField(other, fieldIndexes[i]);
        }
    }

    /**
     * This and the status methods below return null or false when unmanaged, and otherwise
     * delegate to the StateManager.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        // Runs the dirty check on the manager before reading the flag, so the result reflects the
        // field values it then holds.
        RedefinitionHelper.dirtyCheck(this.pcStateManager);
        return this.pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing();
    }

    /**
     * A null manager makes this a no-op, so marking a field dirty on an unmanaged object has no
     * effect.
     */
    public void pcDirty(final String fieldName) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getVersion();
    }

    public void pcReplaceStateManager(final StateManager stateManager) throws SecurityException {
        if (this.pcStateManager != null) {
            // An existing manager decides on the replacement and its return value is kept; a
            // direct assignment happens only when no manager is set yet.
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
            return;
        }
        this.pcStateManager = stateManager;
    }

    /**
     * The four key-copy methods do nothing, and both pcNewObjectIdInstance overloads return null,
     * because no key fields are declared in this class.
     */
    public void pcCopyKeyFieldsToObjectId(final FieldSupplier supplier, final Object objectId) {
    }

    public void pcCopyKeyFieldsToObjectId(final Object objectId) {
    }

    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer consumer, final Object objectId) {
    }

    public void pcCopyKeyFieldsFromObjectId(final Object objectId) {
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    public Object pcNewObjectIdInstance(final Object key) {
        return null;
    }

    private static final byte[] pcGetbinaryValue(final AbstractAttrValue value) {
        if (value.pcStateManager == null) {
            return value.binaryValue;
        }
        // Tells the manager before the read, so it can load the field first; the field is then
        // read directly.
        value.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return value.binaryValue;
    }

    private static final void pcSetbinaryValue(final AbstractAttrValue value, final byte[] binaryValue) {
        if (value.pcStateManager == null) {
            value.binaryValue = binaryValue;
            return;
        }
        // When managed, the field is not assigned here: the old and new values go to the
        // StateManager, which writes the field back through pcReplaceField.
        value.pcStateManager.settingObjectField(value, pcInheritedFieldCount + 0, value.binaryValue, binaryValue, 0);
    }

    private static final Integer pcGetbooleanValue(final AbstractAttrValue value) {
        if (value.pcStateManager == null) {
            return value.booleanValue;
        }
        value.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return value.booleanValue;
    }

    private static final void pcSetbooleanValue(final AbstractAttrValue value, final Integer booleanValue) {
        if (value.pcStateManager == null) {
            value.booleanValue = booleanValue;
            return;
        }
        value.pcStateManager.settingObjectField(value, pcInheritedFieldCount + 1, value.booleanValue, booleanValue, 0);
    }

    private static final Date pcGetdateValue(final AbstractAttrValue value) {
        if (value.pcStateManager == null) {
            return value.dateValue;
        }
        value.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return value.dateValue;
    }

    private static final void pcSetdateValue(final AbstractAttrValue value, final Date dateValue) {
        if (value.pcStateManager == null) {
            value.dateValue = dateValue;
            return;
        }
        value.pcStateManager.settingObjectField(value, pcInheritedFieldCount + 2, value.dateValue, dateValue, 0);
    }

    private static final Double pcGetdoubleValue(final AbstractAttrValue value) {
        if (value.pcStateManager == null) {
            return value.doubleValue;
        }
        value.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return value.doubleValue;
    }

    private static final void pcSetdoubleValue(final AbstractAttrValue value, final Double doubleValue) {
        if (value.pcStateManager == null) {
            value.doubleValue = doubleValue;
            return;
        }
        value.pcStateManager.settingObjectField(value, pcInheritedFieldCount + 3, value.doubleValue, doubleValue, 0);
    }

    private static final Long pcGetlongValue(final AbstractAttrValue value) {
        if (value.pcStateManager == null) {
            return value.longValue;
        }
        value.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return value.longValue;
    }

    private static final void pcSetlongValue(final AbstractAttrValue value, final Long longValue) {
        if (value.pcStateManager == null) {
            value.longValue = longValue;
            return;
        }
        value.pcStateManager.settingObjectField(value, pcInheritedFieldCount + 4, value.longValue, longValue, 0);
    }

    private static final String pcGetstringValue(final AbstractAttrValue value) {
        if (value.pcStateManager == null) {
            return value.stringValue;
        }
        value.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return value.stringValue;
    }

    private static final void pcSetstringValue(final AbstractAttrValue value, final String stringValue) {
        if (value.pcStateManager == null) {
            value.stringValue = stringValue;
            return;
        }
        value.pcStateManager.settingStringField(value, pcInheritedFieldCount + 5, value.stringValue, stringValue, 0);
    }

    /**
     * An attached manager answers directly. Without one, the answer comes from the stored detached
     * state: a value other than null and DESERIALIZED means detached.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        // pcisDetachedStateDefinitive returns false, so every unmanaged case not caught above
        // returns null (unknown), including freshly deserialized objects.
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        if (pcGetDetachedState() == null) {
            return Boolean.FALSE;
        }
        return null;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(final Object pcDetachedState) {
        this.pcDetachedState = pcDetachedState;
    }

    private void writeObject(final ObjectOutputStream stream) throws IOException {
        // The serializing flag is read before writing, so the detached state is still included in
        // the stream and is cleared only afterwards.
        boolean pcSerializing = pcSerializing();
        stream.defaultWriteObject();
        if (pcSerializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // pcDetachedState is transient, so defaultReadObject leaves this marker in place;
        // pcIsDetached then reports null for the restored object.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }
}
