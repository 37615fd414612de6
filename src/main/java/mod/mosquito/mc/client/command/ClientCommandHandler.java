/*
 * Catches outgoing chat lines that begin with the configured prefix plus "mm" and runs them as
 * local mod commands instead of sending them. register hooks intercept into the chat-sending
 * event. intercept swallows matching lines and schedules execute, which picks a helper by the
 * first word. The helpers change the shared MosquitoConfig from ConfigManager, save it and drive
 * the MusicPlayer singleton. A helper that rejects its argument throws LocalizedCommandException,
 * which execute turns into that usage message.
 */
package mod.mosquito.mc.client.command;

import java.util.List;
import java.util.Locale;

import mod.mosquito.mc.client.MosquitoModClient;
import mod.mosquito.mc.client.audio.MusicPlayer;
import mod.mosquito.mc.client.config.ConfigManager;
import mod.mosquito.mc.client.config.MosquitoConfig;
import mod.mosquito.mc.client.config.SendMode;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientCommandHandler {
    private ClientCommandHandler() {
    }

    public static void register() {
        ClientSendMessageEvents.ALLOW_CHAT.register(ClientCommandHandler::intercept);
    }

    /**
     * Returns true to let the message go out as chat and false to swallow it. The match ignores
     * case and needs the exact root or the root plus a space: with prefix ".", both ".MM" and ".mm
     * volume 50" are taken, but ".mmx" goes out as normal chat.
     */
    static boolean intercept(String message) {
        String root = ConfigManager.get().commandPrefix + "mm";
        if (!message.equalsIgnoreCase(root) &&
                !message.toLowerCase(Locale.ROOT).startsWith(root.toLowerCase(Locale.ROOT) + " ")) {
            return true;
        }

        // The bare root becomes "help". Otherwise the root is cut off and the rest trimmed, so
        // ".mm volume 50" gives "volume 50" and ".mm " gives an empty string, which execute also
        // treats as help.
        String command = message.length() == root.length() ? "help" : message.substring(root.length()).trim();
        // The command runs as a task passed to execute on class_310.method_1551(). The false
        // returned below is what keeps the text out of chat.
        class_310.method_1551().execute(() -> execute(command));
        return false;
    }

    public static void execute(String commandLine) {
        class_310 client = class_310.method_1551();
        // Splits only at the first run of whitespace, so "prefix !x" gives name "prefix" and
        // argument "!x", and later spaces stay inside the argument.
        String[] parts = commandLine.isBlank() ? new String[]{"help"} : commandLine.split("\\s+", 2);
        String commandName = parts[0].toLowerCase(Locale.ROOT);
        String argument = parts.length > 1 ? parts[1].trim() : "";

        // Only LocalizedCommandException is caught here; other runtime exceptions propagate to the
        // caller.
        try {
            switch (commandName) {
                case "help" -> message(client, "command.mosquitomod.help");
                case "on" -> setEnabled(client, true);
                case "off" -> setEnabled(client, false);
                case "toggle" -> MosquitoModClient.toggleEnabled(client);
                case "list" -> listTracks(client);
                case "refresh" -> {
                    MusicPlayer.getInstance().refreshTracks();
                    message(client, "command.mosquitomod.refreshed", MusicPlayer.getInstance().getTrackNames().size());
                }
                case "play" -> {
                    // An empty argument and a play call that returns false both report
                    // track_not_found, with the prefix passed in for the hint text.
                    if (argument.isBlank() || !MusicPlayer.getInstance().play(argument)) {
                        message(client, "command.mosquitomod.track_not_found", ConfigManager.get().commandPrefix);
                    } else {
                        // Starting a track also switches the mod on and saves that flag.
                        ConfigManager.get().enabled = true;
                        ConfigManager.save();
                        message(client, "command.mosquitomod.loading", argument);
                    }
                }
                case "stop" -> {
                    MusicPlayer.getInstance().stop();
                    message(client, "command.mosquitomod.stopped");
                }
                case "loop" -> updateLoop(client, argument);
                case "mode" -> updateMode(client, argument);
                case "volume" -> updateVolume(client, argument, false);
                case "micvolume" -> updateVolume(client, argument, true);
                case "prefix" -> updatePrefix(client, argument);
                case "status" -> status(client);
                case "config" -> MosquitoModClient.openConfigScreen(client);
                default -> message(client, "command.mosquitomod.unknown", ConfigManager.get().commandPrefix);
            }
        } catch (LocalizedCommandException exception) {
            message(client, exception.translationKey);
        }
    }

    private static void setEnabled(class_310 client, boolean enabled) {
        ConfigManager.get().enabled = enabled;
        // Turning the mod off also stops playback before the flag is saved; turning it on starts
        // nothing.
        if (!enabled) {
            MusicPlayer.getInstance().stop();
        }
        ConfigManager.save();
        message(client, enabled ? "message.mosquitomod.enabled" : "message.mosquitomod.disabled");
    }

    private static void listTracks(class_310 client) {
        List<String> tracks = MusicPlayer.getInstance().getTrackNames();
        if (tracks.isEmpty()) {
            message(client, "command.mosquitomod.no_tracks", ConfigManager.getAudioDirectory());
            return;
        }
        for (int i = 0; i < tracks.size(); i++) {
            message(client, "command.mosquitomod.track_entry", i + 1, tracks.get(i));
        }
    }

    private static void updateLoop(class_310 client, String argument) {
        MosquitoConfig config = ConfigManager.get();
        // The switch finishes before the assignment, so a bad argument throws and leaves loop
        // unchanged. An empty argument or "toggle" flips the current value.
        config.loop = switch (argument.toLowerCase(Locale.ROOT)) {
            case "on" -> true;
            case "off" -> false;
            case "toggle", "" -> !ConfigManager.get().loop;
            default -> throw new LocalizedCommandException("command.mosquitomod.usage.loop");
        };
        ConfigManager.save();
        message(client, "command.mosquitomod.loop", stateText(ConfigManager.get().loop));
    }

    private static void updateMode(class_310 client, String argument) {
        MosquitoConfig config = ConfigManager.get();
        // Unlike loop there is no empty or toggle case, so a bare "mode" shows the usage text.
        config.sendMode = switch (argument.toLowerCase(Locale.ROOT)) {
            case "voice", "voice_only", "speech" -> SendMode.VOICE_ONLY;
            case "continuous", "always" -> SendMode.CONTINUOUS;
            default -> throw new LocalizedCommandException("command.mosquitomod.usage.mode");
        };
        ConfigManager.save();
        message(client, "command.mosquitomod.mode", modeText(ConfigManager.get().sendMode));
    }

    private static void updateVolume(class_310 client, String argument, boolean microphone) {
        int percent;
        try {
            // An empty or non-numeric argument fails to parse and gets the same usage text as an
            // out-of-range number.
            percent = Integer.parseInt(argument);
        } catch (NumberFormatException exception) {
            throw new LocalizedCommandException("command.mosquitomod.usage.volume");
        }
        // Takes whole percents from 0 to 200 and stores them as a fraction: 150 becomes 1.5, which
        // fits the 0 to 2 range that MosquitoConfig.validate clamps to.
        if (percent < 0 || percent > 200) {
            throw new LocalizedCommandException("command.mosquitomod.usage.volume");
        }
        if (microphone) {
            ConfigManager.get().microphoneVolume = percent / 100D;
        } else {
            ConfigManager.get().musicVolume = percent / 100D;
        }
        ConfigManager.save();
        message(client, "command.mosquitomod.volume",
                class_2561.method_43471(microphone ? "screen.mosquitomod.microphone" : "screen.mosquitomod.music"),
                percent);
    }

    private static void updatePrefix(class_310 client, String argument) {
        // The first three rules match the ones validate enforces, so an accepted prefix survives
        // the next load unchanged.
        if (argument.isBlank() || argument.length() > 8 || argument.contains(" ") || argument.startsWith("/")) {
            throw new LocalizedCommandException("command.mosquitomod.usage.prefix");
        }
        ConfigManager.get().commandPrefix = argument;
        ConfigManager.save();
        message(client, "command.mosquitomod.prefix", argument);
    }

    private static void status(class_310 client) {
        MusicPlayer player = MusicPlayer.getInstance();
        class_2561 track = player.getCurrentTrack().isBlank()
                ? class_2561.method_43471("screen.mosquitomod.none")
                : class_2561.method_43470(player.getCurrentTrack());
        // The argument order must match the placeholders in the status translation. Volumes go
        // back to rounded percents, so 0.35 shows as 35.
        message(client, "command.mosquitomod.status",
                stateText(ConfigManager.get().enabled),
                stateText(player.isPlaying()),
                stateText(player.isLoading()),
                track,
                stateText(ConfigManager.get().loop),
                modeText(ConfigManager.get().sendMode),
                Math.round(ConfigManager.get().musicVolume * 100D),
                Math.round(ConfigManager.get().microphoneVolume * 100D));
    }

    private static class_2561 stateText(boolean state) {
        return class_2561.method_43471(state ? "state.mosquitomod.on" : "state.mosquitomod.off");
    }

    private static class_2561 modeText(SendMode mode) {
        return class_2561.method_43471(mode == SendMode.VOICE_ONLY
                ? "mode.mosquitomod.voice"
                : "mode.mosquitomod.continuous");
    }

    /**
     * Every reply passes through here, so each line starts with the message.mosquitomod.prefix
     * text followed by the key, translated and filled with args.
     */
    private static void message(class_310 client, String key, Object... args) {
        MosquitoModClient.sendLocalMessage(client,
                class_2561.method_43471("message.mosquitomod.prefix").method_27661()
                        .method_10852(class_2561.method_43469(key, args)));
    }

    /**
     * Carries a translation key, not a text message, so execute can show the failure as a
     * localized line. Because it is unchecked, helpers can throw it from inside switch
     * expressions.
     */
    @Environment(EnvType.CLIENT)
    private static final class LocalizedCommandException extends IllegalArgumentException {
        private final String translationKey;

        private LocalizedCommandException(String translationKey) {
            this.translationKey = translationKey;
        }
    }
}
