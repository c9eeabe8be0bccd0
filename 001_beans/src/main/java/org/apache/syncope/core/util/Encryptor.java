package org.apache.syncope.core.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.syncope.common.types.CipherAlgorithm;

/**
 * Encodes values with a secret key: AES gives Base64 of the cipher text, the SHA algorithms give a hex digest.
 */
public final class Encryptor {

    private final SecretKeySpec keySpec;

    public static Encryptor getInstance(final String secretKey) throws GeneralSecurityException {
        return new Encryptor(secretKey);
    }

    private Encryptor(final String secretKey) throws GeneralSecurityException {
        // AES takes a 128-bit key: the first 16 bytes of the secret key's SHA-256 digest.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
        keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public String encode(final String value, final CipherAlgorithm cipherAlgorithm) throws GeneralSecurityException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (cipherAlgorithm == CipherAlgorithm.AES) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return Base64.getEncoder().encodeToString(cipher.doFinal(bytes));
        }

        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(cipherAlgorithm == CipherAlgorithm.SHA1 ? "SHA-1" : "SHA-256")
                .digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
