/*
 * Checks an attribute value against the schema it was constructed with; only Enum schemas restrict
 * anything, so values of every other type pass without a check.
 */
package org.apache.syncope.core.persistence.validation.attrvalue;

import java.util.Arrays;

import org.apache.syncope.common.types.AttributeSchemaType;
import org.apache.syncope.core.persistence.beans.AbstractAttrValue;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;

/**
 * The validator of a schema that names none: an Enum value must be one of the schema's enumeration values.
 */
public class BasicValidator extends AbstractValidator {

    public BasicValidator(final AbstractNormalSchema schema) {
        super(schema);
    }

    @Override
    public void validate(final AbstractAttrValue value) throws InvalidAttrValueException {
        // With no enumeration values every Enum value is refused; otherwise the stored list is
        // split on the separator and the string value must equal one entry exactly, so a
        // difference in case or extra spaces makes it fail.
        if (schema.getType() == AttributeSchemaType.Enum && (schema.getEnumerationValues() == null
                || !Arrays.asList(schema.getEnumerationValues().split(AbstractNormalSchema.enumValuesSeparator))
                .contains(value.getStringValue()))) {

            throw new InvalidAttrValueException("'" + value.getStringValue() + "' is not one of "
                    + schema.getEnumerationValues());
        }
    }
}
