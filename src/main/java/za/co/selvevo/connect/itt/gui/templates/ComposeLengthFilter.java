/*
 * An input filter that keeps the compose message within the activity's maxLength. When an edit
 * would overflow, it cuts the inserted text one character at a time from its end.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;

/**
 * Caps the message at activity.maxLength characters, trimming inserted
 * text from its end.
 */
public final class ComposeLengthFilter implements InputFilter {
    final TemplateSMSComposeActivity activity;

    public ComposeLengthFilter(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        CharSequence charSequence = null;
        int newEnd = end;
        try {
            // This builds the text as it would read after the edit, so the real resulting length
            // is measured, including any selection the edit replaces.
            int newLength = new SpannableStringBuilder(dest).replace(dStart, dEnd, source, start, end).length();
            if (newLength > this.activity.maxLength) {
                // Shorten the inserted text until the message fits the limit
                while (newEnd > start && newLength > this.activity.maxLength) {
                    newEnd--;
                    // For example, with 158 characters, a limit of 160 and five characters typed
                    // at the cursor, the length drops from 163 to 160 after three steps, so two
                    // characters are kept.
                    newLength = new SpannableStringBuilder(dest).replace(dStart, dEnd, source, start, newEnd).length();
                }
                charSequence = new SpannableStringBuilder(source, start, newEnd);
            }
        } catch (Throwable th) {
        }
        // Null accepts the edit unchanged. It is returned both when the edit already fits and when
        // measuring throws.
        return charSequence;
    }
}
