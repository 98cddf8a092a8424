/*
 * Holds a call's audio settings together with the one player and one recorder built from them at
 * construction. Each call opens both through start and closes both through stop, the recorder
 * first each time. The player takes the jitter buffer and the recorder takes the volume only when
 * they are built. Later writes to the public fields are not passed on to them by this class.
 */
package unnamed;

/**
 * The two-way audio of a call: the microphone through {@link #recorder}, the earpiece through
 * {@link #player}. It is made once per registration and started and stopped for each call.
 */
public class MediaStream {

	/**
	 * The {@link Codec#format} the audio is coded in.
	 */
	public int format;

	/**
	 * Frames held before playing, 0 to 10.
	 */
	public int jitterBuffer;

	/**
	 * The microphone level, 0 to 10.
	 */
	public int volume;

	public final AudioPlayer player;

	public final AudioRecorder recorder;

	public MediaStream(final MediaConfig config, final int format, final int jitterBuffer, final int volume) {
		this.format = format;
		this.jitterBuffer = jitterBuffer;
		this.volume = volume;
		// The player and recorder keep the values given here; nothing in this class passes a later
		// change of the fields on to them.
		player = new AudioPlayer(config, jitterBuffer);
		recorder = new AudioRecorder(config, volume);
	}

	/**
	 * Opens the microphone and the earpiece for the call; does nothing when they are open.
	 */
	public void start(final RemoteParty remoteParty) {
		LogUtil.debug("MediaStream", "start [" + remoteParty + "]");
		recorder.start();
		player.start();
	}

	public void stop() {
		recorder.stop();
		player.stop();
	}
}
