/*
 * Base for actions that set up a MediaPlayer through configure().
 */
package unnamed;

import android.media.MediaPlayer;

public abstract class PlayerAction {
    private PlayerAction() {}

    PlayerAction(byte unused) {
        this();
    }

    protected abstract void configure(MediaPlayer player);
}
