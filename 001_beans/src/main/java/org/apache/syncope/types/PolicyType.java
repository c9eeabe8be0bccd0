package org.apache.syncope.types;

/**
 * The kind of a policy: an account policy of its own, or the global one.
 */
public enum PolicyType {

    ACCOUNT,
    GLOBAL_ACCOUNT

}
