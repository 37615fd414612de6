/*
 * Sets up the client side at startup: it loads the config, scans audio tracks, registers commands
 * and a toggle key, and then checks that key after every client tick. toggleEnabled flips the
 * enabled flag in ConfigManager, saves it, stops MusicPlayer when switching off and reports the
 * new state through sendLocalMessage. openConfigScreen shows a MosquitoConfigScreen.
 * ConfigManager.initialize must run before MusicPlayer.refreshTracks, because the track scan reads
 * the audio directory from the config.
 */
package mod.mosquito.mc.client;

import mod.mosquito.mc.client.audio.MusicPlayer;
import mod.mosquito.mc.client.command.ClientCommandHandler;
import mod.mosquito.mc.client.config.ConfigManager;
import mod.mosquito.mc.client.gui.MosquitoConfigScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-only initialization for MosquitoMod.
 */
@Environment(EnvType.CLIENT)
public class MosquitoModClient implements ClientModInitializer {

    public static final String MOD_ID = "mosquitomod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Category grouping for the toggle key in the vanilla Controls screen. */
    private static final class_304.class_11900 KEY_BINDING_CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "main"));

    /**
     * Assigned once in onInitializeClient and read later by the tick callback registered there.
     */
    private static class_304 toggleKey;

    @Override
    public void onInitializeClient() {
        // Load/create config file
        ConfigManager.initialize();

        // Scan the audio directory so tracks are ready immediately
        MusicPlayer.getInstance().refreshTracks();

        // Register client commands
        ClientCommandHandler.register();

        // Toggle-on/off key binding (default: unbound)
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mosquitomod.toggle",
                class_3675.class_307.field_1668,
                -1,
                KEY_BINDING_CATEGORY
        ));

        // Runs after each client tick. Every true result of method_1436 flips the state once, so
        // two pending results in the same tick cancel each other out.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (toggleKey.method_1436()) {
                toggleEnabled(client);
            }
        });

        LOGGER.info("MosquitoMod client initialized; audio directory: {}",
                ConfigManager.getAudioDirectory());
    }

    /* ---------------------------------------------------------------- */
    /*  Shared actions                                                   */
    /* ---------------------------------------------------------------- */

    public static void toggleEnabled(class_310 client) {
        // The new value is saved at once so it survives a restart. Enabling does not start
        // playback by itself.
        ConfigManager.get().enabled = !ConfigManager.get().enabled;
        ConfigManager.save();
        if (!ConfigManager.get().enabled) {
            MusicPlayer.getInstance().stop();
        }
        // The message key is chosen from the state after the flip, so the message reports the
        // setting now in effect.
        sendLocalMessage(client, class_2561.method_43471("message.mosquitomod.prefix")
                .method_27661()
                .method_10852(class_2561.method_43471(
                                ConfigManager.get().enabled
                                        ? "message.mosquitomod.enabled"
                                        : "message.mosquitomod.disabled"))
        );
    }

    public static void openConfigScreen(class_310 client) {
        client.method_1507(new MosquitoConfigScreen(client.field_1755));
    }

    /** Sends a chat-style message visible only to the local player. */
    public static void sendLocalMessage(class_310 client, class_2561 message) {
        // When field_1724 is null, the message is dropped without any notice.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(message, false);
        }
    }
}
