/*
 * Checks that AudioDecoder turns MP3, Ogg Vorbis and WAV files into 48 kHz mono samples, and pins
 * down AudioConversion's downmix and resample on small arrays.
 */
package mod.mosquito.mc.client.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import mod.mosquito.mc.client.TestClient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioTest {

    @Test
    void decodesMp3OggAndWavTo48kHzMono(@TempDir Path directory) throws Exception {
        // The track bundled with the mod, read from the class path.
        short[] mp3 = AudioDecoder.decode(Path.of(getClass().getResource("/assets/mosquitomod/audio/mosquito.mp3").toURI()));
        // One second, and the encoder's padding.
        assertTrue(mp3.length >= 48_000 && mp3.length < 52_000, "mp3 samples: " + mp3.length);

        // One second of a 440 Hz tone at 44.1 kHz, stereo; Vorbis ends on a whole block.
        short[] ogg = AudioDecoder.decode(Path.of(getClass().getResource("/tone.ogg").toURI()));
        // Within 1,000 samples of one second, since Vorbis pads to a whole block.
        assertEquals(48_000, ogg.length, 1_000);
        int peak = 0;
        for (short sample : ogg) {
            peak = Math.max(peak, Math.abs(sample));
        }
        // A loud peak shows that real tone samples came through, not silence.
        assertTrue(peak > 8_000, "ogg peak: " + peak);

        Path wav = directory.resolve("tone.wav");
        // Silent samples suffice here; only the length is checked: 44,100 stereo frames become
        // 48,000 mono samples.
        TestClient.writeWav(wav, new short[88_200], 44_100, 2);
        assertEquals(48_000, AudioDecoder.decode(wav).length);
    }

    @Test
    void conversionDownmixesResamplesAndCopiesAtEqualRates() {
        // Pairs are averaged, (100 + 300) / 2 = 200 and (-50 - 150) / 2 = -100, and the unpaired
        // trailing 7 is dropped.
        assertArrayEquals(new short[] {200, -100}, AudioConversion.downmix(new short[] {100, 300, -50, -150, 7}, 2));
        assertEquals(48_000, AudioConversion.resample(new short[44_100], 44_100, 48_000).length);
        short[] ramp = {0, 100, 200};
        short[] copy = AudioConversion.resample(ramp, 48_000, 48_000);
        // Equal rates still give a new array.
        assertNotSame(ramp, copy);
        assertArrayEquals(ramp, copy);
        // Halving the rate keeps every other sample.
        assertArrayEquals(new short[] {0, 200}, AudioConversion.resample(new short[] {0, 100, 200, 300}, 96_000, 48_000));
    }
}
