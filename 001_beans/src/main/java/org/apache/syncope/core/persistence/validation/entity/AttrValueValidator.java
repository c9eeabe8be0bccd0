/*
 * Checks each attribute value in three steps and stops at the first failure: the count of set
 * typed fields, then a unique value's schema against its attribute's, then the schema's own
 * validator.
 */
package org.apache.syncope.core.persistence.validation.entity;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.syncope.core.persistence.beans.AbstractAttrUniqueValue;
import org.apache.syncope.core.persistence.beans.AbstractAttrValue;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;
import org.apache.syncope.core.persistence.validation.attrvalue.InvalidAttrValueException;

/**
 * An attribute value holds one value only, a unique value has its attribute's schema, and the validator of
 * that schema accepts the value.
 */
public class AttrValueValidator implements ConstraintValidator<AttrValueCheck, AbstractAttrValue> {

    @Override
    public void initialize(final AttrValueCheck constraintAnnotation) {
    }

    @Override
    public boolean isValid(final AbstractAttrValue value, final ConstraintValidatorContext context) {
        int count = 0;
        // Exactly one of the six typed fields may be non-null: a string value with a long also set
        // counts 2, an empty value counts 0, and both are refused.
        for (Object held : new Object[] { value.getBooleanValue(), value.getDateValue(), value.getDoubleValue(),
            value.getLongValue(), value.getBinaryValue(), value.getStringValue() }) {
            count += held == null ? 0 : 1;
        }
        String message = null;
        AbstractNormalSchema schema = value.getAttribute() == null ? null : value.getAttribute().getSchema();
        if (count != 1) {
            message = "An attribute value must hold exactly one value";
        } else if (value instanceof AbstractAttrUniqueValue
                && ((AbstractAttrUniqueValue) value).getSchema() != schema) {
            message = "A unique value must have its attribute's schema";
        } else if (schema != null) {
            try {
                schema.getValidator().validate(value);
            } catch (InvalidAttrValueException e) {
                message = e.getMessage();
            }
        }
        return Violations.report(context, message);
    }
}
