/*
 * Checks that SignatureVerifier.matchKnownSignature returns the given known signature matching a
 * package's certificate. It returns null for an unknown certificate, for more than one signature,
 * for none, and against the app's own KnownSignatures.all list.
 */
package app.signature;

import static org.junit.Assert.*;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    private static final String CERT = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * With a null array the package's signatures field stays unset, which models a package with no
     * signing data.
     */
    private static PackageInfo signedBy(String... certs) {
        PackageInfo info = new PackageInfo();
        if (certs != null) {
            info.signatures = new Signature[certs.length];
            for (int i = 0; i < certs.length; i++) {
                info.signatures[i] = new Signature(ComparableSignature.toBytes(certs[i]));
            }
        }
        return info;
    }

    @Test
    public void matchesOnlyASingleKnownSignature() {
        ComparableSignature known = new PrimaryKnownSignature(ComparableSignature.toBytes(CERT));
        ComparableSignature other = new SecondaryKnownSignature(ComparableSignature.toBytes(CERT + "!"));
        // The very instance passed in is returned, not an equal copy.
        assertSame(known, SignatureVerifier.matchKnownSignature(signedBy(CERT), other, known));
        assertNull(SignatureVerifier.matchKnownSignature(signedBy(CERT + "?"), other, known));
        // Two signatures give null even when both match a known one.
        assertNull(SignatureVerifier.matchKnownSignature(signedBy(CERT, CERT), known));
        assertNull(SignatureVerifier.matchKnownSignature(signedBy((String[]) null), known));
        // The app's own list does not accept the test certificate.
        assertNull(SignatureVerifier.matchKnownSignature(signedBy(CERT), KnownSignatures.all));
    }
}
