package mod.mosquito.mc.client.audio;

import mod.mosquito.mc.client.config.ConfigManager;
import mod.mosquito.mc.client.config.MosquitoConfig;
import mod.mosquito.mc.client.config.SendMode;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Hook applied to outgoing microphone frames.
 *
 * <p>It decides whether MosquitoMod should contribute music to this frame and, if
 * so, mixes the next chunk of the backing track into the outgoing microphone
 * samples in place.</p>
 */
@Environment(EnvType.CLIENT)
public final class MicrophoneMixHook {

    private MicrophoneMixHook() {
    }

    /**
     * Optionally mixes music into the microphone frame.
     *
     * @param micSamples        the microphone frame; modified in place when music is added
     * @param originalMicActive the activation result computed by Voice Chat
     * @param micMuted          whether the local microphone is muted
     * @param testing           whether the microphone is being tested
     * @return the microphone activation flag to report to Voice Chat
     */
    public static boolean process(short[] micSamples, boolean originalMicActive,
                                  boolean micMuted, boolean testing) {
        MosquitoConfig config = ConfigManager.get();
        MusicPlayer player = MusicPlayer.getInstance();

        // While testing, while disabled, or with no samples loaded (also while a first track is
        // still decoding), the frame and flag pass through unchanged.
        if (testing || !config.enabled || !player.isPlaying()) {
            return originalMicActive;
        }

        // In CONTINUOUS mode music is sent even while the microphone is
        // inactive, unless it is muted.
        boolean micActive = originalMicActive
                || (config.sendMode == SendMode.CONTINUOUS && !micMuted);

        // Music is consumed only for active frames, so the track does not advance while nothing is
        // added.
        if (micActive) {
            short[] musicSamples = player.nextFrame(micSamples.length);
            AudioMixer.mixInPlace(micSamples, musicSamples,
                    config.microphoneVolume, config.musicVolume);
        }

        // Can be true where originalMicActive was false: in CONTINUOUS mode with the microphone
        // unmuted.
        return micActive;
    }
}
