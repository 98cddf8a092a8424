/*
 * Runnable that opens MediaPlayerActivity for a video. It passes the video's k() and r() values as
 * mediaId and mediaUri, the fixed type "video", and the play count as extras.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.wikitude.architect.abstraction.video.VideoObject;
import com.wikitude.tools.activities.MediaPlayerActivity;

final class VideoPlayLauncher implements Runnable {
	final Activity activity;
	final VideoObject video;
	final int playTimes;

	VideoPlayLauncher(Activity activity, VideoObject video, int playTimes) {
		this.activity = activity;
		this.video = video;
		this.playTimes = playTimes;
	}

	public final void run() {
		final Intent mediaPlayIntent = new Intent(
				activity, MediaPlayerActivity.class);
		mediaPlayIntent.putExtra("mediaId", video.k());
		mediaPlayIntent.putExtra("mediaUri", video.r());
		mediaPlayIntent.putExtra("mediatype", "video");
		mediaPlayIntent.putExtra("mediaPlayTimes", playTimes);
		// The activity is launched from the stored Activity, so it starts on top of that
		// activity's task.
		activity.startActivity(mediaPlayIntent);
	}
}
