package app.session;

/**
 * One command APDU and its response inside a Session, encrypted together with it when saved.
 */
public final class SessionEntry {
	public long startTime;
	public String command;
	public String response;
	public long endTime;
}
