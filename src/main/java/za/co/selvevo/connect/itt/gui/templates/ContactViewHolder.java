/*
 * Keeps a row's name and number views, so a reused row can skip finding them again.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.TextView;

final class ContactViewHolder {
    final TextView nameView;
    final TextView numberView;

    ContactViewHolder(TextView nameView, TextView numberView) {
        this.nameView = nameView;
        this.numberView = numberView;
    }
}
