/*
 * Holds the persistent state shared by schema entities (a name that serves as the identity, a
 * type, a mandatory condition, three 0/1 flags, a conversion pattern, a validator class name and
 * two enumeration strings) and implements OpenJPA's PersistenceCapable contract directly. Each
 * public getter and setter goes through a static pcGetX or pcSetX helper. With no StateManager
 * attached, that helper reads or writes the field directly; otherwise the manager is notified of
 * the read or performs the write. The manager addresses fields by integer index, and
 * pcReplaceField, pcProvideField and pcCopyField map those indexes back to fields. On top of this
 * state, getValidator builds and caches a validator, and getFormatter turns the conversion pattern
 * into a number or date Format.
 */
package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;
import org.apache.openjpa.util.UserException;
import org.apache.syncope.core.persistence.validation.attrvalue.AbstractValidator;
import org.apache.syncope.core.persistence.validation.attrvalue.BasicValidator;
import org.apache.syncope.core.persistence.validation.entity.SchemaCheck;
import org.apache.syncope.common.types.AttributeSchemaType;
import org.apache.syncope.common.types.CipherAlgorithm;

/**
 * Abstract base class for schema beans.
 * <p>
 * This class contains parameters common to several schema:
 * <ul>
 * <li>{@link #type the attribute type}
 * <li>
 * {@link #mandatoryCondition a condition on the owner of the schema that, if satisfied, enforces the schema is
 * mandatory}
 * <li>{@link #multivalue whether the schema is multi-valued}
 * <li>{@link #uniqueConstraint whether the schema is subject to unique constraint check}
 * <li>{@link #readonly whether the schema is readonly}
 * <li>{@link #conversionPattern a pattern to apply to the schema value when particular date/number types are
 * configured}
 * <li>
 * {@link #validatorClass the {@link AbstractValidator} implementation used to validate schema values}
 * </ul>
 */
@MappedSuperclass
@SchemaCheck
public abstract class AbstractNormalSchema extends AbstractBaseBean implements PersistenceCapable {

    /**
     * Public, static and non-final, so any code can change this value for every schema at once;
     * nothing in this class reads it.
     */
    public static String enumValuesSeparator = ";";

    /**
     * Fixed so that serialized instances stay compatible as long as the field layout is unchanged.
     */
    private static final long serialVersionUID = -8621028596062054739L;

    /**
     * Id.
     */
    @Id
    private String name;
    /**
     * Schema type.
     */
    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    private AttributeSchemaType type = AttributeSchemaType.String;
    /**
     * Key of the Encrypted values of this schema.
     */
    @Column(nullable = true)
    private String secretKey;
    /**
     * Algorithm of the Encrypted values of this schema.
     */
    @Column(nullable = true)
    @Enumerated(EnumType.STRING)
    private CipherAlgorithm cipherAlgorithm;
    /**
     * Expression that, once evaluated to true, makes the schema mandatory.
     */
    @Column(nullable = false)
    private String mandatoryCondition = Boolean.FALSE.toString();
    /**
     * Is the schema multivalued?
     */
    @Basic
    @Min(0)
    @Max(1)
    private Integer multivalue = getBooleanAsInteger(false);
    /**
     * Is the schema unique constraint?
     */
    @Basic
    @Min(0)
    @Max(1)
    private Integer uniqueConstraint = getBooleanAsInteger(false);
    /**
     * Is the schema read-only?
     */
    @Basic
    @Min(0)
    @Max(1)
    private Integer readonly = getBooleanAsInteger(false);
    /**
     * Conversion pattern, to apply when handling schemas of Date/Long/Double types.
     */
    @Column(nullable = true)
    private String conversionPattern;
    /**
     * Validator clazz name associated with the schema.
     */
    @Column(nullable = true)
    private String validatorClass;
    /**
     * Free-form string with no parsing or length check in this class; it is stored and returned
     * exactly as given.
     */
    @Column(nullable = true)
    private String enumerationValues;
    /**
     * Stored and returned unchanged, like enumerationValues; this class does not check that keys
     * and values match in count.
     */
    @Column(nullable = true)
    private String enumerationKeys;
    /**
     * Validator instance
     */
    @Transient
    private AbstractValidator validator;

    /**
     * Offset added to every relative field index below; the switches subtract it and the helpers
     * add it, so index 6 + pcInheritedFieldCount always means name.
     */
    private static int pcInheritedFieldCount;

