/*
 * Fingerprint contract: setKeys chooses key and challenge before authenticate reports via
 * AuthCallback; cancel aborts.
 */
package app.fingerprint;

import android.content.Context;

public abstract class FingerprintAuth {
	public abstract void setKeys(String name, String challenge);
	public abstract boolean isAvailable(Context context);
	public abstract void authenticate(Context context, final AuthCallback callback);
	public abstract void cancel();
}
