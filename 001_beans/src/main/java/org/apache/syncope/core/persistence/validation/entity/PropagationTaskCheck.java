/*
 * Constraint for propagation task classes, checked by PropagationTaskValidator; its braced default
 * message is a bundle key, overridden by the validator's own text naming the first missing mode,
 * operation, resource or account id.
 */
package org.apache.syncope.core.persistence.validation.entity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = PropagationTaskValidator.class)
@Documented
public @interface PropagationTaskCheck {

    String message() default "{org.apache.syncope.core.validation.propagationtask}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
