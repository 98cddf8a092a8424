/*
 * Carries the server's cause for a refused call.
 */
package unnamed;

/**
 * Why the other end or the server refused a call.
 */
public class RejectReason {

	/**
	 * The cause as the server gave it.
	 */
	public final String cause;

	public RejectReason(final String cause) {
		this.cause = cause;
	}
}
