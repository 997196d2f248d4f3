package com.games.android.leapnsheeplandonlite.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Process-wide singleton wrapping one MediaPlayer; load must run before play, stop, pause or
 * resume, which all dereference the player.
 */
public final class BackgroundMusicPlayer {
	private AudioManager audioManager = null;
	private final String tag = "BounceBackgroundMediaPlayer";
	private Context context = null;
	private MediaPlayer mediaPlayer = null;
	private int resourceId = -1;
	private SurfaceHolder surfaceHolder = null;
	private boolean paused = false;

	private static volatile BackgroundMusicPlayer instance = null;

	/**
	 * Double-checked locking; the volatile field makes the instance published inside the lock
	 * visible to threads that skip it.
	 */
	public static BackgroundMusicPlayer getInstance() {
		if (instance == null) {
			synchronized (BackgroundMusicPlayer.class) {
				if (instance == null) {
					instance = new BackgroundMusicPlayer();
				}
			}

		}

		return instance;
	}

	private BackgroundMusicPlayer() {
	}
	
	public final void load(Context ctxt, int resourceIdent, SurfaceHolder holder) {
		this.surfaceHolder = holder;
		this.context = ctxt;
		this.resourceId = resourceIdent;

		// A load with no player (the first, or the first after stop) creates it and captures the
		// audio manager; a load onto a live player only swaps the data source.
		if (this.mediaPlayer == null) {
			this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			this.mediaPlayer = MediaPlayer.create(ctxt, resourceId);
		} else {
			// reuse the existing player for the new resource
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(resourceIdent);
			// Failures are swallowed, so after a bad resource the player may be left reset and
			// unprepared, and the descriptor is not closed.
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mediaPlayer.prepare();
				afd.close();
			} catch (IllegalArgumentException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
		}
	}
	
	public final synchronized void play() {
		// Scales by the user's music volume; e.g. 6 of 15 gives 0.4, times 0.6 is 0.24.
		float musicVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = musicVolume * 0.6f;
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
		
		paused = false;
	}
	
	public final void stop() {
		// Locks on the surface holder passed to load, so these calls serialize with code holding
		// that same lock; a null holder throws here.
		synchronized (surfaceHolder) {
			mediaPlayer.stop();
			// A stopped player cannot start again unprepared, so it is released and the next
			// game's load creates a new one.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public final boolean pause() {
		synchronized (surfaceHolder) {
			mediaPlayer.pause();
		}
		
		paused = true;
		
		// Always returns true after pausing.
		return paused;
	}

	public final boolean resume() {
		synchronized (surfaceHolder) {
			mediaPlayer.start();
		}
		
		paused = false;
		
		// Always returns false after resuming.
		return paused;
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	public final boolean isLoaded() {
		return mediaPlayer != null;
	}
	
}
