/*
 * Checks a synchronization task before storage: without a resource nothing else is looked at, and
 * with one, every actions class name must load as a class.
 */
package org.apache.syncope.core.persistence.validation.entity;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.ClassUtils;
import org.apache.syncope.core.persistence.beans.AbstractSyncTask;

/**
 * A synchronization task works on its resource, and each of its actions class names names a class.
 */
public class AbstractSyncTaskValidator implements ConstraintValidator<AbstractSyncTaskCheck, AbstractSyncTask> {

    /**
     * Loads the class by name through commons-lang ClassUtils, and only ClassNotFoundException
     * turns into false; package access lets SyncTaskValidator reuse it.
     */
    static boolean isClass(final String className) {
        try {
            ClassUtils.getClass(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void initialize(final AbstractSyncTaskCheck constraintAnnotation) {
    }

    @Override
    public boolean isValid(final AbstractSyncTask task, final ConstraintValidatorContext context) {
        String message = null;
        if (task.getResource() == null) {
            message = "A synchronization task needs a resource";
        } else {
            // The loop keeps going after a failure, so when several names are unknown the message
            // names the last one.
            for (String className : task.getActionsClassNames()) {
                if (!isClass(className)) {
                    message = "Unknown actions class " + className;
                }
            }
        }
        return Violations.report(context, message);
    }
}
