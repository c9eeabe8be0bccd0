/*
 * Checks a sync task before storage: a missing resource is reported first, and only when a
 * resource is present is its single actions class name tried through
 * AbstractSyncTaskValidator.isClass.
 */
package org.apache.syncope.core.persistence.validation.entity;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.syncope.core.persistence.beans.SyncTask;

/**
 * A sync task synchronizes from its resource, and its actions class name, when given, names a class.
 */
public class SyncTaskValidator implements ConstraintValidator<SyncTaskCheck, SyncTask> {

    @Override
    public void initialize(final SyncTaskCheck constraintAnnotation) {
    }

    @Override
    public boolean isValid(final SyncTask task, final ConstraintValidatorContext context) {
        String message = null;
        if (task.getResource() == null) {
            message = "A sync task needs a resource";
        } else if (task.getActionsClassName() != null && !AbstractSyncTaskValidator.isClass(task.getActionsClassName())) {
            message = "Unknown actions class " + task.getActionsClassName();
        }
        return Violations.report(context, message);
    }
}
