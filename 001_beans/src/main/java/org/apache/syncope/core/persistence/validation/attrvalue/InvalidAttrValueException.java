package org.apache.syncope.core.persistence.validation.attrvalue;

/**
 * Thrown when an attribute value does not fit its schema.
 */
public class InvalidAttrValueException extends RuntimeException {

    private static final long serialVersionUID = -8134937271263153282L;

    public InvalidAttrValueException(final String message) {
        super(message);
    }

    public InvalidAttrValueException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
