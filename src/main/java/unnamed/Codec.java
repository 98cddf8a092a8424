/*
 * Lists the voice codecs with their stored number, signalling format bit and label resource, and
 * maps a stored number back to a codec.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.R;

/**
 * The voice codecs a call can use, stored in the settings by {@link #value}.
 */
public enum Codec {

	GSM(0, 0x2, R.string.GSM), ULAW(1, 0x4, R.string.ULAW), ALAW(2, 0x8, R.string.ALAW), G729(3, 0x100, R.string.G729);

	/**
	 * The number the setting stores; the same as {@link #value}.
	 */
	public final int id;

	/**
	 * The number the setting stores.
	 */
	public final int value;

	/**
	 * The codec's media format bit in the call's signalling (IAX2 format bits).
	 */
	public final int format;

	/**
	 * The codec's name for the settings screen.
	 */
	public final int labelResId;

	private Codec(final int id, final int format, final int labelResId) {
		this.id = id;
		// value always equals id, so either can be stored.
		this.value = id;
		this.format = format;
		this.labelResId = labelResId;
	}

	/**
	 * @return The codec stored as the number, or GSM for an unknown number.
	 */
	public static Codec fromId(final int id) {
		// A linear scan of the four codecs; an unknown stored number, such as 7, falls back to
		// GSM.
		for (Codec codec : values()) {
			if (codec.id == id) {
				return codec;
			}
		}
		return GSM;
	}
}
