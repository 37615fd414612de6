package mod.mosquito.mc.client.audio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import mod.mosquito.mc.client.MosquitoModClient;
import mod.mosquito.mc.client.config.ConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Streams an audio file from the MosquitoMod audio directory.
 *
 * <p>Audio files (.mp3, .wav, .ogg) in the audio directory can be played by
 * name or 1-based index. The selected file is decoded once and handed out in
 * frames of the requested size.</p>
 *
 * <p>Audio decoding happens on a single background executor, so large files
 * never block the Minecraft client thread.</p>
 */
@Environment(EnvType.CLIENT)
public final class MusicPlayer {

    private static final MusicPlayer INSTANCE = new MusicPlayer();

    /** Off-thread executor that decodes audio files. */
    private final ExecutorService decoderExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MosquitoMod-AudioDecoder");
        thread.setDaemon(true);
        return thread;
    });

    /** Incremented for every stop/track change to ignore stale decode results. */
    private final AtomicLong loadGeneration = new AtomicLong();

    /** All supported tracks discovered in the audio directory. */
    private volatile List<Path> tracks = List.of();

    /** Decoded samples of the current track, its name and loading state. */
    private volatile short[] samples;
    private volatile String currentTrack = "";
    private volatile boolean loading;

    /** Read position within {@link #samples}; guarded by this instance's lock. */
    private int position;

    private MusicPlayer() {
    }

    public static MusicPlayer getInstance() {
        return INSTANCE;
    }

    /** Rescans the audio directory for supported audio files. */
    public void refreshTracks() {
        Path directory = ConfigManager.getAudioDirectory();
        // Files.list does not recurse, and try-with-resources closes the stream. Sorting
        // case-insensitively keeps the 1-based indices the same across scans of an unchanged
        // directory.
        try (Stream<Path> stream = Files.list(directory)) {
            tracks = stream
                    .filter(Files::isRegularFile)
                    .filter(MusicPlayer::isSupported)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .toList();
        } catch (IOException exception) {
            MosquitoModClient.LOGGER.error("Failed to scan audio directory", exception);
            // An unreadable directory yields an empty list rather than keeping the old entries.
            tracks = List.of();
        }
    }

    /** Returns the names of audio files available for playback. */
    public List<String> getTrackNames() {
        List<String> names = new ArrayList<>(tracks.size());
        for (Path track : tracks) {
            names.add(track.getFileName().toString());
        }
        return List.copyOf(names);
    }

    /**
     * Starts streaming the requested track.
     *
     * @param nameOrIndex the filename (case-insensitive) or its 1-based index from
     *                    {@link #getTrackNames()}
     * @return {@code true} if the track was found
     */
    public boolean play(String nameOrIndex) {
        Path file = findTrack(nameOrIndex);
        if (file == null) {
            return false;
        }

        // Bumping the generation before scheduling makes any decode already queued or running
        // discard its result. The previous track's samples keep playing until this load swaps them
        // in.
        long generation = loadGeneration.incrementAndGet();
        currentTrack = file.getFileName().toString();
        loading = true;
        decoderExecutor.execute(() -> {
            try {
                short[] decodedAudio = AudioDecoder.decode(file);
                // An empty decode counts as a failure, so a successful load never installs a
                // zero-length track.
                if (decodedAudio.length == 0) {
                    throw new IOException("Audio file contains no samples");
                }

                if (loadGeneration.get() == generation) {
                    synchronized (MusicPlayer.this) {
                        // stop() holds the same lock, so a stop since the check above wins.
                        if (loadGeneration.get() != generation) {
                            return;
                        }
                        samples = decodedAudio;
                        position = 0;
                        currentTrack = file.getFileName().toString();
                        loading = false;
                    }
                    // Only a successful load that is still current is saved as the selection. The
                    // save runs on the decoder thread.
                    ConfigManager.get().selectedTrack = file.getFileName().toString();
                    ConfigManager.save();
                    MosquitoModClient.LOGGER.info("Loaded audio track {} ({} samples)", file, decodedAudio.length);
                }
            } catch (Exception exception) {
                // A failure from a superseded load leaves the state alone, but is still logged.
                if (loadGeneration.get() == generation) {
                    synchronized (MusicPlayer.this) {
                        samples = null;
                        position = 0;
                        currentTrack = "";
                        loading = false;
                    }
                }
                MosquitoModClient.LOGGER.error("Failed to decode audio track {}", file, exception);
            }
        });
        return true;
    }

    /** Starts the saved track, or the first available one. */
    public boolean playSelected() {
        String selected = ConfigManager.get().selectedTrack;
        // A blank saved name falls back to the first sorted track. If the saved name is no longer
        // present, or there are no tracks, nothing starts and the method returns false.
        if (selected.isBlank() && !tracks.isEmpty()) {
            selected = tracks.getFirst().getFileName().toString();
        }
        return !selected.isBlank() && play(selected);
    }

    /** Stops playback and discards the loaded samples. */
    public synchronized void stop() {
        // Invalidates any pending decode so it cannot restore samples after the stop.
        loadGeneration.incrementAndGet();
        samples = null;
        position = 0;
        currentTrack = "";
        loading = false;
    }

    /** Reads the next music frame, zero-padding the result near end-of-file. */
    public synchronized short[] nextFrame(int frameSamples) {
        // Always a new array of exactly frameSamples. Entries that are not filled stay zero, which
        // is silence.
        short[] frame = new short[frameSamples];
        short[] active = samples;
        if (active == null || active.length == 0) {
            return frame;
        }

        for (int index = 0; index < frameSamples; index++) {
            // Example with loop off: 100 samples left and a 960-sample request give those 100
            // samples, then 860 zeros, and playback ends. With loop on, reading wraps to the start
            // within the same frame.
            if (position >= active.length) {
                if (ConfigManager.get().loop) {
                    position = 0;
                } else {
                    samples = null;
                    currentTrack = "";
                    loading = false;
                    return frame;
                }
            }

            frame[index] = active[position++];
        }

        return frame;
    }

    /** Returns whether decoded samples are currently loaded. */
    public boolean isPlaying() {
        // False while a first track decodes, but true while a replacement decodes over a loaded
        // one.
        return samples != null;
    }

    /** Returns the active track name or an empty string. */
    public String getCurrentTrack() {
        return currentTrack;
    }

    /** Returns whether a selected file is decoding in the background. */
    public boolean isLoading() {
        return loading;
    }

    /** Resolves a filename or 1-based index to a discovered track. */
    private Path findTrack(String nameOrIndex) {
        if (nameOrIndex == null) {
            return null;
        }

        try {
            // Input that parses as an integer is only ever treated as an index. An index outside
            // 1..size resolves to null.
            int index = Integer.parseInt(nameOrIndex);
            return index >= 1 && index <= tracks.size() ? tracks.get(index - 1) : null;
        } catch (NumberFormatException ignored) {
            for (Path track : tracks) {
                if (track.getFileName().toString().equalsIgnoreCase(nameOrIndex)) {
                    return track;
                }
            }
            return null;
        }
    }

    private static boolean isSupported(Path path) {
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        // This checks only the extension. Whether the file actually decodes is known only when
        // play() runs.
        return name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".ogg");
    }
}
