package app.session;

/**
 * One named value inside a Session, encrypted together with it when saved.
 */
public final class SessionEntry {
	public long id;
	public String name;
	public String value;
	public long timestamp;
}
