/*
 * A single shared object plays short effects through a SoundPool and music through up to three
 * MediaPlayer tracks, one of them current. The enable flags gate playback. shouldPlayOnEnable
 * records music paused by disabling, by onPause or by playBGM while disabled, so it starts again
 * on enable or resume. initialize must supply a Context before anything is loaded or played.
 * saveState and loadState carry the flags and the current slot through a Bundle.
 */
package elvatix.android.games.helmknight;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;

public class SoundManager {
    /**
     * Returned by playSFX when effects are off.
     */
    public static final int STREAM_INVALID = -1;
    private static SoundManager manager = null;

    private SoundPool soundPool;
    private MediaPlayer mediaPlayerStore[];
    private MediaPlayer currentMediaPlayer;

    private int mediaPlayerIndex;

    private boolean sfxEnabled;
    private boolean bgmEnabled;
    private Context context;

    /**
     * Set when music should start once music is enabled or the app resumes.
     */
    private boolean shouldPlayOnEnable;

    /**
     * loadBGM fills slots in order, so three tracks fit.
     */
    private static final int MEDIA_PLAYER_STORE_SIZE = 3;
    private static final String BGM_ENABLED_KEY = "BgmEnabledKey";
    private static final String SFX_ENABLED_KEY = "SfxEnabledKey";
    private static final String SHOULD_PLAY_ON_ENABLE_KEY = "ShouldPlayKey";

    public static SoundManager getInstance() {
        if (manager == null) {
            manager = new SoundManager();
        }

        return manager;
    }

    /**
     * Frees the pool and every track; the next getInstance builds a fresh manager with default
     * flags.
     */
    public static void releaseInstance() {
        if (manager != null) {
            manager.releaseSFXPool();
            manager.releaseBGM();
        }
        manager = null;
    }

