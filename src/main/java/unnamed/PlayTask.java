/*
 * Plays one sound stream on a pooled MediaPlayer taken from the manager's free slot list, holding
 * the players and freeIds locks throughout. It uses the first free slot, creating its player or
 * resetting the old one. The data source comes from a downloaded copy recorded by a load, else
 * from a bundled asset or the source URL itself. After prepare it records the stream under its
 * source, starts it, marks it playing and attaches error and completion listeners that share this
 * task and the slot id. Any failure returns the slot and reports the error.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

final class PlayTask implements Runnable {
    final SoundManager owner;
    final String source;
    final int loops;
    /**
     * Key under which the player is stored in players and listed in playingIds and soundIds.
     */
    final Integer streamId;

    PlayTask(final SoundManager owner, final String source, final int loops, final Integer streamId) {
        this.owner = owner;
        this.source = source;
        this.loops = loops;
        this.streamId = streamId;
    }

    @Override
    public final void run() {
        synchronized (this.owner.players) {
            synchronized (this.owner.freeIds) {
                Integer usedId = null;
                try {
                    // With no free slot the common catch reports the error; usedId is still null,
                    // so nothing is added back.
                    if (this.owner.freeIds.size() <= 0) {
                        throw new IOException("Too many mediaplayers in use");
                    }

                    // A slot holds null until its first use; a reused player needs reset() before
                    // it can take a new data source.
                    if (this.owner.playerSlots[this.owner.freeIds.get(0)] == null) {
                        this.owner.playerSlots[this.owner.freeIds.get(0)] = new MediaPlayer();
                    } else {
                        this.owner.playerSlots[this.owner.freeIds.get(0)].reset();
                    }

                    usedId = this.owner.freeIds.get(0);
                    final MediaPlayer player = this.owner.playerSlots[usedId];
                    // remove(Integer) removes by value, not by index; the slot stays out of
                    // freeIds until the error listener, or a failure below, adds it back.
                    this.owner.freeIds.remove(usedId);

                    // Stays false when no downloaded copy exists or reading it fails, so the URL
                    // branch below runs.
                    boolean setDataSource = false;

                    // Prefer a previously downloaded local copy of the source
                    if (this.owner.assetPaths.containsKey(this.source)) {
                        try {
                            final File file = new File(this.owner.assetPaths.get(this.source));

                            if (file.exists() && file.isFile()) {
                                final FileInputStream inputStream = new FileInputStream(file);

                                try {
                                    player.setDataSource(inputStream.getFD());
                                } finally {
                                    // The stream can be closed once setDataSource returns, because
                                    // the player no longer needs the caller's descriptor.
                                    inputStream.close();
                                }

                                setDataSource = true;
                            }
                        } catch (Exception ignore) {}
                    }

                    if (!setDataSource) {
                        final URL url = new URL(this.source);

                        if (Utils.isLocalFileUrl(url)) {
                            // Assets are opened by path after the URL prefix is stripped; the
                            // start offset and length locate the sound's bytes inside the
                            // descriptor's file.
                            final AssetFileDescriptor fileDescriptor = this.owner.activity.getAssets().openFd(SoundManager.stripAssetPrefix(url.toString()));

                            try {
                                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                            } finally {
                                fileDescriptor.close();
                            }
                        } else {
                            player.setDataSource(this.source);
                        }
                    }
                    // Only a negative loops count makes the player loop; with 0 or more it plays
                    // through once here.
                    player.setLooping(this.loops < 0);
                    // Synchronous prepare must finish before start(); if it throws, the catch
                    // frees the slot.
                    player.prepare();
                    this.owner.players.put(this.streamId, player);

                    // soundIds maps each source to the stream ids started for it, creating the
                    // list on the first stream.
                    if (!this.owner.soundIds.containsKey(this.source)) {
                        this.owner.soundIds.put(this.source, new ArrayList<Integer>());
                    }
                    this.owner.soundIds.get(this.source).add(this.streamId);

                    player.start();
                    if (this.loops >= 0) {
                        // Started is reported only for non-negative loops, as loops-1, e.g. loops
                        // 3 reports 2.
                        this.owner.internalListener.onSoundStarted(this.source, this.streamId, this.loops-1);
                    }
                    this.owner.playingIds.add(this.streamId);
                    // Listeners carry usedId so the error listener can return this slot to
                    // freeIds.
                    player.setOnErrorListener(new PlayErrorListener(this, usedId));
                    player.setOnCompletionListener(new PlayCompletionListener(this, usedId));
                } catch (Exception e) {
                    // usedId is set only after a slot was taken, so an early failure adds nothing
                    // back.
                    if (usedId != null) {
                        this.owner.freeIds.add(usedId);
                    }
                    this.owner.internalListener.onSoundError(this.source, this.streamId, e.getMessage());
                }
            }
        }
    }
}
