/*
 * Static helpers for call audio: turning a setting into a microphone level and building a call's
 * media stream.
 */
package unnamed;

/**
 * Audio for calls.
 */
public class AudioHelper {

	/**
	 * @param setting The microphone level as the server's setting gives it, 0 to 10.
	 * @return The level, kept within 0 to 10; 5 when the setting is missing or no number.
	 */
	public static int toVolume(final String setting) {
		try {
			// For example "12" gives 10 and "-3" gives 0; any RuntimeException from parsing gives
			// 5.
			return Math.max(0, Math.min(10, StringUtils.toInt(setting)));
		} catch (RuntimeException e) {
			return 5;
		}
	}

	/**
	 * @return The audio of the call, not yet started.
	 */
	public static MediaStream createStream(final Call call, final MediaConfig config, final int format, final int jitterBuffer, final int volume) {
		return new MediaStream(config, format, jitterBuffer, volume);
	}
}
