// Plain stand-in for the Vitamio video library (io.vov.vitamio): only what the app calls.
package io.vov.vitamio;

/**
 * Plain stand-in for Vitamio's MediaPlayer (a video renderer): the handle VideoView passes to
 * its listeners, backed by an android.media.MediaPlayer.
 */
public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private final android.media.MediaPlayer mp;

	public MediaPlayer(android.media.MediaPlayer mp) {
		this.mp = mp;
	}

	public void seekTo(long msec) {
		mp.seekTo((int) msec);
	}

	public long getDuration() {
		return mp.getDuration();
	}

	public void reset() {
		mp.reset();
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
