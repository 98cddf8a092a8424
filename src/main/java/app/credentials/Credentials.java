package app.credentials;

/**
 * Holds a pending token's confirm type, vPAN enrollment id, provision response and activate flag,
 * readable only within this package.
 */
public final class Credentials {
	String confirmType;
	String enrollmentId;
	String provisionResponse;
	String activate;

	public Credentials(String confirmType, String enrollmentId, String provisionResponse, String activate) {
		this.confirmType = confirmType;
		this.enrollmentId = enrollmentId;
		this.provisionResponse = provisionResponse;
		this.activate = activate;
	}
}
