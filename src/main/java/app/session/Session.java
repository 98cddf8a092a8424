/*
 * A recorded session: id, creation time and its command/response entries.
 */
package app.session;

import java.util.ArrayList;
import java.util.List;

public final class Session {
	public long id;
	public long createdAt;
	public List<SessionEntry> entries = new ArrayList<SessionEntry>();
}