    private SoundManager() {
        soundPool = null;

        mediaPlayerStore = new MediaPlayer[MEDIA_PLAYER_STORE_SIZE];
        mediaPlayerIndex = 0;

        sfxEnabled = true;
        bgmEnabled = true;

        shouldPlayOnEnable = false;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    /**
     * Affects only later playSFX calls; sounds already playing go on.
     */
    public void toggleSFXEnabled() {
        sfxEnabled = !sfxEnabled;
    }
    public void toggleBGMEnabled() {
        if (bgmEnabled) {
            disableBGM();
        }
        else {
            enableBGM();
        }
    }

    public boolean getBGMEnabled() {
        return bgmEnabled;
    }
    public boolean getSFXEnabled() {
        return sfxEnabled;
    }

    private void enableBGM() {
        bgmEnabled = true;

        // Music starts again only if something was pending and a track is current.
        if (shouldPlayOnEnable && isBGMLoaded()) {
            shouldPlayOnEnable = false;
            currentMediaPlayer.start();
        }
    }
    /**
     * Takes a slot number returned by loadBGM.
     */
    public void setCurrentMediaPlayer(int mediaPlayerIndex) {
        currentMediaPlayer = mediaPlayerStore[mediaPlayerIndex];
    }

    private void disableBGM() {
        bgmEnabled = false;

        // Only music that was actually playing is marked to restart.
        if (isBGMLoaded() && isBGMPlaying()) {
            shouldPlayOnEnable = true;
            currentMediaPlayer.pause();
        }
    }

    /**
     * Replaces any previous pool. The new pool plays at most 4 sounds at once on the music stream.
     */
    public void createSFXPool() {
        releaseSFXPool();
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Needs createSFXPool first; returns the sound id that playSFX and unloadSFX take.
     */
    public int loadSFX(int resource) {
        return soundPool.load(context, resource, 1);
    }

    public void unloadSFX(int resourceID) {
        soundPool.unload(resourceID);
    }

    /**
     * Returns a stream id for stopSFX, or STREAM_INVALID when effects are off. A loop value of 0
     * plays the sound once.
     */
    public int playSFX(int resource, int loop, float rate) {
        if (!sfxEnabled) {
            return STREAM_INVALID;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume follows the device's music volume, e.g. level 6 of 15 plays at 0.4.
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        return soundPool.play(resource, volume, volume, 1, loop, rate);
    }

    public void stopSFX(int id) {
        soundPool.stop(id);
    }

    public void releaseSFXPool() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * Returns the slot the track was put in, for setCurrentMediaPlayer.
     */
    public int loadBGM(int resource) {
        mediaPlayerStore[mediaPlayerIndex] = MediaPlayer.create(context, resource);
        return mediaPlayerIndex++;
    }

    public void playBGM() {
        if (currentMediaPlayer == null) {
            return;
        }
        // Playing while music is disabled is deferred until enableBGM.
        if (!bgmEnabled) {
            shouldPlayOnEnable = true;
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Same volume rule as playSFX.
        currentMediaPlayer.setVolume(volume, volume);
        currentMediaPlayer.start();
    }

    public void setBGMLoop(boolean looping) {
        currentMediaPlayer.setLooping(looping);
    }

    public boolean isBGMLoaded() {
        return currentMediaPlayer != null;
    }

    public boolean isBGMPlaying() {
        return currentMediaPlayer != null && currentMediaPlayer.isPlaying();
    }

    public void pauseBGM() {
        if (currentMediaPlayer != null) {
            // An explicit pause while disabled cancels the pending restart, so enableBGM won't
            // undo it.
            if (!bgmEnabled) {
                shouldPlayOnEnable = false;
            }
            currentMediaPlayer.pause();
        }
    }

    public void resetBGM() {
        if (currentMediaPlayer != null) {
            currentMediaPlayer.seekTo(0);
        }
    }

    public void stopBGM() {
        if (currentMediaPlayer != null) {
            // Cancels a pending restart in the same way as pauseBGM.
            if (!bgmEnabled) {
                shouldPlayOnEnable = false;
            }
            currentMediaPlayer.stop();
        }
    }

    /**
     * Clears the current track and releases every slot.
     */
    public void releaseBGM() {
        for (int i = 0, size = mediaPlayerStore.length; i < size; ++i) {
            if (currentMediaPlayer != null) {
                currentMediaPlayer = null;
            }
            if (mediaPlayerStore[i] != null) {
                mediaPlayerStore[i].release();
                mediaPlayerStore[i] = null;
            }
        }
    }

    public void saveState(Bundle outData) {
        outData.putBoolean(BGM_ENABLED_KEY, bgmEnabled);
        outData.putBoolean(SFX_ENABLED_KEY, sfxEnabled);
        outData.putBoolean(SHOULD_PLAY_ON_ENABLE_KEY, shouldPlayOnEnable);
        // The slot of the current track, -1 for none; mediaPlayerIndex only counts loaded tracks.
        outData.putInt("mediaPlayerIndex", currentMediaPlayer == null ? -1 : java.util.Arrays.asList(mediaPlayerStore).indexOf(currentMediaPlayer));
    }

    /**
     * Slot indexes only match if tracks were loaded in the same order as before the save. Music
     * starts only when both a restart was pending and music is enabled; the pending flag stays
     * set.
     */
    public void loadState(Bundle data) {
        bgmEnabled = data.getBoolean(BGM_ENABLED_KEY);
        sfxEnabled = data.getBoolean(SFX_ENABLED_KEY);
        shouldPlayOnEnable = data.getBoolean(SHOULD_PLAY_ON_ENABLE_KEY);
        int currentIndex = data.getInt("mediaPlayerIndex");

        if (shouldPlayOnEnable && bgmEnabled) {
            if (currentIndex != -1) {
                currentMediaPlayer = mediaPlayerStore[currentIndex];
                currentMediaPlayer.start();
            }
        }
    }

    public void onPause() {
        // Pauses only enabled, playing music and marks it to restart in onResume.
        if (bgmEnabled && isBGMPlaying()) {
            shouldPlayOnEnable = true;
            if (currentMediaPlayer != null) {
                currentMediaPlayer.pause();
            }
        }
    }

    public void onResume() {
        // Starts only music that onPause or disabling marked.
        if (bgmEnabled && shouldPlayOnEnable) {
            shouldPlayOnEnable = false;
            if (currentMediaPlayer != null) {
                currentMediaPlayer.start();
            }
        }
    }
}
