package org.apache.syncope.common.types;

/**
 * The algorithms that Encrypted attribute values are encoded with.
 */
public enum CipherAlgorithm {

    AES,
    SHA1,
    SHA256

}
