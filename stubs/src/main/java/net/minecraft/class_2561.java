// Stand-in for Minecraft's text (intermediary class_2561): a literal or a translation key with
// arguments, followed by appended texts. Keys resolve from assets/<namespace>/lang/en_us.json on
// the class path, for minecraft and every mod; a missing key shows as itself.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class class_2561 {
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, null, new Object[0]);
    }

    public static class_2561 method_43473() {
        return method_43470("");
    }

    public static class_2561 method_43471(String key) {
        return method_43469(key);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(null, key, args);
    }

    public class_2561 method_27661() {
        class_2561 copy = new class_2561(literal, key, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The text as the player reads it. */
    public String getString() {
        StringBuilder text = new StringBuilder(literal != null ? literal : translate());
        for (class_2561 sibling : siblings) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    private String translate() {
        // This class reads only en_us, once at first use; the game loads the chosen language over
        // en_us and reloads it with resources.
        String pattern = language().getOrDefault(key, key);
        Object[] values = new Object[args.length];
        for (int index = 0; index < args.length; index++) {
            values[index] = args[index] instanceof class_2561 text ? text.getString() : String.valueOf(args[index]);
        }
        try {
            // Patterns go through String.format, so any Java format works here; the game's own
            // parser accepts only %s forms.
            return String.format(Locale.ROOT, pattern, values);
        } catch (IllegalFormatException exception) {
            return key;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            List<String> namespaces = new ArrayList<>(List.of("minecraft"));
            FabricLoader.getInstance().mods().forEach(mod -> namespaces.add(mod.get("id").getAsString()));
            for (String namespace : namespaces) {
                try (InputStream input = class_2561.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                    if (input != null) {
                        JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject()
                                .entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        return language;
    }
}
