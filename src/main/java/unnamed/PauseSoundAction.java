/*
 * PlayerAction that pauses the given MediaPlayer only while it is playing.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PauseSoundAction extends PlayerAction {
	final SoundManager manager;

	public PauseSoundAction(SoundManager manager) {
		super((byte) 0);
		this.manager = manager;
	}

	@Override
	protected final void configure(MediaPlayer player) {
		if (player.isPlaying()) player.pause();
	}
}
