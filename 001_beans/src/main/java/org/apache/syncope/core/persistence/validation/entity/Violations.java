package org.apache.syncope.core.persistence.validation.entity;

import javax.validation.ConstraintValidatorContext;

/**
 * Ends a validator: the bean is valid when there is no message, else the message is its only violation.
 */
final class Violations {

    static boolean report(final ConstraintValidatorContext context, final String message) {
        if (message == null) {
            return true;
        }
        context.disableDefaultConstraintViolation();
        context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
        return false;
    }

    private Violations() {
    }
}
