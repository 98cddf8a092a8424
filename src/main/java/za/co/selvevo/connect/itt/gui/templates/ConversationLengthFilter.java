package za.co.selvevo.connect.itt.gui.templates;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import za.co.selvevo.connect.itt.util.Strings;

/**
 * Caps the message at activity.maxLength as counted by Strings.countCharacters, trimming inserted
 * text from its end.
 */
final class ConversationLengthFilter implements InputFilter {
    final TemplateSMSConversationViewActivity activity;

    ConversationLengthFilter(TemplateSMSConversationViewActivity tscvs) {
        activity = tscvs;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        int newEnd = end;
        // A null result keeps the input unchanged.
        CharSequence obj = null;
        try {
            int newLength = Strings.countCharacters(new SpannableStringBuilder(dest).replace(dStart, dEnd, source, start, newEnd).toString().toCharArray());
            if (newLength > this.activity.maxLength) {
                // Shorten the inserted text until the message fits the limit
                while (newEnd > start && newLength > this.activity.maxLength) {
                    newEnd--;
                    newLength = Strings.countCharacters(new SpannableStringBuilder(dest).replace(dStart, dEnd, source, start, newEnd).toString().toCharArray());
                }
                // If nothing fits, newEnd equals start and the inserted text is dropped entirely.
                obj = new SpannableStringBuilder(source, start, newEnd);
            }
            return obj;
        } catch (Throwable th) {
            // Any error lets the input through unchanged.
            return null;
        }
    }
}
