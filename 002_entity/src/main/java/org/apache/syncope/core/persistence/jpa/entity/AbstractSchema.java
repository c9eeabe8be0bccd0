/*
 * Maps the base schema entity to the SyncopeSchema table, using joined inheritance and
 * second-level caching, with a lazily loaded list of localized labels. The labels relationship is
 * mapped by each label's schema field and cascades all operations with orphan removal. Every label
 * accessor reads the list through pcGetlabels, so an attached state manager can load it first.
 * Managed-field numbering continues from AbstractProvidedKeyEntity: its one field, id, is 0 and
 * labels is 1. Each per-field hook passes numbers below its own range up to the superclass.
 */
package org.apache.syncope.core.persistence.jpa.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;
import org.apache.syncope.core.persistence.api.entity.Schema;
import org.apache.syncope.core.persistence.api.entity.SchemaLabel;
import org.apache.syncope.core.persistence.jpa.validation.entity.SchemaKeyCheck;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = AbstractSchema.TABLE)
@Cacheable
@SchemaKeyCheck
public abstract class AbstractSchema extends AbstractProvidedKeyEntity implements Schema, PersistenceCapable {

    private static final long serialVersionUID = -9222344997225831269L;

    public static final String TABLE = "SyncopeSchema";

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY, mappedBy = "schema")
    private List<JPASchemaLabel> labels = new ArrayList<>();

    public boolean add(final SchemaLabel label) {
        // The label is checked against JPASchemaLabel before the cast. The label's own schema
        // field is the owning side, so callers must set that field for the link to be stored.
        checkType(label, JPASchemaLabel.class);
        return pcGetlabels(this).add((JPASchemaLabel) label);
    }

    public Optional<? extends SchemaLabel> getLabel(final Locale locale) {
        // Returns the first label in list order whose locale equals the argument, or an empty
        // Optional if none matches. Duplicate locales are never reached past the first.
        return ((List<JPASchemaLabel>) pcGetlabels(this)).stream().filter(label -> label.getLocale().equals(locale)).findFirst();
    }

    public List<? extends SchemaLabel> getLabels() {
        // Returns the managed list itself, not a copy, so changes made through it affect the
        // entity.
        return pcGetlabels(this);
    }

    public int pcGetEnhancementContractVersion() {
        return 1759663;
    }

    static Class lookupClass(String string)
    {
    try
    {
    return Class.forName(string);
    }
    catch (ClassNotFoundException ex)
    {
    throw new NoClassDefFoundError(ex.getMessage());
    }
    }

    protected void pcClearFields()
    {
    super.pcClearFields();
    // Runs after the superclass has cleared id, so fields at both levels are reset.
    this.labels = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear)
    {
    throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
    {
    throw new UserException();
    }

    protected static int pcGetManagedFieldCount()
    {
    // 1 + 1 = 2 managed fields in total: id and labels.
    return 1 + AbstractProvidedKeyEntity.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int field)
    {
    // Example: field 1 gives i = 0, which is labels. Field 0 gives i = -1 and is handled by the
    // superclass as id. Field 2 or higher throws.
    int i = field - this.pcInheritedFieldCount;
    if (i < 0)
    {
    super.pcReplaceField(field);

    return;
    }
    switch (i)
    {
    case 0:
    // The state manager returns an Object, which is cast to a raw List.
    this.labels = ((List)this.pcStateManager.replaceObjectField(this, field));
    return;
    }
    throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] fields)
    {
    for (int i = 0; i < fields.length; i++) {
    pcReplaceField(fields[i]);
    }
    }

    public void pcProvideField(int field)
    {
    int i = field - this.pcInheritedFieldCount;
    if (i < 0)
    {
    super.pcProvideField(field);

    return;
    }
    switch (i)
    {
    case 0:
    this.pcStateManager.providedObjectField(this, field, this.labels);
    return;
    }
    throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields)
    {
    for (int i = 0; i < fields.length; i++) {
    pcProvideField(fields[i]);
    }
    }

    protected void pcCopyField(AbstractSchema other, int field)
    {
    int i = field - this.pcInheritedFieldCount;
    if (i < 0)
    {
    super.pcCopyField(other, field);

    return;
    }
    switch (i)
    {
    case 0:
    // Shares the same list reference rather than copying its elements.
    this.labels = other.labels;
    return;
    }
    throw new IllegalArgumentException();
    }

    public void pcCopyFields(Object fromObject, int[] fields)
    {
    AbstractSchema other = (AbstractSchema)fromObject;
    // Same rule as the superclass: one shared, non-null state manager.
    if (other.pcStateManager != this.pcStateManager) {
    throw new IllegalArgumentException();
    }
    if (this.pcStateManager == null) {
    throw new IllegalStateException();
    }
    for (int i = 0; i < fields.length; i++) {
    pcCopyField(other, fields[i]);
    }
    }

    public Class pcGetIDOwningClass()
    {
    // Reports AbstractSchema, so the inherited pcNewObjectIdInstance builds StringIds scoped to
    // AbstractSchema for every schema subclass.
    return schemaClass != null ? schemaClass : (schemaClass = lookupClass("org.apache.syncope.core.persistence.jpa.entity.AbstractSchema"));
    }

    private static final List pcGetlabels(AbstractSchema instance)
    {
    if (instance.pcStateManager == null) {
    return instance.labels;
    }
    instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return instance.labels;
    }

    private static final void pcSetlabels(AbstractSchema instance, List key)
    {
    if (instance.pcStateManager == null) {
    instance.labels = key;
    return;
    }
    instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.labels, key, 0);
    }

    /**
     * Taken from the superclass during class initialization, so it equals 1.
     */
    private static int pcInheritedFieldCount = AbstractProvidedKeyEntity.pcGetManagedFieldCount();

    private static String[] pcFieldNames = { "labels" };

    private static Class[] pcFieldTypes = { AbstractSchema.listClass != null ? AbstractSchema.listClass : (AbstractSchema.listClass = lookupClass("java.util.List")) };

    private static byte[] pcFieldFlags = { 5 };

    /**
     * Links this registration to AbstractProvidedKeyEntity, so the runtime treats its field 0 as
     * coming first.
     */
    private static Class pcPCSuperclass = AbstractSchema.providedKeyEntityClass != null ? AbstractSchema.providedKeyEntityClass : (AbstractSchema.providedKeyEntityClass = lookupClass("org.apache.syncope.core.persistence.jpa.entity.AbstractProvidedKeyEntity"));

    static Class providedKeyEntityClass;

    static Class listClass;

    static Class schemaClass;

    static
    {
    // Registers labels under the alias "AbstractSchema".
    PCRegistry.register(schemaClass != null ? schemaClass : (schemaClass = lookupClass("org.apache.syncope.core.persistence.jpa.entity.AbstractSchema")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AbstractSchema", null);
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
    // The same serialization hook as the superclass: the serializing flag is read before writing
    // and the detached state is cleared afterwards if it was set.
    boolean isDirty = pcSerializing();

    out.defaultWriteObject();
    if (isDirty)
    {
    pcSetDetachedState(null);
    }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Marks the object DESERIALIZED before reading its fields, as the superclass does.
    pcSetDetachedState(PersistenceCapable.DESERIALIZED);
    in.defaultReadObject();
    }
}
