// Stand-in client: the part of Fabric Loader and of the Minecraft client that the mod needs, and
// no more. It creates the mod's entrypoints from fabric.mod.json, ticks a client thread 20 times a
// second, treats each line on standard input as chat or, starting with "/", as a player action,
// and, as Simple Voice Chat's microphone thread, sends a frame every 20 ms through
// MicrophoneProcessor, appending what is transmitted to voicechat-sent.pcm in the game directory.
package standin;

import com.terraformersmc.modmenu.api.ModMenuApi;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.voice.client.MicrophoneProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_746;

public final class Client {
    static final String ACTIONS = """
            Type chat; a line starting with / is a player action instead:
              /key <translation key>  press a key binding, e.g. /key key.mosquitomod.toggle
              /modmenu                open the mod's config screen from Mod Menu
              /screen                 print the open screen
              /click <text>           click the button whose message starts with <text>
              /type <text>            replace the text field's text with <text>
              /slide <0-1> <text>     set the slider whose message starts with <text>
              /esc                    press Escape on the open screen
              /mute                   mute or unmute the microphone
            End of input quits.""";
    static final int FRAME_SAMPLES = 960;

    private static final List<ModMenuApi> MOD_MENUS = new ArrayList<>();
    private static final MicrophoneProcessor MICROPHONE = new MicrophoneProcessor();

    private Client() {
    }

    /** Usage: Client [--gameDir DIR] [--microphone 48 kHz mono 16-bit WAV] */
    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        int gameDirOption = options.indexOf("--gameDir");
        int microphoneOption = options.indexOf("--microphone");
        Path gameDir = Path.of(gameDirOption < 0 ? "." : args[gameDirOption + 1]);
        // Without --microphone the microphone is one frame of silence, played again and again, and
        // a WAV file is likewise looped from its start, where Simple Voice Chat captures a live
        // input device.
        short[] microphone = microphoneOption < 0 ? new short[FRAME_SAMPLES] : readMicrophone(Path.of(args[microphoneOption + 1]));
        Files.createDirectories(gameDir);
        launch(gameDir);
        System.out.println(ACTIONS);

        class_310 client = class_310.method_1551();
        ScheduledExecutorService clientThread = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Render thread"));
        clientThread.scheduleAtFixedRate(client::tick, 0, 50, TimeUnit.MILLISECONDS);
        ScheduledExecutorService microphoneThread = Executors.newSingleThreadScheduledExecutor();
        try (OutputStream sent = Files.newOutputStream(gameDir.resolve("voicechat-sent.pcm"))) {
            int[] position = {0};
            microphoneThread.scheduleAtFixedRate(() -> {
                short[] frame = new short[FRAME_SAMPLES];
                for (int index = 0; index < FRAME_SAMPLES; index++) {
                    frame[index] = microphone[position[0]++ % microphone.length];
                }
                MICROPHONE.process(frame, false);
                if (MICROPHONE.shouldTransmitAudio()) {
                    ByteBuffer bytes = ByteBuffer.allocate(FRAME_SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
                    bytes.asShortBuffer().put(frame);
                    try {
                        sent.write(bytes.array());
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }, 0, 20, TimeUnit.MILLISECONDS);

            BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = input.readLine()) != null; ) {
                String typed = line;
                client.execute(() -> input(typed));
            }
            // A chat command queues one more task, so the end waits a second round of the queue.
            CountDownLatch done = new CountDownLatch(1);
            client.execute(() -> client.execute(done::countDown));
            done.await();
            microphoneThread.shutdown();
            microphoneThread.awaitTermination(1, TimeUnit.SECONDS);
        }
        clientThread.shutdown();
        System.exit(0);
    }

