/*
 * Signature over raw bytes: the superclass gets a copy of the first 25, zero-padded if shorter,
 * while getBytes returns the whole array.
 */
package app.signature;

import java.util.Arrays;

public final class FixedSignature extends ComparableSignature {
    public final byte[] bytes;

    public FixedSignature(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    public final byte[] getBytes() {
        return bytes;
    }
}
