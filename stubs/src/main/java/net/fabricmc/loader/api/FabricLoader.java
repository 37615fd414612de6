// Stand-in for Fabric Loader: the game directory, and the mods and entrypoints that the
// fabric.mod.json files on the class path declare.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    // The working directory, as when the launcher names no game directory.
    private Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Set by the stand-in client before any mod code runs. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    /** Every fabric.mod.json on the class path. */
    public List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return mods;
    }

    /** Creates the classes that the mods list under the entrypoint key, in order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject declared = mod.getAsJsonObject("entrypoints");
            if (declared == null || !declared.has(key)) {
                continue;
            }
            for (JsonElement name : declared.getAsJsonArray(key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, exception);
                }
            }
        }
        return entrypoints;
    }
}
