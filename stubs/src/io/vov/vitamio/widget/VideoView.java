// Plain stand-in for the Vitamio video library (io.vov.vitamio): only what the app calls.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Plain stand-in for Vitamio's VideoView (a video renderer): plays through
 * android.media.MediaPlayer onto this SurfaceView. start/pause before the source is prepared
 * are remembered; prepared, completion, error and info reach the listeners on the main thread.
 */
public class VideoView extends SurfaceView {
	private android.media.MediaPlayer mp;
	private MediaPlayer player;
	private SurfaceHolder surface;
	private boolean prepared;
	private boolean playWanted;
	private int bufferPercentage;

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surface = holder;
				if (mp != null) {
					mp.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surface = null;
				if (mp != null) {
					mp.setDisplay(null);
				}
			}
		});
	}

	/** Scaling modes are not applied: the video fills the view. */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	/** Drops the current source and prepares the new one; the uri may be a bare file path. */
	public void setVideoURI(Uri uri) {
		release();
		final android.media.MediaPlayer newMp = new android.media.MediaPlayer();
		final MediaPlayer newPlayer = new MediaPlayer(newMp);
		mp = newMp;
		player = newPlayer;
		newMp.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer m) {
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(newPlayer);
				}
				if (playWanted) {
					newMp.start();
				}
			}
		});
		newMp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer m) {
				playWanted = false;
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(newPlayer);
				}
			}
		});
		newMp.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer m, int what, int extra) {
				prepared = false;
				playWanted = false;
				if (onErrorListener != null) {
					onErrorListener.onError(newPlayer, what, extra);
				}
				// The listener's answer is ignored here and no error dialog is ever shown, unlike
				// Vitamio's VideoView, which shows one when the listener returns false.
				return true;
			}
		});
		newMp.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer m, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(newPlayer, what, extra);
			}
		});
		newMp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer m, int percent) {
				bufferPercentage = percent;
			}
		});
		if (surface != null) {
			newMp.setDisplay(surface);
		}
		try {
			newMp.setDataSource(uri.toString());
			newMp.prepareAsync();
		} catch (final Exception e) {
			// An unreadable source is reported like a playback error, after this call returns.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (player == newPlayer && onErrorListener != null) {
						onErrorListener.onError(newPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				}
			});
		}
	}

	public void start() {
		playWanted = true;
		if (prepared) {
			mp.start();
		}
	}

	public void pause() {
		playWanted = false;
		if (prepared && mp.isPlaying()) {
			mp.pause();
		}
	}

	public boolean isPlaying() {
		return prepared && mp.isPlaying();
	}

	public void seekTo(long msec) {
		// A seek made before preparing is dropped in this stub, whereas Vitamio's VideoView keeps
		// it and seeks once the source is prepared.
		if (prepared) {
			mp.seekTo((int) msec);
		}
	}

	public long getCurrentPosition() {
		return prepared ? mp.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return prepared ? mp.getDuration() : 0;
	}

	public int getBufferPercentage() {
		return bufferPercentage;
	}

	public void stopPlayback() {
		release();
		playWanted = false;
	}

	private void release() {
		if (mp != null) {
			mp.release();
		}
		mp = null;
		player = null;
		prepared = false;
		bufferPercentage = 0;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}
}
