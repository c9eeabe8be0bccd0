package org.apache.syncope.types;

/**
 * How a propagation task reaches its resource: alone, or in two phases with the other resources.
 */
public enum PropagationMode {

    ONE_PHASE,
    TWO_PHASES

}
