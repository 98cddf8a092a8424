/*
 * Coordinates sound playback. play() gives each request a new numeric id and runs a PlayTask on
 * its own thread. load() runs LoadTask threads, allowing at most four at once and queuing the rest
 * in pendingTasks until onLoadFinished starts them in order. Players are looked up by id in
 * players, which is also the lock for pausing and for applying a PlayerAction. internalListener, a
 * SoundEventForwarder, keeps play counts and forwards events to the caller's listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundManager {
	private static final String TAG = SoundManager.class.getSimpleName();
	
	public final Map<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
	
	// 15 slots for media players
	public final MediaPlayer[] playerSlots = new MediaPlayer[15];
	/**
	 * Free player slot indices; the constructor fills it with 0 to 14, one per entry of
	 * playerSlots.
	 */
	public final List<Integer> freeIds = new ArrayList<Integer>();
	
	// incremented before use, so ids start with one
	private int nextId = 0;
	
	public final Map<String, List<Integer>> soundIds = new HashMap<String, List<Integer>>();
	final Map<String, String> assetPaths = new HashMap<String, String>();
	public final List<Integer> playingIds = new ArrayList<Integer>();
	/**
	 * Load tasks waiting for a free slot, run oldest first; this list is also the lock for
	 * activeLoads.
	 */
	final List<Runnable> pendingTasks = new ArrayList<Runnable>();
	/**
	 * Number of load threads started and not yet reported by onLoadFinished.
	 */
	Integer activeLoads = 0;
	
	/**
	 * Play counts by sound id, written by SoundEventForwarder under this map's lock.
	 */
	final HashMap<Integer, Integer> loopCounts = new HashMap<Integer, Integer>();
	
	final SoundListener internalListener;
	final SoundListener listener;
	final Activity activity;
	
	public SoundManager(Activity activity, SoundListener listener) {
		this.internalListener = new SoundEventForwarder(this);
				
		this.activity = activity;
		this.listener = listener;
		
		for (int i = 0; i < playerSlots.length; i++) {
			this.freeIds.add(i);
		}
	}
	
	/**
	 * Returns 0 for any id that has no stored count.
	 */
	int getLoopCount(int soundId) {
		if (loopCounts == null || !loopCounts.containsKey(soundId)) return 0;
		else return loopCounts.get(soundId);
	}
	
	static InputStream openAssetStream(Context context, String originalPath) throws IOException {
		if (originalPath.contains("/android_asset/")) {
			String assetPath = originalPath.substring(originalPath.indexOf("/android_asset/") + "/android_asset/".length());
			return context.getAssets().open(assetPath);
		} else {
			return new URL(originalPath).openStream();
		}
	}
	
	/**
	 * Same prefix rule as openAssetStream; paths without "/android_asset/" are returned unchanged.
	 */
	public static String stripAssetPrefix(String path) {
		if (path.contains("/android_asset/")) {
			return path.substring(path.indexOf("/android_asset/") + "/android_asset/".length());
		} else {
			return path;
		}
	}
	
	// a load finished; start the next pending one, if any
	void onLoadFinished() {
		synchronized (this.pendingTasks) {
			// Example: with 4 loads active and 2 queued, a finish drops the count to 3, starts the
			// oldest queued task, and brings it back to 4.
			this.activeLoads--;
			if (this.pendingTasks.size() > 0) {
				Runnable task = this.pendingTasks.get(0);
				this.activeLoads++;
				new Thread(task).start();
				this.pendingTasks.remove(0);
			}
		}
	}
	
	public final void pauseAll() {
		synchronized (this.players) {
			// Ids in playingIds with no player are skipped, and players that are not playing are
			// left alone.
			for (Integer playingId : this.playingIds) {
				MediaPlayer player = this.players.get(playingId);
				if (player != null && player.isPlaying()) player.pause();
			}
		}
	}
	
	public final void applyToPlayer(int soundId, PlayerAction action) {
		synchronized (this.players) {
			// The action runs while the players lock is held, so actions such as StopSoundAction
			// can change the map safely.
			MediaPlayer player = this.players.get(soundId);
			if (player != null) {
				action.configure(player);
			}
		}
	}
	
	public final synchronized int play(String url, int playTimes) {
		// The method is synchronized, so every call gets a distinct id; the first id is 1.
		this.nextId++;
		
		final Integer playId = this.nextId;
		new Thread(new PlayTask(this, url, playTimes, playId)).start();
		// The id is returned before the thread has begun playback.
		return playId;
	}
	
	public final synchronized void load(String url) {
		Runnable task = new LoadTask(this, url);
		synchronized (this.pendingTasks) {
			// New loads start only while fewer than four are active; otherwise they wait in
			// pendingTasks.
			if (this.activeLoads > 3) {
				this.pendingTasks.add(task);
			} else {
				this.activeLoads++;
				new Thread(task).start();
			}
		}
	}
}
