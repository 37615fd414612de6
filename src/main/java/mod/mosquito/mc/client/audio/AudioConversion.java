/*
 * Turns decoded PcmAudio into mono 16-bit samples at 48 kHz by averaging the channels of each
 * frame and then interpolating linearly to the target rate. Each step returns a new array, so the
 * caller's samples are never modified.
 */
package mod.mosquito.mc.client.audio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Converts decoded PCM audio to the Simple Voice Chat wire format: 16-bit mono
 * samples at a constant 48 kHz.
 *
 * <p>Files recorded at other rates (44.1 kHz, 22.05 kHz, ...) are linearly
 * resampled.</p>
 */
@Environment(EnvType.CLIENT)
public final class AudioConversion {

    public static final int TARGET_SAMPLE_RATE = 48_000;

    private AudioConversion() {
    }

    /** Converts decoded audio to mono 16-bit samples at {@link #TARGET_SAMPLE_RATE}. */
    public static short[] toVoiceChatFormat(PcmAudio audio) {
        short[] mono = downmix(audio.samples(), audio.channels());
        return resample(mono, audio.sampleRate(), TARGET_SAMPLE_RATE);
    }

    static short[] downmix(short[] interleaved, int channels) {
        if (channels == 1) {
            return interleaved.clone();
        }
        // A trailing partial frame is dropped: 5 stereo samples give 2 frames.
        int frames = interleaved.length / channels;
        short[] mono = new short[frames];
        for (int frame = 0; frame < frames; frame++) {
            // Summing in a long keeps many loud channels from overflowing before the division.
            long sum = 0;
            for (int channel = 0; channel < channels; channel++) {
                sum += interleaved[frame * channels + channel];
            }
            mono[frame] = (short) (sum / channels);
        }
        return mono;
    }

    static short[] resample(short[] input, float sourceRate, int targetRate) {
        // Rates within 0.01 Hz of each other count as equal, and interpolation is skipped.
        if (input.length == 0 || Math.abs(sourceRate - targetRate) < 0.01F) {
            return input.clone();
        }

        // The long product keeps long inputs from overflowing int. For example, 44,100 samples at
        // 44.1 kHz give 48,000.
        int outputLength = Math.max(1, Math.round(input.length * (long) targetRate / sourceRate));
        short[] output = new short[outputLength];
        double step = sourceRate / targetRate;

        for (int index = 0; index < outputLength; index++) {
            double sourcePosition = index * step;
            // Clamping makes any position past the end repeat the last sample.
            int lower = Math.min((int) sourcePosition, input.length - 1);
            int upper = Math.min(lower + 1, input.length - 1);
            double fraction = sourcePosition - lower;
            // For example, neighbours 100 and 200 at a fraction of 0.25 give 125.
            output[index] = (short) Math.round(input[lower] + (input[upper] - input[lower]) * fraction);
        }
        return output;
    }
}
