/*
 * PlayerAction that stops a playing MediaPlayer and removes soundId's entry from the manager's
 * players map.
 */
package unnamed;

import android.media.MediaPlayer;

public final class StopSoundAction extends PlayerAction {
	final SoundManager manager;
	final int soundId;

	public StopSoundAction(SoundManager manager, int soundId) {
		super((byte) 0);
		this.manager = manager;
		this.soundId = soundId;
	}

	@Override
	protected final void configure(MediaPlayer player) {
		if (player.isPlaying()) player.stop();
		
		// applyToPlayer already holds this lock when it calls configure; Java monitors are
		// reentrant, so this block does not wait.
		synchronized (this.manager.players) {
			this.manager.players.remove(this.soundId);
		}
	}
}
