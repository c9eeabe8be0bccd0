package org.apache.syncope.core.persistence.beans;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every bean: a shared logger, per-thread formatters (DecimalFormat and SimpleDateFormat
 * are not thread safe) and the 0 or 1 encoding of booleans stored as Integer.
 */
public abstract class AbstractBaseBean implements Serializable {

    private static final long serialVersionUID = -9017214159540857901L;

    protected static final Logger LOG = LoggerFactory.getLogger(AbstractBaseBean.class);

    protected static final ThreadLocal<DecimalFormat> DECIMAL_FORMAT = new ThreadLocal<DecimalFormat>() {

        @Override
        protected DecimalFormat initialValue() {
            return new DecimalFormat();
        }
    };

    protected static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat();
        }
    };

    protected final Integer getBooleanAsInteger(final Boolean value) {
        return Boolean.TRUE.equals(value) ? 1 : 0;
    }

    protected final Boolean isBooleanAsInteger(final Integer value) {
        return value != null && value == 1;
    }
}
