package audio;

import android.media.AudioManager;

/**
 * The music volume saved while a cast mutes it; -1 when nothing is saved.
 */
public final class VolumeState {
    public final AudioManager audioManager;
    public int savedVolume = -1;

    public VolumeState(AudioManager audioManager) {
        this.audioManager = audioManager;
    }
}
