// Stands in for the phone's sound system under Robolectric: the audio service registers the audio
// policy that a playback capture asks for (Robolectric's own audio service registers none), and
// what the phone plays (48 kHz 16-bit stereo PCM, looped; silence unless a test sets it)
// reaches each recording AudioRecord through Robolectric's AudioRecord shadow, no faster than
// real playback.
package stubs.audio;

import android.content.AttributionSource;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.IAudioService;
import android.media.audiopolicy.AudioPolicyConfig;
import android.media.audiopolicy.IAudioPolicyCallback;
import android.media.projection.IMediaProjection;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class PlaybackAudio implements ShadowAudioRecord.AudioRecordSource {
    private static final int BYTES_PER_SECOND = 48000 * 2 * 2;
    /** What the phone plays: 16-bit stereo PCM at 48 kHz, looped. */
    public static volatile byte[] playing = new byte[4];
    private static final Map<AudioRecord, PlaybackAudio> recordings = Collections.synchronizedMap(new WeakHashMap<>());
    private long startNanos = -1;
    private long position;

    /** Puts the audio service and the playback in place, as the phone has them before the app runs. */
    public static void install() {
        playing = new byte[4];
        ShadowServiceManager.addBinderService(Context.AUDIO_SERVICE, IAudioService.class,
                ReflectionHelpers.createDelegatingProxy(IAudioService.class, new AudioService()));
        // AudioManager keeps the service it got first; the next call fetches this one.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", null);
        ShadowAudioRecord.setSourceProvider(record -> recordings.computeIfAbsent(record, r -> new PlaybackAudio()));
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        if (startNanos < 0) {
            startNanos = System.nanoTime();
        }
        long wait = startNanos + (position + size) * 1000000000L / BYTES_PER_SECOND - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                return 0;
            }
        }
        byte[] loop = playing;
        for (int i = 0; i < size; i++) {
            data[offset + i] = loop[(int) ((position + i) % loop.length)];
        }
        position += size;
        return size;
    }

    /** The system's audio service, as far as registering an audio policy goes; other calls answer 0 or null. */
    public static final class AudioService {
        private int registrations;

        public synchronized String registerAudioPolicy(AudioPolicyConfig config, IAudioPolicyCallback callback,
                boolean hasFocusListener, boolean isFocusPolicy, boolean isTestFocusPolicy, boolean isVolumeController,
                IMediaProjection projection, AttributionSource source) {
            // A playback capture needs the projection that the user consented to.
            return projection == null ? null : "policy" + ++registrations;
        }
    }
}
