package org.apache.syncope.types;

/**
 * What a propagation task does to the account on its resource.
 */
public enum PropagationOperation {

    CREATE,
    UPDATE,
    DELETE

}
