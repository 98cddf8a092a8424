/*
 * Operations on one account's call session: start, unregister, setCodec and close act on the
 * session, while answer, hangup, reject and sendDtmf act on one call named by its RemoteParty.
 */
package unnamed;

/**
 * The signalling session of one VoIP account with its server: registration and the calls made
 * and taken on it. Its implementation calls back the phone service as calls progress.
 */
public interface Call {

	/**
	 * Starts the session.
	 *
	 * @param register true to register the account for incoming calls, false to only place calls.
	 */
	void start(boolean register);

	void unregister();

	/**
	 * @param dnis The number to call.
	 * @return The party called.
	 */
	RemoteParty dial(String dnis);

	void answer(RemoteParty remoteParty);

	void hangup(RemoteParty remoteParty);

	void reject(RemoteParty remoteParty);

	void sendDtmf(RemoteParty remoteParty, String digit);

	/**
	 * @param format The {@link Codec#format} to offer on new calls.
	 */
	void setCodec(int format);

	/**
	 * Ends the session and frees what it holds.
	 */
	void close();
}
