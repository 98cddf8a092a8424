package unnamed;

/**
 * Events from SoundManager; SoundEventForwarder relays each one to the user's listener.
 */
public interface SoundListener {
	void onSoundStarted(String path, int id, int playCount);
	void onSoundFinishedPlaying(String path, int id, int playerId);
	void onSoundError(String path, int id, String error);
	void onSoundFinishedLoading(String path);
}
