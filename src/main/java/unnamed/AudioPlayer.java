/*
 * Owns one AudioTrack at a time: start creates and plays it if none exists, and stop releases it;
 * both are synchronized on the player.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the call's audio on the voice-call stream, holding as many frames as the jitter buffer
 * says before playing.
 */
public class AudioPlayer {

	private final MediaConfig config;

	private int jitterBuffer;

	private AudioTrack track;

	public AudioPlayer(final MediaConfig config, final int jitterBuffer) {
		this.config = config;
		this.jitterBuffer = jitterBuffer;
	}

	/**
	 * @param frames Frames to hold, 0 to 10; taken when the player next starts.
	 */
	public void setJitterBuffer(final int frames) {
		jitterBuffer = frames;
	}

	synchronized void start() {
		if (track == null) {
			final int minimum = AudioTrack.getMinBufferSize(config.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer holds the jitter frames plus one, at two bytes per 16-bit sample: with
			// jitterBuffer 3 and frameSize 160 that is 4 × 160 × 2 = 1280 bytes, unless the
			// platform minimum is larger.
			track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, config.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(minimum, (jitterBuffer + 1) * config.frameSize * 2), AudioTrack.MODE_STREAM);
			track.play();
		}
	}

	synchronized void stop() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}
}
