package org.apache.syncope.core.persistence.validation.attrvalue;

import org.apache.syncope.core.persistence.beans.AbstractAttrValue;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;

/**
 * Validates the values of one schema; AbstractNormalSchema.getValidator builds it with that schema.
 */
public abstract class AbstractValidator {

    protected final AbstractNormalSchema schema;

    public AbstractValidator(final AbstractNormalSchema schema) {
        this.schema = schema;
    }

    public abstract void validate(AbstractAttrValue value) throws InvalidAttrValueException;
}
