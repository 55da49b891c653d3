/*
 * Fixed array of two ComparableSignature objects, one of each known-signature subclass, shared by
 * every reader.
 */
package app.signature;

// Provides known signatures to compare with.
public final class KnownSignatures {

    public static final ComparableSignature[] all = new ComparableSignature[]{
            new PrimaryKnownSignature(ComparableSignature.toBytes("")),
            new SecondaryKnownSignature(ComparableSignature.toBytes("")),
    };
}
