/*
 * Holds the compose activity for a widget listener and declares no methods of its own.
 */
package za.co.selvevo.connect.itt.gui.templates;

import za.co.selvevo.connect.itt.gui.widget.WidgetListener;

final class ComposeWidgetListener implements WidgetListener {
    final TemplateSMSComposeActivity activity;

    ComposeWidgetListener(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }
}