    /**
     * Managed field names in alphabetical order; each name's position is its relative index, used
     * by every switch and pcGet/pcSet helper (cipherAlgorithm is 0, name is 6, validatorClass is
     * 11). pcFieldTypes, pcFieldFlags and pcGetManagedFieldCount must match this order and length.
     */
    private static String[] pcFieldNames = {"cipherAlgorithm", "conversionPattern", "enumerationKeys",
            "enumerationValues", "mandatoryCondition", "multivalue", "name", "readonly", "secretKey", "type",
            "uniqueConstraint", "validatorClass"};

    /**
     * One entry per name in pcFieldNames, in the same order; each ternary reuses the cached Class
     * if already resolved, otherwise resolves it once through classLiteral and stores it in the
     * static cache.
     */
    private static Class[] pcFieldTypes = {
            AbstractNormalSchema.cipherAlgorithmClass != null ? AbstractNormalSchema.cipherAlgorithmClass
            : (AbstractNormalSchema.cipherAlgorithmClass = classLiteral("org.apache.syncope.common.types.CipherAlgorithm")),
            AbstractNormalSchema.stringClass != null ? AbstractNormalSchema.stringClass
            : (AbstractNormalSchema.stringClass = classLiteral("java.lang.String")),
            AbstractNormalSchema.stringClass != null ? AbstractNormalSchema.stringClass
            : (AbstractNormalSchema.stringClass = classLiteral("java.lang.String")),
            AbstractNormalSchema.stringClass != null ? AbstractNormalSchema.stringClass
            : (AbstractNormalSchema.stringClass = classLiteral("java.lang.String")),
            AbstractNormalSchema.stringClass != null ? AbstractNormalSchema.stringClass
            : (AbstractNormalSchema.stringClass = classLiteral("java.lang.String")),
            AbstractNormalSchema.integerClass != null ? AbstractNormalSchema.integerClass
            : (AbstractNormalSchema.integerClass = classLiteral("java.lang.Integer")),
            AbstractNormalSchema.stringClass != null ? AbstractNormalSchema.stringClass
            : (AbstractNormalSchema.stringClass = classLiteral("java.lang.String")),
            AbstractNormalSchema.integerClass != null ? AbstractNormalSchema.integerClass
            : (AbstractNormalSchema.integerClass = classLiteral("java.lang.Integer")),
            AbstractNormalSchema.stringClass != null ? AbstractNormalSchema.stringClass
            : (AbstractNormalSchema.stringClass = classLiteral("java.lang.String")),
            AbstractNormalSchema.attributeSchemaTypeClass != null ? AbstractNormalSchema.attributeSchemaTypeClass
            : (AbstractNormalSchema.attributeSchemaTypeClass = classLiteral("org.apache.syncope.common.types.AttributeSchemaType")),
            AbstractNormalSchema.integerClass != null ? AbstractNormalSchema.integerClass
            : (AbstractNormalSchema.integerClass = classLiteral("java.lang.Integer")),
            AbstractNormalSchema.stringClass != null ? AbstractNormalSchema.stringClass
            : (AbstractNormalSchema.stringClass = classLiteral("java.lang.String"))};

    /**
     * Per-field flags passed to PCRegistry, one per managed field in pcFieldNames order.
     */
    private static byte[] pcFieldFlags = {26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26};

    /**
     * Passed to PCRegistry as the persistence-capable superclass; it has no assignment in this
     * class, so its value at registration is whatever the field already holds.
     */
    private static Class pcPCSuperclass;

    /**
     * Null while the instance is unmanaged; every pc accessor checks it first and then falls back
     * to plain field access or a default answer.
     */
    protected transient StateManager pcStateManager;

    /**
     * Lazily filled Class caches shared by pcFieldTypes, the static initializer and
     * pcGetIDOwningClass, so each name is resolved at most once per cache.
     */
    static Class stringClass;

    static Class integerClass;

    static Class attributeSchemaTypeClass;

    static Class cipherAlgorithmClass;

    static Class abstractNormalSchemaClass;

    /**
     * Marks detachment: null, PersistenceCapable.DESERIALIZED after readObject, or another object
     * set through pcSetDetachedState; it is transient, so it is not written by defaultWriteObject.
     */
    private transient Object pcDetachedState;

