package mod.mosquito.mc.client.audio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Decoded interleaved PCM audio.
 *
 * <p>Audio files can use different sample rates and channel counts. Keeping the
 * decoder output together with its source shape lets it be converted to the
 * Simple Voice Chat wire format (48 kHz mono 16-bit PCM).</p>
 */
@Environment(EnvType.CLIENT)
public record PcmAudio(short[] samples, float sampleRate, int channels) {

    public PcmAudio {
        // Rejects null samples and a non-positive rate or channel count, so downmix never divides
        // by zero. An empty sample array is allowed.
        if (samples == null || sampleRate <= 0.0F || channels <= 0) {
            throw new IllegalArgumentException("Invalid PCM audio");
        }
    }
}