    /** Fabric Loader's part: the game directory, then each mod's entrypoints. */
    public static void launch(Path gameDir) {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(gameDir);
        // The player is set before any entrypoint runs and stays set, unlike the game, where it is
        // null until a world is joined.
        class_310.method_1551().field_1724 = new class_746();
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        // Plugins receive an anonymous API object with an empty body, not the working API that
        // Simple Voice Chat passes to initialize.
        VoicechatApi api = new VoicechatApi() {
        };
        loader.getEntrypoints("voicechat", VoicechatPlugin.class).forEach(plugin -> plugin.initialize(api));
        MOD_MENUS.addAll(loader.getEntrypoints("modmenu", ModMenuApi.class));
    }

    /** One typed line, on the client thread. */
    public static void input(String line) {
        if (!line.startsWith("/")) {
            // An allowed chat line is only echoed under a fixed player name, and nothing is sent
            // to a server as the game would.
            if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line)) {
                System.out.println("<Player> " + line);
            }
            return;
        }
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        String[] words = line.substring(1).split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "key" -> System.out.println(class_304.press(argument) ? "Pressed " + argument : "No key binding " + argument);
            case "mute" -> {
                MICROPHONE.setMuted(!MICROPHONE.isMuted());
                System.out.println(MICROPHONE.isMuted() ? "Microphone muted" : "Microphone unmuted");
            }
            case "modmenu" -> {
                for (ModMenuApi modMenu : MOD_MENUS) {
                    // Every Mod Menu entrypoint's screen is opened in turn, so only the last stays
                    // open, whereas Mod Menu opens one mod's config screen when that mod's config
                    // button is clicked.
                    client.method_1507(modMenu.getModConfigScreenFactory().create(screen));
                }
                print(client.field_1755);
            }
            case "screen", "click", "type", "slide", "esc" -> {
                if (screen != null) {
                    onScreen(screen, words[0], argument);
                }
                print(client.field_1755);
            }
            default -> System.out.println(ACTIONS);
        }
    }

    private static void onScreen(class_437 screen, String action, String argument) {
        switch (action) {
            case "click" -> {
                if (find(screen, argument) instanceof class_4185 button) {
                    button.press();
                }
            }
            case "type" -> screen.children.stream().filter(class_342.class::isInstance).findFirst()
                    .ifPresent(field -> ((class_342) field).method_1852(argument));
            case "slide" -> {
                String[] value = argument.split(" ", 2);
                if (value.length == 2 && find(screen, value[1]) instanceof class_357 slider) {
                    slider.setValue(Double.parseDouble(value[0]));
                }
            }
            case "esc" -> screen.method_25419();
            default -> {
            }
        }
    }

    private static class_339 find(class_437 screen, String text) {
        for (class_339 widget : screen.children) {
            if (widget.getMessage().getString().toLowerCase(Locale.ROOT).startsWith(text.toLowerCase(Locale.ROOT))) {
                return widget;
            }
        }
        System.out.println("No widget " + text);
        return null;
    }

    private static void print(class_437 screen) {
        if (screen == null) {
            System.out.println("No screen is open");
            return;
        }
        System.out.println("== " + screen.field_22785.getString() + " ==");
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0.0F);
        context.drawn.forEach(label -> System.out.println("  " + label));
        for (class_339 widget : screen.children) {
            System.out.println("  [" + widget.getMessage().getString()
                    + (widget instanceof class_342 field ? ": " + field.method_1882() : "") + "]");
        }
    }

    private static short[] readMicrophone(Path wav) throws Exception {
        try (AudioInputStream stream = AudioSystem.getAudioInputStream(wav.toFile())) {
            AudioFormat format = stream.getFormat();
            if (format.getSampleRate() != 48_000 || format.getChannels() != 1 || format.getSampleSizeInBits() != 16) {
                throw new IllegalArgumentException("The microphone WAV must be 48 kHz mono 16-bit: " + format);
            }
            ByteBuffer bytes = ByteBuffer.wrap(stream.readAllBytes())
                    .order(format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            short[] samples = new short[bytes.remaining() / 2];
            bytes.asShortBuffer().get(samples);
            return samples;
        }
    }
}
