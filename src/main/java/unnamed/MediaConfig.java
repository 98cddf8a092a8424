/*
 * 160 samples at 8000 per second make each frame 20 ms.
 */
package unnamed;

/**
 * The audio a call carries: 8 kHz mono 16-bit samples in frames of 20 ms, as the voice codecs take
 * them.
 */
public class MediaConfig {

	public final int sampleRate = 8000;

	/**
	 * Samples in one frame.
	 */
	public final int frameSize = 160;
}