    static {
        // Runs when the class loads, so the field names, types and flags are known to PCRegistry
        // before any instance is handled; the alias registered is "AbstractNormalSchema".
        PCRegistry.register(abstractNormalSchemaClass != null
                ? abstractNormalSchemaClass
                : (abstractNormalSchemaClass = classLiteral("org.apache.syncope.core.persistence.beans.AbstractNormalSchema")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractNormalSchema", null);
    }

    /**
     * @return schema unique name
     */
    public String getName() {
        return pcGetname(this);
    }

    /**
     * Set new unique name.
     * 
     * @param name new unique name
     */
    public void setName(final String name) {
        pcSetname(this, name);
    }

    /**
     * Get schema type.
     *
     * @return schema type.
     */
    public AttributeSchemaType getType() {
        return pcGettype(this);
    }

    /**
     * Set schema type.
     *
     * @param type schema type.
     */
    public void setType(final AttributeSchemaType type) {
        pcSettype(this, type);
    }

    /**
     * @return expression to check whether schema is mandatory
     */
    public String getMandatoryCondition() {
        return pcGetmandatoryCondition(this);
    }

    /**
     * Set new expression that, once evaluated to true, makes the schema mandatory.
     * 
     * @param mandatoryCondition expression
     */
    public void setMandatoryCondition(final String mandatoryCondition) {
        pcSetmandatoryCondition(this, mandatoryCondition);
    }

    /**
     * Is the schema multivalued?
     *
     * @return Is the schema multivalued?
     */
    public boolean isMultivalue() {
        // The flag is stored as an Integer held to 0..1 by the @Min/@Max constraints, and
        // isBooleanAsInteger turns it back into a boolean.
        return isBooleanAsInteger(pcGetmultivalue(this));
    }

    /**
     * Is the schema multivalued?
     *
     * @param multivalue Set if the schema is multivalued
     */
    public void setMultivalue(final boolean multivalue) {
        // getBooleanAsInteger converts the boolean before it reaches the stored Integer, keeping
        // the value within the @Min(0)/@Max(1) range.
        pcSetmultivalue(this, getBooleanAsInteger(multivalue));
    }

    /**
     * Is the schema unique constraint?
     *
     * @return true if the schema is unique constraint, false otherwise.
     */
    public boolean isUniqueConstraint() {
        return isBooleanAsInteger(pcGetuniqueConstraint(this));
    }

    /**
     * Is the schema unique constraint?
     *
     * @param uniquevalue Set if the schema is unique constraint
     */
    public void setUniqueConstraint(final boolean uniquevalue) {
        pcSetuniqueConstraint(this, getBooleanAsInteger(uniquevalue));
    }

    /**
     * Is the schema read only?
     *
     * @return true if the schema is read only, false otherwise.
     */
    public boolean isReadonly() {
        return isBooleanAsInteger(pcGetreadonly(this));
    }

    /**
     * Is the schema read only?
     *
     * @param readonly Set if the schema is read only
     */
    public void setReadonly(final boolean readonly) {
        pcSetreadonly(this, getBooleanAsInteger(readonly));
    }

    /**
     * Get validator instance associated with the schema.
     * 
     * @return validator instance
     */
    public AbstractValidator getValidator() {
        // The validator is cached in a transient field, so it is built at most once per instance;
        // a later setValidatorClass does not replace an already cached instance.
        if (validator != null) {
            return validator;
        }

        // A null or empty class name skips reflection entirely and goes straight to the
        // BasicValidator fallback.
        if (getValidatorClass() != null && getValidatorClass().length() > 0) {
            try {
                // The validator class must have a public constructor whose single parameter type
                // is the direct superclass of this object's runtime class; for a direct subclass
                // of AbstractNormalSchema that parameter type is AbstractNormalSchema.
                Constructor<?> validatorConstructor = Class.forName(getValidatorClass()).getConstructor(
                        this.getClass().getSuperclass());
                validator = (AbstractValidator) validatorConstructor.newInstance(this);
            } catch (Exception e) {
                // Any failure (class not found, no matching constructor, a constructor that
                // throws, or a failed cast) is logged, not rethrown, and validator stays null, so
                // the next step applies.
                LOG.error("Could not instantiate validator of type " + getValidatorClass()
                        + ", reverting to AttributeBasicValidator", e);
            }
        }

        // Fallback used both when no class name is set and when reflection fails, so this method
        // never returns null.
        if (validator == null) {
            validator = new BasicValidator(this);
        }

        return validator;
    }

    /**
     * Get validator clazz name associated with the schema.
     * 
     * @return validator clazz name
     */
    public String getSecretKey() {
        return pcGetsecretKey(this);
    }

    public void setSecretKey(final String secretKey) {
        pcSetsecretKey(this, secretKey);
    }

    public CipherAlgorithm getCipherAlgorithm() {
        return pcGetcipherAlgorithm(this);
    }

    public void setCipherAlgorithm(final CipherAlgorithm cipherAlgorithm) {
        pcSetcipherAlgorithm(this, cipherAlgorithm);
    }

    public String getValidatorClass() {
        return pcGetvalidatorClass(this);
    }

    /**
     * Set validator clazz name.
     * 
     * @param validatorClass validator clazz name
     */
    public void setValidatorClass(final String validatorClass) {
        pcSetvalidatorClass(this, validatorClass);
    }

    public String getEnumerationValues() {
        return pcGetenumerationValues(this);
    }

    public void setEnumerationValues(final String enumerationValues) {
        pcSetenumerationValues(this, enumerationValues);
    }

    public String getEnumerationKeys() {
        return pcGetenumerationKeys(this);
    }

    public void setEnumerationKeys(final String enumerationKeys) {
        pcSetenumerationKeys(this, enumerationKeys);
    }

    /**
     * @return conversion pattern, to apply when handling schemas of Double/Long/Date types
     */
    public String getConversionPattern() {
        // Only logs; the stored pattern is returned whatever the type, and getType() must be
        // non-null here or the call fails.
        if (!getType().isConversionPatternNeeded()) {
            LOG.debug("Conversion pattern is not needed: {}'s type is {}", this, getType());
        }
        return pcGetconversionPattern(this);
    }

    /**
     * Set conversion pattern.
     * 
     * @param conversionPattern conversion pattern
     */
    public void setConversionPattern(final String conversionPattern) {
        // The pattern is stored even when the type does not need one; the warning is the only
        // effect of a mismatch.
        if (!getType().isConversionPatternNeeded()) {
            LOG.warn("Conversion pattern will be ignored: this attribute type is " + getType());
        }
        pcSetconversionPattern(this, conversionPattern);
    }

    @SuppressWarnings("unchecked")
    public <T extends Format> T getFormatter() {
        // Stays null when there is no pattern or the type is not Long, Double or Date, so callers
        // must handle a null formatter.
        T result = null;

        // getConversionPattern is called again in each branch, so the debug check in it can log
        // more than once per call.
        if (getConversionPattern() != null) {
            switch (getType()) {
                case Long:
                    // The object returned by DECIMAL_FORMAT.get() has its pattern replaced here,
                    // so it reflects this schema's pattern only as of this call; for example, with
                    // pattern "#,##0", formatting 1234 gives "1,234".
                    DecimalFormat longFormatter = DECIMAL_FORMAT.get();
                    longFormatter.applyPattern(getConversionPattern());
                    result = (T) longFormatter;
                    break;

                case Double:
                    // Same handling as Long: Double also uses a DecimalFormat carrying this
                    // schema's pattern.
                    DecimalFormat doubleFormatter = DECIMAL_FORMAT.get();
                    doubleFormatter.applyPattern(getConversionPattern());
                    result = (T) doubleFormatter;
                    break;

                case Date:
                    SimpleDateFormat dateFormatter = DATE_FORMAT.get();
                    dateFormatter.applyPattern(getConversionPattern());
                    // Lenient parsing is turned off, so input that does not match the pattern
                    // exactly causes a parse error instead of a rolled-over value.
                    dateFormatter.setLenient(false);
                    result = (T) dateFormatter;
                    break;

                default:
                    break;
            }

        }

        return result;
    }

    /**
     * Constant version number reported to OpenJPA for the PersistenceCapable contract this class
     * implements.
     */
    public int pcGetEnhancementContractVersion() {
        return 1300381;
    }

    /**
     * Resolves a class by name, turning a missing class into a {@link NoClassDefFoundError}.
     */
    static Class classLiteral(final String className) {
        // Used to fill the static Class caches lazily; a missing class becomes a
        // NoClassDefFoundError, an Error rather than a checked exception, so the static
        // initializers need no try block.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sets all ten managed fields to null, including those that normally have defaults such as
     * type and the 0/1 flags; the transient validator and detached state are not touched.
     */
    protected void pcClearFields() {
        this.cipherAlgorithm = null;
        this.conversionPattern = null;
        this.enumerationKeys = null;
        this.enumerationValues = null;
        this.mandatoryCondition = null;
        this.multivalue = null;
        this.name = null;
        this.readonly = null;
        this.secretKey = null;
        this.type = null;
        this.uniqueConstraint = null;
        this.validatorClass = null;
    }

    /**
     * The class is abstract, so no instance can be created here; both pcNewInstance variants
     * always throw UserException.
     */
    public PersistenceCapable pcNewInstance(final StateManager sm, final Object oid, final boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(final StateManager sm, final boolean clear) {
        throw new UserException();
    }

    /**
     * Must equal the length of pcFieldNames (12); the switches below accept exactly relative
     * indexes 0 through 11.
     */
    protected static int pcGetManagedFieldCount() {
        return 12;
    }

    /**
     * Pulls one field's value from the StateManager into this object; for example, index
     * pcInheritedFieldCount + 9 loads type through replaceObjectField. An index outside the twelve
     * fields throws IllegalArgumentException.
     */
    public void pcReplaceField(final int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                cipherAlgorithm = (CipherAlgorithm) pcStateManager.replaceObjectField(this, index);
                return;
            case 1:
                // String fields use replaceStringField, while the Integer flags and AttributeSchemaType use
                // replaceObjectField, matching the types in pcFieldTypes.
                conversionPattern = pcStateManager.replaceStringField(this, index);
                return;
            case 2:
                enumerationKeys = pcStateManager.replaceStringField(this, index);
                return;
            case 3:
                enumerationValues = pcStateManager.replaceStringField(this, index);
                return;
            case 4:
                mandatoryCondition = pcStateManager.replaceStringField(this, index);
                return;
            case 5:
                multivalue = (Integer) pcStateManager.replaceObjectField(this, index);
                return;
            case 6:
                name = pcStateManager.replaceStringField(this, index);
                return;
            case 7:
                readonly = (Integer) pcStateManager.replaceObjectField(this, index);
                return;
            case 8:
                secretKey = pcStateManager.replaceStringField(this, index);
                return;
            case 9:
                type = (AttributeSchemaType) pcStateManager.replaceObjectField(this, index);
                return;
            case 10:
                uniqueConstraint = (Integer) pcStateManager.replaceObjectField(this, index);
                return;
            case 11:
                validatorClass = pcStateManager.replaceStringField(this, index);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Applies pcReplaceField to each index in order; an invalid index throws partway through,
     * leaving the earlier fields already replaced.
     */
    public void pcReplaceFields(final int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Pushes one field's current value to the StateManager, reading the field directly without
     * triggering accessingField; same index mapping and same IllegalArgumentException for bad
     * indexes as pcReplaceField.
     */
    public void pcProvideField(final int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                pcStateManager.providedObjectField(this, index, cipherAlgorithm);
                return;
            case 1:
                pcStateManager.providedStringField(this, index, conversionPattern);
                return;
            case 2:
                pcStateManager.providedStringField(this, index, enumerationKeys);
                return;
            case 3:
                pcStateManager.providedStringField(this, index, enumerationValues);
                return;
            case 4:
                pcStateManager.providedStringField(this, index, mandatoryCondition);
                return;
            case 5:
                pcStateManager.providedObjectField(this, index, multivalue);
                return;
            case 6:
                pcStateManager.providedStringField(this, index, name);
                return;
            case 7:
                pcStateManager.providedObjectField(this, index, readonly);
                return;
            case 8:
                pcStateManager.providedStringField(this, index, secretKey);
                return;
            case 9:
                pcStateManager.providedObjectField(this, index, type);
                return;
            case 10:
                pcStateManager.providedObjectField(this, index, uniqueConstraint);
                return;
            case 11:
                pcStateManager.providedStringField(this, index, validatorClass);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(final int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies one field by direct assignment from another instance; references are shared, not
     * duplicated.
     */
    protected void pcCopyField(final AbstractNormalSchema other, final int index) {
        switch (index - pcInheritedFieldCount) {
            case 0:
                this.cipherAlgorithm = other.cipherAlgorithm;
                return;
            case 1:
                this.conversionPattern = other.conversionPattern;
                return;
            case 2:
                this.enumerationKeys = other.enumerationKeys;
                return;
            case 3:
                this.enumerationValues = other.enumerationValues;
                return;
            case 4:
                this.mandatoryCondition = other.mandatoryCondition;
                return;
            case 5:
                this.multivalue = other.multivalue;
                return;
            case 6:
                this.name = other.name;
                return;
            case 7:
                this.readonly = other.readonly;
                return;
            case 8:
                this.secretKey = other.secretKey;
                return;
            case 9:
                this.type = other.type;
                return;
            case 10:
                this.uniqueConstraint = other.uniqueConstraint;
                return;
            case 11:
                this.validatorClass = other.validatorClass;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The source must be an AbstractNormalSchema managed by the very same non-null StateManager as this
     * object; a different manager gives IllegalArgumentException and a null one gives
     * IllegalStateException.
     */
    public void pcCopyFields(final Object fromObject, final int[] fields) {
        AbstractNormalSchema fromCasted = (AbstractNormalSchema) fromObject;
        // The manager check runs before the null check, so two unmanaged instances pass it and
        // then fail with IllegalStateException.
        if (fromCasted.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(fromCasted, fields[i]);
        }
    }

    /**
     * Like the other status queries below, this returns a neutral answer (null or false) when
     * unmanaged instead of throwing.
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
        if (pcStateManager == null) {
            return false;
        }
        // Asks OpenJPA's RedefinitionHelper to run a dirty check on the manager before reading its
        // dirty flag.
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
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

    public void pcDirty(final String field) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(field);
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

    /**
     * Synchronized so concurrent replacements do not interleave; an existing manager decides its
     * own replacement and may return something other than sm, and only when none is attached is sm
     * stored directly.
     */
    public synchronized void pcReplaceStateManager(final StateManager sm) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
            return;
        }
        this.pcStateManager = sm;
    }

    /**
     * Copying key fields into an object id is not supported here; both overloads always throw
     * InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(final FieldSupplier supplier, final Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(final Object obj) {
        throw new InternalException();
    }

    /**
     * The id is a StringId, and its string goes to the consumer at relative index 6, which is name
     * in pcFieldNames order.
     */
    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer consumer, final Object obj) {
        StringId oid = (StringId) obj;
        consumer.storeStringField(6 + pcInheritedFieldCount, oid.getId());
    }

    public void pcCopyKeyFieldsFromObjectId(final Object obj) {
        // Sets name directly, bypassing pcSetname, so the StateManager is not notified of this
        // assignment.
        name = ((StringId) obj).getId();
    }

    public Class pcGetIDOwningClass() {
        // The owning class is always AbstractNormalSchema, not the runtime subclass, so ids built by
        // pcNewObjectIdInstance all name this class.
        return abstractNormalSchemaClass != null
                ? abstractNormalSchemaClass
                : (abstractNormalSchemaClass = classLiteral("org.apache.syncope.core.persistence.beans.AbstractNormalSchema"));
    }

    public Object pcNewObjectIdInstance(final Object obj) {
        // The argument must be a String (or null), or the cast throws ClassCastException.
        return new StringId(pcGetIDOwningClass(), (String) obj);
    }

    public Object pcNewObjectIdInstance() {
        // Builds the id from the current name field read directly, without notifying the manager.
        return new StringId(pcGetIDOwningClass(), name);
    }

    private static final CipherAlgorithm pcGetcipherAlgorithm(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.cipherAlgorithm;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.cipherAlgorithm;
    }

    private static final void pcSetcipherAlgorithm(final AbstractNormalSchema inst, final CipherAlgorithm val) {
        if (inst.pcStateManager == null) {
            inst.cipherAlgorithm = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.cipherAlgorithm, val, 0);
    }

    private static final String pcGetsecretKey(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.secretKey;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return inst.secretKey;
    }

    private static final void pcSetsecretKey(final AbstractNormalSchema inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.secretKey = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 8, inst.secretKey, val, 0);
    }

    /**
     * Unmanaged instances read the field directly; managed ones first call accessingField with the
     * absolute index (pcInheritedFieldCount + 1 here) before the same read. Every pcGet helper
     * below follows this pattern with its own index.
     */
    private static final String pcGetconversionPattern(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.conversionPattern;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.conversionPattern;
    }

    /**
     * Unmanaged instances assign directly; managed ones pass the old and new value to
     * settingStringField, which performs the write, so the field is not assigned here. Every pcSet
     * helper below follows this pattern.
     */
    private static final void pcSetconversionPattern(final AbstractNormalSchema inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.conversionPattern = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.conversionPattern, val, 0);
    }

    private static final String pcGetenumerationKeys(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.enumerationKeys;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.enumerationKeys;
    }

    private static final void pcSetenumerationKeys(final AbstractNormalSchema inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.enumerationKeys = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2, inst.enumerationKeys, val, 0);
    }

    private static final String pcGetenumerationValues(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.enumerationValues;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return inst.enumerationValues;
    }

    private static final void pcSetenumerationValues(final AbstractNormalSchema inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.enumerationValues = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 3, inst.enumerationValues, val, 0);
    }

    private static final String pcGetmandatoryCondition(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.mandatoryCondition;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return inst.mandatoryCondition;
    }

    private static final void pcSetmandatoryCondition(final AbstractNormalSchema inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.mandatoryCondition = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 4, inst.mandatoryCondition, val, 0);
    }

    private static final Integer pcGetmultivalue(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.multivalue;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return inst.multivalue;
    }

    /**
     * The Integer flags use settingObjectField instead of settingStringField, as do the type
     * setters.
     */
    private static final void pcSetmultivalue(final AbstractNormalSchema inst, final Integer val) {
        if (inst.pcStateManager == null) {
            inst.multivalue = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 5, inst.multivalue, val, 0);
    }

    private static final String pcGetname(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.name;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return inst.name;
    }

    private static final void pcSetname(final AbstractNormalSchema inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.name = val;
            return;
        }
        // name is the @Id field, so this write goes through the manager like any other field, with
        // relative index 6.
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 6, inst.name, val, 0);
    }

