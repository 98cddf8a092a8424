/*
 * Relays a MediaPlayer error to the UI thread and reports it to the sound manager's internal
 * listener.
 */
package unnamed;

final class ErrorReportTask implements Runnable {
    final PlayErrorListener listener;
    final int what;
    final int extra;

    ErrorReportTask(final PlayErrorListener listener, final int what, final int extra) {
        this.listener = listener;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // The two codes are joined as text, e.g. what 1 and extra 5 give "1, 5".
        this.listener.task.owner.internalListener.onSoundError(this.listener.task.source, this.listener.task.streamId, what+", "+extra);
    }
}
