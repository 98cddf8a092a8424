/*
 * Owns one AudioRecord on the microphone at a time: start creates and starts it if none exists,
 * and stop stops and releases it; both are synchronized.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Takes the call's audio from the microphone.
 */
public class AudioRecorder {

	private final MediaConfig config;

	private int volume;

	private AudioRecord record;

	public AudioRecorder(final MediaConfig config, final int volume) {
		this.config = config;
		this.volume = volume;
	}

	/**
	 * @param level The microphone level, 0 to 10, for the frames the call sends.
	 */
	public void setVolume(final int level) {
		volume = level;
	}

	synchronized void start() {
		if (record == null) {
			final int minimum = AudioRecord.getMinBufferSize(config.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is at least one frame of 16-bit mono samples, frameSize × 2 bytes, or the
			// platform minimum when that is larger.
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(minimum, config.frameSize * 2));
			record.startRecording();
		}
	}

	synchronized void stop() {
		if (record != null) {
			record.stop();
			record.release();
			record = null;
		}
	}
}
