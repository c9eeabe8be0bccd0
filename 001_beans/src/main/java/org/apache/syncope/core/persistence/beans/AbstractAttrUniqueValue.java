package org.apache.syncope.core.persistence.beans;

/**
 * A value of an attribute whose schema has a unique constraint; it keeps that schema, so that the value is
 * unique per schema. It manages no field of its own: the subclasses hold the schema.
 */
public abstract class AbstractAttrUniqueValue extends AbstractAttrValue {

    private static final long serialVersionUID = 4681561795607192855L;

    public abstract <T extends AbstractNormalSchema> T getSchema();

    public abstract <T extends AbstractNormalSchema> void setSchema(T schema);
}
