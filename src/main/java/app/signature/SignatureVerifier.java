/*
 * Checks a package's signing certificate against a list of accepted signatures.
 * matchKnownSignature returns null when PackageInfo has no signatures array or more than one
 * entry; otherwise it wraps the single signature's bytes in a FixedSignature and returns the first
 * listed entry whose equals accepts it. It returns null if none does, which includes an empty
 * list.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public class SignatureVerifier {

    public static SignatureVerifier instance;

    public SignatureVerifier(Context context) {
        context.getApplicationContext();
    }

    public static ComparableSignature matchKnownSignature(
            PackageInfo packageInfo,
            ComparableSignature... whitelistedSignatures) {

        if (packageInfo.signatures == null) {
            return null;
        }

        if (packageInfo.signatures.length != 1) {
            // Reject multiple signatures
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }

        ComparableSignature sig = new FixedSignature(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < whitelistedSignatures.length; i++) {
            if (whitelistedSignatures[i].equals(sig)) {
                return whitelistedSignatures[i];
            }
        }
        return null;
    }
}
