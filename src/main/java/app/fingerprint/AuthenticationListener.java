/*
 * Translates system fingerprint callbacks into AuthCallback calls for FingerprintAuthImpl. On
 * success it signs the owner's challenge with the Signature that the fingerprint unlocked, encodes
 * the signature with ByteEncoder and passes it to onSuccess. It reads and then clears the owner's
 * cryptoObject and cancellationSignal, so authenticate must have set them first.
 */
package app.fingerprint;

import android.annotation.SuppressLint;
import android.hardware.fingerprint.FingerprintManager;

import java.security.Signature;

import za.co.selvevo.connect.itt.util.ByteEncoder;

@SuppressLint("NewApi")
final class AuthenticationListener extends FingerprintManager.AuthenticationCallback {
	private AuthCallback  callback;
	final FingerprintAuthImpl owner;
	public AuthenticationListener(FingerprintAuthImpl owner, AuthCallback callback) {
		super();
		this.owner = owner;
		this.callback = callback;
	}
	@Override
	public final void onAuthenticationError(int errorCode, CharSequence errString) {
		super.onAuthenticationError(errorCode, errString);
		// Only a lockout is reported, as onError; every other error code produces no callback.
		switch (errorCode) {
			case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
				if (callback != null) {
					callback.onError();
				}
				break;
		}
	}
	@Override
	public final void onAuthenticationFailed() {
		super.onAuthenticationFailed();
		if (callback != null) {
			callback.onFailed();
		}
	}
	@Override
	public final void onAuthenticationHelp(int helpCode, CharSequence helpString) {
		super.onAuthenticationHelp(helpCode, helpString);
	}
	@Override
	public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		super.onAuthenticationSucceeded(result);
		// With no crypto object nothing is signed and no callback fires.
		if (owner.cryptoObject != null) {
			final Signature signature = owner.cryptoObject.getSignature();
			if (signature != null) {
				try {
					signature.update(owner.challenge.getBytes());
					final byte[] bytes = signature.sign();
					// A signing failure is reported as onFailed, the same as a rejected finger.
					final String value = new String(ByteEncoder.encode(bytes));
					if (callback != null) {
						callback.onSuccess(value);
					}
				} catch (Throwable t) {
					if (callback != null) {
						callback.onFailed();
					}
				}
			}
			// Cleared after each signing attempt, even a failed one, so the next authenticate
			// starts fresh.
			owner.cryptoObject = null;
			owner.cancellationSignal = null;
		}
	}
}
