/*
 * Launches the client once per JVM in a temporary game directory and lets tests act as the player
 * on it. type sends a chat line or client command through the client's task queue, runs one tick,
 * and captures what was printed during it. awaitLoaded waits for the music player's background
 * decode, and writeWav makes PCM WAV files to serve as tracks.
 */
package mod.mosquito.mc.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import mod.mosquito.mc.client.audio.MusicPlayer;

import net.minecraft.class_310;

import standin.Client;

/** Starts the mod in the stand-in client once per test JVM and plays the player's part. */
public final class TestClient {
    /**
     * Null until the first start; later calls return the same directory without launching again.
     */
    private static Path gameDir;

    private TestClient() {
    }

    /**
     * Synchronized so two classes starting at once launch a single client.
     */
    public static synchronized Path start() throws IOException {
        if (gameDir == null) {
            gameDir = Files.createTempDirectory("mosquitomod-game");
            Client.launch(gameDir);
        }
        return gameDir;
    }

    /** Types one line as the player and returns what the client printed during the next tick. */
    public static List<String> type(String line) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for the tick and put back in finally, even if the tick throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            class_310 client = class_310.method_1551();
            // The input is queued and runs inside the tick below, so its output falls in the
            // capture.
            client.execute(() -> Client.input(line));
            client.tick();
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8).lines().toList();
    }

    public static void awaitLoaded() throws InterruptedException {
        // Polls every 10 ms until the decode finishes.
        while (MusicPlayer.getInstance().isLoading()) {
            Thread.sleep(10);
        }
        // The decoder thread saves the selection just after the load.
        Thread.sleep(50);
    }

    public static void writeWav(Path file, short[] samples, float sampleRate, int channels) throws IOException {
        // Little-endian to match the format's bigEndian false below.
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(samples);
        AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
        // The stream length is counted in frames, samples over channels: 88,200 stereo samples
        // make 44,100 frames.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes.array()), format, samples.length / channels),
                AudioFileFormat.Type.WAVE, file.toFile());
    }
}