    private static final Integer pcGetreadonly(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.readonly;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return inst.readonly;
    }

    private static final void pcSetreadonly(final AbstractNormalSchema inst, final Integer val) {
        if (inst.pcStateManager == null) {
            inst.readonly = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 7, inst.readonly, val, 0);
    }

    private static final AttributeSchemaType pcGettype(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.type;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return inst.type;
    }

    private static final void pcSettype(final AbstractNormalSchema inst, final AttributeSchemaType val) {
        if (inst.pcStateManager == null) {
            inst.type = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 9, inst.type, val, 0);
    }

    private static final Integer pcGetuniqueConstraint(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.uniqueConstraint;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 10);
        return inst.uniqueConstraint;
    }

    private static final void pcSetuniqueConstraint(final AbstractNormalSchema inst, final Integer val) {
        if (inst.pcStateManager == null) {
            inst.uniqueConstraint = val;
            return;
        }
        inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 10, inst.uniqueConstraint, val, 0);
    }

    private static final String pcGetvalidatorClass(final AbstractNormalSchema inst) {
        if (inst.pcStateManager == null) {
            return inst.validatorClass;
        }
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 11);
        return inst.validatorClass;
    }

    private static final void pcSetvalidatorClass(final AbstractNormalSchema inst, final String val) {
        if (inst.pcStateManager == null) {
            inst.validatorClass = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 11, inst.validatorClass, val, 0);
    }

    /**
     * Managed instances get the manager's answer. Unmanaged ones return TRUE only if a detached
     * state other than DESERIALIZED is set; otherwise they return null, because
     * pcisDetachedStateDefinitive returns false. For example, a freshly deserialized unmanaged
     * copy holds DESERIALIZED and gets null.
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
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        if (pcGetDetachedState() == null) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Returns false, which makes pcIsDetached return null ("unknown") for unmanaged instances with
     * no detached state.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(final Object state) {
        pcDetachedState = state;
    }

    /**
     * The serializing flag is read before writing, so the detached state is cleared only after a
     * write the manager reported as serializing.
     */
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        boolean serializing = pcSerializing();
        stream.defaultWriteObject();
        if (serializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Set before defaultReadObject so that, as the transient field is not restored, every
        // deserialized copy is marked DESERIALIZED whatever it held before being written.
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }
}
