/*
 * PlayerAction that starts the given MediaPlayer only when it is not already playing.
 */
package unnamed;

import android.media.MediaPlayer;

public final class ResumeSoundAction extends PlayerAction {
	final SoundManager manager;

	public ResumeSoundAction(SoundManager manager) {
		super((byte) 0);
		this.manager = manager;
	}

	@Override
	protected final void configure(MediaPlayer player) {
		if (!player.isPlaying()) player.start();
	}
}
