package app.credentials;

/**
 * Holds username, password, device id and token, readable only within this package.
 */
public final class Credentials {
	String username;
	String password;
	String deviceId;
	String token;

	public Credentials(String username, String password, String deviceId, String token) {
		this.username = username;
		this.password = password;
		this.deviceId = deviceId;
		this.token    = token;
	}
}
