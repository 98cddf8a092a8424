/*
 * SoundListener that SoundManager creates for itself. It records the play count reported for each
 * sound id and forwards events to the caller's listener. When a sound finishes, it either plays
 * the url again or returns the player id to the free pool and reports the finish.
 */
package unnamed;

final class SoundEventForwarder implements SoundListener {
	final SoundManager manager;
	
	SoundEventForwarder(SoundManager manager) {
		super();
		this.manager = manager;
	}
	
	@Override
	public final void onSoundStarted(String url, int soundId, int playTimes) {
		// Any earlier count for this id is dropped; a playTimes of 0 or less leaves no entry, so
		// getLoopCount later returns 0.
		synchronized (this.manager.loopCounts) {
			if (this.manager.loopCounts.containsKey(soundId)) this.manager.loopCounts.remove(soundId);
			if (playTimes > 0) this.manager.loopCounts.put(soundId, playTimes);
		}
		
		if (this.manager.listener != null) {
			this.manager.listener.onSoundStarted(url, soundId, playTimes);
		}
	}

	@Override
	public final void onSoundError(String url, int soundId, String error) {
		if (this.manager.listener != null) this.manager.listener.onSoundError(url, soundId, error);
	}

	@Override
	public final void onSoundFinishedLoading(String url) {
		if (this.manager.listener != null) this.manager.listener.onSoundFinishedLoading(url);
	}

	@Override
	public final void onSoundFinishedPlaying(String url, int soundId, int playerId) {
		// Example: if a count of 3 is stored for soundId, getLoopCount returns 3, the player id
		// stays out of freeIds, and play(url, 3) runs again under a fresh id. The caller's
		// listener is not told about this finish.
		boolean additionallyPlaying = this.manager.getLoopCount(soundId) > 0;
		
		if (!additionallyPlaying) this.manager.freeIds.add(playerId);

		if (additionallyPlaying) {
			this.manager.play(url, this.manager.getLoopCount(soundId));
		} else if (this.manager.listener != null) {
			this.manager.listener.onSoundFinishedPlaying(url, soundId, playerId);
		}
	}
}
