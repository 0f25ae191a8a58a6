/*
 * Plays the game's short sound effects through one shared SoundPool. initSounds makes the pool,
 * loadSounds loads the eat, wrong and game-over sounds from res/raw, and playSound plays one of
 * them by its constant.
 */
package mobi.lorsaza.camaleao.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import mobi.lorsaza.camaleao.R;

public class SoundManager {
	public static final int kSound_Eat = 1, kSound_Wrong = 2, kSound_GameOver = 3;

	private static SoundManager mInstance;
	private static SoundPool mSoundPool;
	// Sound constant to the id the pool gave when loading it.
	private static SparseIntArray mSoundIds = new SparseIntArray();

	private Context mContext;

	public static synchronized SoundManager getInstance() {
		if (mInstance == null) {
			mInstance = new SoundManager();
		}
		return mInstance;
	}

	public void initSounds(Context context) {
		mContext = context.getApplicationContext();
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	}

	public void loadSounds() {
		mSoundIds.put(kSound_Eat, mSoundPool.load(mContext, R.raw.eat, 1));
		mSoundIds.put(kSound_Wrong, mSoundPool.load(mContext, R.raw.wrong, 1));
		mSoundIds.put(kSound_GameOver, mSoundPool.load(mContext, R.raw.gameover, 1));
	}

	public static void playSound(int sound) {
		mSoundPool.play(mSoundIds.get(sound), 1f, 1f, 1, 0, 1f);
	}
}
