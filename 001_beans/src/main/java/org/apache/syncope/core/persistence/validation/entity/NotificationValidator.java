package org.apache.syncope.core.persistence.validation.entity;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.syncope.core.persistence.beans.Notification;

/**
 * A notification reacts to at least one event and has someone to notify: a recipients condition,
 * static recipients or the subject itself.
 */
public class NotificationValidator implements ConstraintValidator<NotificationCheck, Notification> {

    @Override
    public void initialize(final NotificationCheck constraintAnnotation) {
    }

    @Override
    public boolean isValid(final Notification notification, final ConstraintValidatorContext context) {
        String message = null;
        if (notification.getEvents().isEmpty()) {
            message = "Notification events are required";
        } else if (StringUtils.isBlank(notification.getRecipients())
                && notification.getStaticRecipients().isEmpty() && !notification.isSelfAsRecipient()) {
            message = "Notification recipients are required";
        }
        return Violations.report(context, message);
    }
}
