package org.apache.syncope.common.types;

/**
 * The default action of a sync or push task for an account that matches no user or role.
 */
public enum UnmatchingRule {

    IGNORE,
    PROVISION,
    UNLINK

}
