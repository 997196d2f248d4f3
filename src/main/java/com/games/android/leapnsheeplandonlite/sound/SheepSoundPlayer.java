/*
 * Singleton that loads fourteen sound effects into a SoundPool and plays them scaled to the music
 * stream volume. init must run before any playSound, since it creates the audio manager, the pool
 * and the sound ids. Most sounds play at once on the caller's thread; sound 1 is only flagged, and
 * the player's own thread, started by start, plays it after its next wake on GameThread.drawLock.
 * stop clears the loop flag, which that thread checks only after waking.
 */
package com.games.android.leapnsheeplandonlite.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.SurfaceHolder;

import com.games.android.leapnsheeplandonlite.GameThread;
import com.games.android.leapnsheeplandonlite.R;

public final class SheepSoundPlayer implements Runnable {
	private Context context = null;
	private AudioManager audioManager = null;
	private SoundPool soundPool = null;
	private int[] sounds = null;
	private float maxVolume;

	private SurfaceHolder surfaceHolder;

	private boolean ready;
	private boolean playSound = false;
	private int playSoundId;

	private final String name = "SheepMediaPlayer";
	private boolean alive = false;
	private Thread thread = null;

	/**
	 * Volatile so the double-checked locking in getInstance hands out a fully built instance.
	 */
	private static volatile SheepSoundPlayer instance = null;

	public static SheepSoundPlayer getInstance() {
		if (instance == null) {
			synchronized (SheepSoundPlayer.class) {
				if (instance == null) {
					instance = new SheepSoundPlayer();
				}
			}

		}

		return instance;
	}

	private SheepSoundPlayer() {
	}

	/**
	 * Play sound with index i; sound 1 is handed over to the sound thread
	 * @param i - index of sound
	 */
	public final void playSound(int i) {
		if (i != 1) {
			float musicVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume follows the music stream: at 9 of 15 steps, 0.6 times 0.15 gives 0.09.
			float volume = musicVolume * 0.15f;
			soundPool.play(sounds[i], volume, volume, 1, 0, 1.0f);
		} else {
			// The id is stored before the flag is raised because run reads the id once it sees the
			// flag.
			playSoundId = i;
			playSound = true;
		}
	}
	
	/**
	 * Initializes the player and loads the sounds
	 * @param context - context to load the sounds from
	 * @param surfaceHolder - holder of the game surface
	 */
	public final void init(Context context, SurfaceHolder surfaceHolder) {
		playSoundId = -1;
		ready = true;
		playSound = false;
		this.surfaceHolder = surfaceHolder;
		// Fourteen slots, indexes 0 to 13 as loaded below; any other index passed to playSound
		// throws.
		sounds = new int[14];
		this.context = context;

		// Load max volume value
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Up to 34 sounds can play at once on the music stream.
		soundPool = new SoundPool(34, AudioManager.STREAM_MUSIC, 40);

		// load sounds
		sounds[0] = soundPool.load(context, R.raw.spring_1, 1);
		sounds[1] = soundPool.load(context, R.raw.gulp, 1);
		sounds[2] = soundPool.load(context, R.raw.chime_up, 1);
		sounds[3] = soundPool.load(context, R.raw.floop_sfx, 1);
		sounds[4] = soundPool.load(context, R.raw.whah_whah, 1);
		sounds[5] = soundPool.load(context, R.raw.yay_z, 1);
		sounds[6] = soundPool.load(context, R.raw.ding, 1);
		sounds[7] = soundPool.load(context, R.raw.buzz, 1);
		sounds[8] = soundPool.load(context, R.raw.burp, 1);
		sounds[9] = soundPool.load(context, R.raw.yummy, 1);
		sounds[10] = soundPool.load(context, R.raw.all_done, 1);
		sounds[11] = soundPool.load(context, R.raw.no_more, 1);
		sounds[12] = soundPool.load(context, R.raw.stuffed, 1);
		sounds[13] = soundPool.load(context, R.raw.no_no, 1);
	}
	
	public final boolean isReady() {
		return this.ready;
	}

	public final void start() {
		this.thread = new Thread(this);
		this.thread.setName(this.name);
		this.thread.start();
	}

	public final Thread getThread() {
		return this.thread;
	}

	/**
	 * Only clears the flag; the thread exits after its next wake-up.
	 */
	public final void stop() {
		this.alive = false;
	}

	@Override
	public final void run() {
		alive = true;

		while (alive) {
			if (playSound) {
				float musicVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float volume = musicVolume * 0.15f;

				soundPool.play(sounds[playSoundId], volume, volume, 1, 0, 1.0f);
				playSound = false;
			}

			try {
				// Blocks until GameThread.drawLock is notified; any exception, including an
				// interrupt, is swallowed and the loop goes on.
				synchronized(GameThread.drawLock) { GameThread.drawLock.wait(); }
			} catch (Exception e) {
			}
		}

		// Drops a request still pending when the loop ends, so a later run does not play it.
		playSound = false;
	}
}
