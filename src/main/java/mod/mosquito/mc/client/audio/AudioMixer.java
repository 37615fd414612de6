package mod.mosquito.mc.client.audio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mixes the microphone signal with the local music stream.
 *
 * <p>Both inputs are 16-bit signed PCM. Summing is done with {@code long}
 * arithmetic and saturated back to the {@code short} range, so a loud
 * microphone sample combined with a loud music sample can never overflow and
 * wrap around.</p>
 */
@Environment(EnvType.CLIENT)
public final class AudioMixer {

    private AudioMixer() {
    }

    /**
     * Mixes {@code music} into {@code microphone} in place, applying the given
     * gains and saturating the result. Any microphone samples beyond the length
     * of {@code music} are scaled by the microphone gain only.
     */
    public static void mixInPlace(short[] microphone, short[] music,
                                  double microphoneGain, double musicGain) {
        // If music is shorter, the rest of the microphone frame is only gain-scaled. Music samples
        // beyond the frame are ignored.
        int overlap = Math.min(microphone.length, music.length);

        for (int index = 0; index < overlap; index++) {
            // Example: 30,000 at gain 1.0 plus 20,000 at 0.8 is 46,000, which saturates to 32,767.
            long mixed = Math.round(microphone[index] * microphoneGain + music[index] * musicGain);
            microphone[index] = saturate(mixed);
        }

        for (int index = overlap; index < microphone.length; index++) {
            long scaled = Math.round(microphone[index] * microphoneGain);
            microphone[index] = saturate(scaled);
        }
    }

    private static short saturate(long value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }
}
