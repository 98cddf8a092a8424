/*
 * An input filter that holds the conversation message box to the activity's maxLength. When an
 * edit would overflow, it cuts the inserted text from its end one character at a time.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;

/**
 * Caps the message at activity.maxLength characters, trimming inserted
 * text from its end.
 */
public final class ConversationLengthFilter implements InputFilter {
    final TemplateSMSConversationViewActivity activity;

    public ConversationLengthFilter(TemplateSMSConversationViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        int newEnd = end;
        CharSequence replacement = null;
        try {
            // This measures the text as it would read after the edit. When that fits, the null
            // return accepts the edit unchanged.
            int newLength = new SpannableStringBuilder(dest).replace(dStart, dEnd, source, start, newEnd).length();
            if (newLength > this.activity.maxLength) {
                // Shorten the inserted text until the message fits the limit
                while (newEnd > start && newLength > this.activity.maxLength) {
                    newEnd--;
                    // For example, with 150 characters already typed, a limit of 160 and 15
                    // characters pasted at the cursor, the loop stops at newEnd equal to start
                    // plus 10.
                    newLength = new SpannableStringBuilder(dest).replace(dStart, dEnd, source, start, newEnd).length();
                }
                replacement = new SpannableStringBuilder(source, start, newEnd);
            }
            return replacement;
        } catch (Throwable th) {
            // Any failure while measuring returns null, which lets the edit through uncut.
            return null;
        }
    }
}
