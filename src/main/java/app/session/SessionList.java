/*
 * Holds the sessions that SessionStore.loadSessions managed to decrypt and parse.
 */
package app.session;

import java.util.List;

public final class SessionList {
	List<Session> sessions;
}
