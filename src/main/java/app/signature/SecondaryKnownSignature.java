/*
 * Wraps a fixed byte array as a WeakCachedBytes whose computeBytes hands back that array.
 */
package app.signature;

import java.util.Arrays;

/**
 * One of the known signatures of {@link KnownSignatures}.
 */
public final class SecondaryKnownSignature extends WeakCachedBytes {
    public final byte[] bytes;

    public SecondaryKnownSignature(byte[] bytes) {
        // Passes the first 25 bytes on. For shorter arrays, copyOfRange fills the rest with zeros.
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    public byte[] computeBytes() {
        return bytes;
    }
}
