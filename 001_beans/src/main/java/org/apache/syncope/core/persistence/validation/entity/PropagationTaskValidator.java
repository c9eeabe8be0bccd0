/*
 * Checks a propagation task in a fixed order (mode and operation, then resource, then account id)
 * and reports only the first gap found.
 */
package org.apache.syncope.core.persistence.validation.entity;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.syncope.core.persistence.beans.PropagationTask;

/**
 * A propagation task carries out its operation, in its mode, on an account of its resource.
 */
public class PropagationTaskValidator implements ConstraintValidator<PropagationTaskCheck, PropagationTask> {

    @Override
    public void initialize(final PropagationTaskCheck constraintAnnotation) {
    }

    @Override
    public boolean isValid(final PropagationTask task, final ConstraintValidatorContext context) {
        String message = null;
        // A missing value for either enum fails here, so a task lacking both an operation and a
        // resource is reported for the operation.
        if (task.getPropagationMode() == null || task.getPropagationOperation() == null) {
            message = "A propagation task needs a mode and an operation";
        } else if (task.getResource() == null) {
            message = "A propagation task needs a resource";
        } else if (StringUtils.isBlank(task.getAccountId())) {
            message = "A propagation task needs an account id";
        }
        return Violations.report(context, message);
    }
}
