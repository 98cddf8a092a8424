/*
 * Runs fingerprint authentication on Android M and later, gated by the USE_FINGERPRINT permission.
 * setKeys stores the key name and challenge; authenticate loads that key's Signature through
 * KeyHelper, wraps it in a CryptoObject and starts the system scan with an AuthenticationListener,
 * which later signs the challenge. cryptoObject and cancellationSignal are shared with that
 * listener and cleared by it or by cancel. Below M every method does nothing or returns false.
 */
package app.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import fnb.security.KeyHelper;

import java.security.Signature;

public final class FingerprintAuthImpl extends FingerprintAuth {

	private String keyName;
	String challenge;
	CancellationSignal cancellationSignal;
	FingerprintManager.CryptoObject cryptoObject;

	@Override
	public final void setKeys(String name, String challenge) {
		keyName = name;
		this.challenge = challenge;
	}

	@Override
	public final boolean isAvailable(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
				return false;
			} else {
				final FingerprintManager mgr = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
				if (mgr == null) {
					return false;
				} else {
					try {
						return mgr.hasEnrolledFingerprints();
					} catch (Throwable t) {
						return false;
					}
				}
			}
		}
		return false;
	}

	@Override
	public final void authenticate(Context context, final AuthCallback callback) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				KeyHelper.getInstance(context);
				final Signature signature = KeyHelper.getSignature(keyName);
				if (signature != null) {
					cryptoObject     = new FingerprintManager.CryptoObject(signature);
					// If the permission is missing or no manager exists, no callback is invoked at
					// all.
					if (cryptoObject != null && android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
						final FingerprintManager mgr = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
						if (mgr != null) {
							cancellationSignal = new CancellationSignal();
							final AuthenticationListener listener = new AuthenticationListener(this, callback);
							mgr.authenticate(cryptoObject, cancellationSignal, 0, listener, null);
						}
					}
				} else if (callback != null) {
					callback.onUnavailable();
				}
			} catch (Throwable t) {
				if (callback != null) {
					callback.onError();
				}
			}
		}
	}

	@Override
	public final void cancel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (cancellationSignal != null) {
				cancellationSignal.cancel();
				cancellationSignal = null;
			}
			// The crypto object is dropped even when no scan was running.
			cryptoObject       = null;
		}
	}
}
