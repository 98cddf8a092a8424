/*
 * Runs on the UI thread, telling the manager's internal listener that a stream finished, with its
 * source, stream id and player slot.
 */
package unnamed;

final class FinishedNotifier implements Runnable {
    final PlayCompletionListener listener;

    FinishedNotifier(final PlayCompletionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.task.owner.internalListener.onSoundFinishedPlaying(this.listener.task.source, this.listener.task.streamId, this.listener.playerId);
    }
}
