/*
 * Accepts a report only if its name holds a non-whitespace character; a null, empty or blank name
 * becomes the single violation, and the result of Violations.report is returned directly.
 */
package org.apache.syncope.core.persistence.validation.entity;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.syncope.core.persistence.beans.Report;

/**
 * The name of a report is required.
 */
public class ReportValidator implements ConstraintValidator<ReportCheck, Report> {

    @Override
    public void initialize(final ReportCheck constraintAnnotation) {
    }

    @Override
    public boolean isValid(final Report report, final ConstraintValidatorContext context) {
        return Violations.report(context, StringUtils.isNotBlank(report.getName()) ? null : "Report name is required");
    }
}
