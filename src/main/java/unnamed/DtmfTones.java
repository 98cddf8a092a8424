/*
 * Maps each keypad label to a ToneGenerator DTMF constant, with star mapped to TONE_DTMF_S and
 * hash to TONE_DTMF_P. A label not in the map gets null from get, so check for it before unboxing.
 */
package unnamed;

import android.media.ToneGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * The tone each key of the call screen's keypad plays.
 */
public final class DtmfTones {

	public static final Map<String, Integer> tones = new HashMap<String, Integer>();

	static {
		tones.put("0", ToneGenerator.TONE_DTMF_0);
		tones.put("1", ToneGenerator.TONE_DTMF_1);
		tones.put("2", ToneGenerator.TONE_DTMF_2);
		tones.put("3", ToneGenerator.TONE_DTMF_3);
		tones.put("4", ToneGenerator.TONE_DTMF_4);
		tones.put("5", ToneGenerator.TONE_DTMF_5);
		tones.put("6", ToneGenerator.TONE_DTMF_6);
		tones.put("7", ToneGenerator.TONE_DTMF_7);
		tones.put("8", ToneGenerator.TONE_DTMF_8);
		tones.put("9", ToneGenerator.TONE_DTMF_9);
		tones.put("*", ToneGenerator.TONE_DTMF_S);
		tones.put("#", ToneGenerator.TONE_DTMF_P);
	}

	private DtmfTones() {
	}
}
