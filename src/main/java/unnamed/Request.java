/*
 * Pairs a request name with its payload as two immutable strings.
 */
package unnamed;

/**
 * A request sent to the server: its name ("fester.*") and its payload, which the reply of the same
 * name answers. For "fester.icons.get" the payload is the requested icon ids, comma-separated.
 */
public class Request {

	public final String name;

	public final String data;

	public Request(final String name, final String data) {
		this.name = name;
		this.data = data;
	}

	@Override
	public String toString() {
		// For example, "fester.icons.get" with "a,b" prints as fester.icons.get[a,b].
		return name + "[" + data + "]";
	}
}
