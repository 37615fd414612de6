/*
 * Holds the one live MosquitoConfig and its JSON file under the game directory's mosquitomod
 * folder, beside the audio folder. initialize has to run first: it creates both folders, copies
 * the bundled track and loads the file. After that, callers change the object returned by get and
 * call save. load and save are synchronized, and the field is volatile so other threads see a
 * newly loaded object.
 */
package mod.mosquito.mc.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import mod.mosquito.mc.client.MosquitoModClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path ROOT = FabricLoader.getInstance().getGameDir().resolve("mosquitomod");
    private static final Path CONFIG_DIR = ROOT.resolve("config");
    private static final Path AUDIO_DIR = ROOT.resolve("audio");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("mosquitomod.json");
    private static final String BUNDLED_AUDIO_RESOURCE = "/assets/mosquitomod/audio/mosquito.mp3";
    private static final Path BUNDLED_AUDIO_FILE = AUDIO_DIR.resolve("mosquito.mp3");
    private static volatile MosquitoConfig config = new MosquitoConfig();

    private ConfigManager() {
    }

    public static void initialize() {
        try {
            Files.createDirectories(CONFIG_DIR);
            Files.createDirectories(AUDIO_DIR);
            installBundledAudio();
            load();
        } catch (IOException exception) {
            MosquitoModClient.LOGGER.error("Failed to initialize MosquitoMod directories", exception);
            // Any I/O failure here leaves the mod on defaults held only in memory.
            config = new MosquitoConfig();
        }
    }

    private static void installBundledAudio() throws IOException {
        // An existing file is never overwritten, so a user's own mosquito.mp3 survives restarts.
        if (Files.exists(BUNDLED_AUDIO_FILE)) {
            return;
        }
        try (InputStream input = ConfigManager.class.getResourceAsStream(BUNDLED_AUDIO_RESOURCE)) {
            if (input == null) {
                MosquitoModClient.LOGGER.warn("Bundled audio resource is missing: {}", BUNDLED_AUDIO_RESOURCE);
                return;
            }
            Files.copy(input, BUNDLED_AUDIO_FILE);
            MosquitoModClient.LOGGER.info("Installed bundled audio track to {}", BUNDLED_AUDIO_FILE);
        }
    }

    public static synchronized void load() throws IOException {
        if (!Files.exists(CONFIG_FILE)) {
            config = new MosquitoConfig();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_FILE)) {
            // Gson returns null for an empty file, which maps to defaults. Fields missing from the
            // JSON keep MosquitoConfig's initial values.
            MosquitoConfig loaded = GSON.fromJson(reader, MosquitoConfig.class);
            config = loaded == null ? new MosquitoConfig() : loaded;
            config.validate();
        } catch (RuntimeException exception) {
            // Malformed JSON lands here. The bad file is renamed to .broken, replacing any earlier
            // one, and defaults are written in its place.
            Path broken = CONFIG_FILE.resolveSibling("mosquitomod.json.broken");
            Files.move(CONFIG_FILE, broken, StandardCopyOption.REPLACE_EXISTING);
            MosquitoModClient.LOGGER.warn("Invalid config moved to {}", broken, exception);
            config = new MosquitoConfig();
            save();
        }
    }

    public static synchronized void save() {
        config.validate();
        Path temporary = CONFIG_FILE.resolveSibling(CONFIG_FILE.getFileName() + ".tmp");
        try {
            Files.createDirectories(CONFIG_DIR);
            // Writing a .tmp sibling first and then moving it over the real file keeps a
            // half-written file from replacing a good one.
            try (Writer writer = Files.newBufferedWriter(temporary)) {
                GSON.toJson(config, writer);
            }
            try {
                // An atomic replace is tried first, with a plain replacing move as the fallback if
                // it fails.
                Files.move(temporary, CONFIG_FILE, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(temporary, CONFIG_FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            // Errors are logged, not thrown, so callers carry on with the values in memory.
            MosquitoModClient.LOGGER.error("Failed to save config", exception);
        }
    }

    /**
     * Returns the live object: field changes are seen at once but reach disk only through save.
     */
    public static MosquitoConfig get() {
        return config;
    }

    public static Path getRoot() {
        return ROOT;
    }

    public static Path getAudioDirectory() {
        return AUDIO_DIR;
    }
}
