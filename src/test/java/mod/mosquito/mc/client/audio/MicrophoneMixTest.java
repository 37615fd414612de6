/*
 * Runs microphone frames through the voice chat processor that the mod's mixin changes, so music
 * is mixed in or kept out according to the send mode, mute and test flags. A 1,000-sample ramp is
 * played at 200% music volume, so the sample numbered k shows up as 2k in a mixed frame, and frame
 * values reveal how far the track advanced. The player singleton is shared, so each test restarts
 * the track through play.
 */
package mod.mosquito.mc.client.audio;

import static mod.mosquito.mc.client.TestClient.type;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.voicechat.voice.client.MicrophoneProcessor;

import java.util.Arrays;

import mod.mosquito.mc.client.TestClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Frames through Simple Voice Chat's microphone processor, as the mod's mixin changes it. */
class MicrophoneMixTest {
    /**
     * 960 samples is 20 ms at 48 kHz mono.
     */
    private static final int FRAME = 960;
    private final MusicPlayer player = MusicPlayer.getInstance();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh processor and mute flag.
     */
    private final MicrophoneProcessor processor = new MicrophoneProcessor();

    @BeforeAll
    static void start() throws Exception {
        // A track of 1,000 samples: 1, 2, ..., 1000.
        short[] ramp = new short[1_000];
        for (int index = 0; index < ramp.length; index++) {
            ramp[index] = (short) (index + 1);
        }
        TestClient.writeWav(TestClient.start().resolve("mosquitomod/audio/ramp.wav"), ramp, 48_000, 1);
        type(".mm refresh");
        // 200% doubles each track sample as it is mixed.
        type(".mm volume 200");
    }

    private static void play(String mode) throws InterruptedException {
        type(".mm mode " + mode);
        // Playing again always starts from the first sample.
        type(".mm play ramp.wav");
        TestClient.awaitLoaded();
    }

    @Test
    void continuousModeMixesTheTrackIntoASilentFrameAndSendsIt() throws Exception {
        play("continuous");
        short[] frame = new short[FRAME];
        processor.process(frame, false);
        assertTrue(processor.shouldTransmitAudio());
        // A silent frame plus the track gives 2 × 1 at the start and 2 × 960 = 1,920 at the end,
        // loud enough to count as speech.
        assertEquals(2, frame[0]);
        assertEquals(2 * FRAME, frame[FRAME - 1]);
    }

    @Test
    void voiceOnlySendsMusicWithSpeechAlone() throws Exception {
        play("voice");
        short[] silence = new short[FRAME];
        processor.process(silence, false);
        assertFalse(processor.shouldTransmitAudio());
        // In voice-only mode a silent frame is left as it was and nothing is sent.
        assertArrayEquals(new short[FRAME], silence);
        short[] speech = new short[FRAME];
        Arrays.fill(speech, (short) 10_000);
        processor.process(speech, false);
        assertTrue(processor.shouldTransmitAudio());
        // The silent frame took nothing from the track.
        assertEquals(10_002, speech[0]);
    }

    @Test
    void mutedOrTestingMicrophonesGetNoMusic() throws Exception {
        play("continuous");
        processor.setMuted(true);
        short[] frame = new short[FRAME];
        processor.process(frame, false);
        assertFalse(processor.shouldTransmitAudio());
        assertArrayEquals(new short[FRAME], frame);
        processor.setMuted(false);
        // The test-microphone flag keeps music out too, and the frame stays silent.
        processor.process(frame, true);
        assertFalse(processor.shouldTransmitAudio());
        assertArrayEquals(new short[FRAME], frame);
    }

    @Test
    void loopWrapsInsideAFrameAndOtherwiseTheTrackEndsInSilence() throws Exception {
        type(".mm loop on");
        play("voice");
        player.nextFrame(FRAME);
        short[] wrapped = player.nextFrame(FRAME);
        // The second frame starts at sample 961, so index 39 holds 1,000, the last sample;
        // nextFrame returns unscaled samples, as the volume is applied only when mixing.
        assertEquals(1_000, wrapped[39]);
        // With loop on, index 40 wraps to the first sample.
        assertEquals(1, wrapped[40]);
        type(".mm loop off");
        play("voice");
        player.nextFrame(FRAME);
        short[] last = player.nextFrame(FRAME);
        assertEquals(1_000, last[39]);
        // Without loop the rest of the frame is zero and playback ends.
        assertEquals(0, last[40]);
        assertFalse(player.isPlaying());
    }

    @Test
    void mixerSaturatesInsteadOfWrapping() {
        short[] microphone = {30_000, -30_000, 20_000};
        AudioMixer.mixInPlace(microphone, new short[] {20_000, -20_000}, 1.0D, 0.8D);
        // Both sums pass the 16-bit range and clamp to 32,767 and -32,768; the third sample is
        // unchanged because the music has only two.
        assertArrayEquals(new short[] {32_767, -32_768, 20_000}, microphone);
    }
}
