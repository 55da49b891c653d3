/*
 * Signature whose full bytes come from computeBytes on first use and are held only through a
 * WeakReference; after the garbage collector clears them, the next getBytes computes them again.
 * Access is synchronized on the instance.
 */
package app.signature;

import java.lang.ref.WeakReference;

/**
 * {@link ComparableSignature} with cached, well, bytes.
 */
public abstract class WeakCachedBytes extends ComparableSignature {
    /**
     * An empty ref.
     */
    public static final WeakReference<byte[]> EMPTY_REF = new WeakReference<byte[]>(null);

    public WeakReference<byte[]> cachedBytes;

    public WeakCachedBytes(byte[] signatureBytes) {
        super(signatureBytes);
        cachedBytes = EMPTY_REF;
    }

    @Override
    public final byte[] getBytes() {
        synchronized (this) {
            // The reference is read once into a local because it can be cleared between two get
            // calls; holding data keeps the bytes reachable until they are returned.
            byte[] data = cachedBytes.get();
            if (data == null) {
                data = computeBytes();
                cachedBytes = new WeakReference<byte[]>(data);
            }
            return data;
        }
    }

    public abstract byte[] computeBytes();
}
