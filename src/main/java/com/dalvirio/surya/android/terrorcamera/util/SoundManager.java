/*
 * getInstance builds the pool on its first call, using the application context, and loads every
 * Sound's raw resource. mSoundIds keeps the pool's id at each Sound's ordinal, and play looks it
 * up there.
 */
package com.dalvirio.surya.android.terrorcamera.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dalvirio.surya.android.terrorcamera.R;

/**
 * Plays the app's short sounds through one SoundPool, loaded once for the whole app.
 */
public class SoundManager {

	public enum Sound {
		Shutter(R.raw.shutter);

		private final int mRawId;

		Sound(int rawId) {
			mRawId = rawId;
		}
	}

	private static SoundManager sInstance;

	private final SoundPool mSoundPool;
	private final int[] mSoundIds = new int[Sound.values().length];

	private SoundManager(Context context) {
		// One stream per Sound lets all of them play at once. The last argument is the source
		// quality, which is 0.
		mSoundPool = new SoundPool(Sound.values().length, AudioManager.STREAM_MUSIC, 0);
		for (Sound sound : Sound.values()) {
			mSoundIds[sound.ordinal()] = mSoundPool.load(context, sound.mRawId, 1);
		}
	}

	public static synchronized SoundManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SoundManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public void play(Context context, Sound sound) {
		// Plays at full volume on both channels, priority 0, with no loop and at normal rate.
		// SoundPool loads asynchronously, so a sound played before it has loaded is silent.
		mSoundPool.play(mSoundIds[sound.ordinal()], 1.0f, 1.0f, 0, 0, 1.0f);
	}
}
