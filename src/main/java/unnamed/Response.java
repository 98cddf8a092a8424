/*
 * Holds a server reply as an immutable name, code and message.
 */
package unnamed;

/**
 * A reply from the server: the name of the request it answers, a result code (0 is success) and a
 * message for the user.
 */
public class Response {

	private final String name;

	private final int code;

	private final String message;

	public Response(final String name, final int code, final String message) {
		this.name = name;
		this.code = code;
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// For example, a success for "fester.ui.get" with the message "OK" prints
		// fester.ui.get:0:OK.
		return name + ":" + code + ":" + message;
	}
}
