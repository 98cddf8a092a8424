/*
 * Wraps the other party's number.
 */
package unnamed;

/**
 * The other end of a call.
 */
public class RemoteParty {

	private final String number;

	public RemoteParty(final String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public String toString() {
		// Prints as the bare number, which is the form MediaStream's start log shows.
		return number;
	}
}
