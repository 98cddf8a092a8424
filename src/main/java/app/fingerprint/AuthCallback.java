/*
 * Reports fingerprint outcomes: a signed value, failure, error or unavailability.
 */
package app.fingerprint;

public interface AuthCallback {
	void onSuccess(String value);
	void onFailed();
	void onError();
	void onUnavailable();
}
