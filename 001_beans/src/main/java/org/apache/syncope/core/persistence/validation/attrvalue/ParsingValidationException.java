package org.apache.syncope.core.persistence.validation.attrvalue;

/**
 * Thrown when a string cannot be parsed as a value of its schema's type.
 */
public class ParsingValidationException extends Exception {

    private static final long serialVersionUID = 5669262895008079561L;

    public ParsingValidationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
