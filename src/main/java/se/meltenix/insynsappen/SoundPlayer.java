package se.meltenix.insynsappen;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

    /**
     * Shared by all instances. Each constructor releases it and builds a new one, so playback goes
     * through the most recently built pool.
     */
    private static SoundPool soundPool;
    private final int hint;
    private final int tapSound;
    private final Context appContext;

    public SoundPlayer(Context context) {
        appContext = context.getApplicationContext();
        if (soundPool != null)
            soundPool.release();
        // At most 3 sounds play at once, on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        hint = soundPool.load(context, R.raw.hint, 1);
        tapSound = soundPool.load(context, R.raw.tap, 1);
    }

    public void playHint() {
        // Full volume on both sides, priority 1, no loop, normal rate.
        new Thread(() -> soundPool.play(hint, 1, 1, 1, 0, 1.f)).start();
    }

    public void playFold() {
        new Thread(() -> soundPool.play(tapSound, 1, 1, 1,0, 1.f)).start();
    }
}
