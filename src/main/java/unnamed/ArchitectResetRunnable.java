/*
 * Runnable that clears the shared config's running flag first, then calls a() on that config's
 * ArchitectView.
 */
package unnamed;

public final class ArchitectResetRunnable implements Runnable {
    final ArchitectConfig config;
    public ArchitectResetRunnable(ArchitectConfig config) {
        this.config = config;
    }
    public final void run() {
        this.config.running = false;
        this.config.architectView.a();
    }
}
