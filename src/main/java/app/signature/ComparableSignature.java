/*
 * Base for signature values that compare by the full bytes their subclasses return from getBytes,
 * while the hash code comes from a byte prefix given at construction.
 */
package app.signature;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A signing certificate that compares by its bytes. It is built from the certificate's first 25
 * bytes, which give its hash code.
 */
public abstract class ComparableSignature {
    public final int hash;

    public ComparableSignature(byte[] prefix) {
        // hashCode stays consistent with equals as long as each subclass passes a prefix of its
        // own getBytes(), because equal bytes then give equal prefixes.
        hash = Arrays.hashCode(prefix);
    }

    /**
     * A signature written as a string of ISO-8859-1 characters, one per byte.
     */
    public static byte[] toBytes(String signature) {
        return signature.getBytes(StandardCharsets.ISO_8859_1);
    }

    public abstract byte[] getBytes();

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ComparableSignature)) {
            return false;
        }
        // Any two subclasses holding the same bytes are equal. getBytes is called on both sides at
        // every comparison.
        return Arrays.equals(getBytes(), ((ComparableSignature) other).getBytes());
    }
}
