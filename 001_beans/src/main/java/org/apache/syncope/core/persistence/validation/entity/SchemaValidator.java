package org.apache.syncope.core.persistence.validation.entity;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.syncope.common.types.AttributeSchemaType;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;

/**
 * An Enum schema lists its values, an Encrypted one has a secret key and a cipher algorithm, and a schema
 * with a unique constraint, whose attribute holds a single unique value, is not multivalue.
 */
public class SchemaValidator implements ConstraintValidator<SchemaCheck, AbstractNormalSchema> {

    @Override
    public void initialize(final SchemaCheck constraintAnnotation) {
    }

    @Override
    public boolean isValid(final AbstractNormalSchema schema, final ConstraintValidatorContext context) {
        String message = null;
        if (schema.getType() == AttributeSchemaType.Enum && StringUtils.isBlank(schema.getEnumerationValues())) {
            message = "An Enum schema needs enumeration values";
        } else if (schema.getType() == AttributeSchemaType.Encrypted
                && (StringUtils.isBlank(schema.getSecretKey()) || schema.getCipherAlgorithm() == null)) {
            message = "An Encrypted schema needs a secret key and a cipher algorithm";
        } else if (schema.isMultivalue() && schema.isUniqueConstraint()) {
            message = "A multivalue schema cannot have a unique constraint";
        }
        return Violations.report(context, message);
    }
}
