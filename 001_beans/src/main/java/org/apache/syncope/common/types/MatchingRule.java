package org.apache.syncope.common.types;

/**
 * The default action of a sync or push task for an account that matches a user or role.
 */
public enum MatchingRule {

    IGNORE,
    UPDATE,
    DEPROVISION,
    UNLINK,
    LINK

}
