/*
 * The callback that the dismiss button's listener runs after it closes the options dialog.
 */
package za.co.selvevo.connect.itt.gui.templates;

public interface DismissCallback {
    void onDismiss();
}
