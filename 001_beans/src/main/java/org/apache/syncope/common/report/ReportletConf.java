/*
 * Holds the name of one reportlet configuration as a serializable bean. Equality and hash code
 * come from reflection over its fields, and toString wraps the name in brackets after the class
 * name.
 */
package org.apache.syncope.common.report;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Configuration of one reportlet of a report, stored as JSON.
 */
public class ReportletConf implements Serializable {

    private static final long serialVersionUID = 6602306035394716540L;

    private String name;

    public ReportletConf() {
    }

    public ReportletConf(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares every non-static, non-transient field, which here is only name, so two
        // instances with null names are equal.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return "ReportletConf[" + name + "]";
    }
}
