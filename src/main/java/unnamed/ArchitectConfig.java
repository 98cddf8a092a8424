/*
 * Mutable holder that groups an activity, an ArchitectView, shared preferences, a cache key and a
 * running flag, shared by reference with ArchitectResetRunnable.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.wikitude.architect.ArchitectView;

public final class ArchitectConfig {
    public Activity     activity;

    public ArchitectView       architectView;
    public SharedPreferences   preferences;
    public String              cacheKey;

    public boolean running;
}
