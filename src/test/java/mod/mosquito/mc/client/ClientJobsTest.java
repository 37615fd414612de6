/*
 * Drives the mod end to end by typing chat lines and key presses into the running client and
 * checking what it prints, the saved JSON config and the music player's state. One shared game
 * directory, config file, audio folder and player singleton serve every test, so reset puts them
 * back to defaults before each one: it stops playback, closes any screen, deletes the config and
 * reloads it, then empties the audio folder. Start-up state is snapshotted in start before any
 * reset runs, because reset deletes the bundled track. Tests then add only the tracks they need
 * through tracks, which also refreshes the player's list.
 */
package mod.mosquito.mc.client;

import static mod.mosquito.mc.client.TestClient.awaitLoaded;
import static mod.mosquito.mc.client.TestClient.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import mod.mosquito.mc.client.audio.MusicPlayer;
import mod.mosquito.mc.client.config.ConfigManager;
import mod.mosquito.mc.client.config.SendMode;
import mod.mosquito.mc.client.gui.MosquitoConfigScreen;
import mod.mosquito.mc.client.voicechat.VoicechatBridge;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs a player does, through the mod as the stand-in client loads it. */
class ClientJobsTest {
    /**
     * Replies to the status command begin with this; the rest varies with state, so most checks
     * use startsWith.
     */
    private static final String STATUS = "[MosquitoMod] Enabled: ";
    private static Path audio;
    private static Path configFile;
    /**
     * Snapshots of the first launch, read in start before the first reset deletes or overwrites
     * them.
     */
    private static JsonObject configAtStart;
    private static List<String> tracksAtStart;
    private static long bundledSize;

    /**
     * A singleton shared by every test, which is why reset must stop it.
     */
    private final MusicPlayer player = MusicPlayer.getInstance();
    private final class_310 client = class_310.method_1551();

    @BeforeAll
    static void start() throws IOException {
        // TestClient.start launches the client only once per JVM and returns the same game
        // directory to each caller.
        Path root = TestClient.start().resolve("mosquitomod");
        audio = root.resolve("audio");
        configFile = root.resolve("config/mosquitomod.json");
        configAtStart = savedConfig();
        // Read before reset empties the folder, so it shows the track list the mod built at
        // launch.
        tracksAtStart = MusicPlayer.getInstance().getTrackNames();
        bundledSize = Files.size(audio.resolve("mosquito.mp3"));
    }

    /** Default settings and the given tracks alone in the audio folder. */
    @BeforeEach
    void reset() throws IOException {
        // Playback stops before the track files are deleted below.
        player.stop();
        // Closes whatever screen a previous test left open.
        client.method_1507(null);
        // Files.delete throws when the file is absent, so every test must leave a config file
        // behind.
        Files.delete(configFile);
        // Reloading with no file gives default settings, which is also why a prefix changed in one
        // test reads "." in the next.
        ConfigManager.load();
        // Deletes every file, the bundled mosquito.mp3 included; the player's list is not
        // refreshed here, so it can still name old tracks until tracks() or a refresh runs.
        try (Stream<Path> files = Files.list(audio)) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }
    }

    private static JsonObject savedConfig() throws IOException {
        return JsonParser.parseString(Files.readString(configFile)).getAsJsonObject();
    }

    private static void tracks(String... names) throws IOException {
        for (String name : names) {
            // One second of 44.1 kHz stereo: 48,000 samples at 48 kHz mono.
            short[] samples = new short[88_200];
            Arrays.fill(samples, (short) 1000);
            TestClient.writeWav(audio.resolve(name), samples, 44_100, 2);
        }
        // One refresh after all the files are written, so the list holds every name passed.
        MusicPlayer.getInstance().refreshTracks();
    }

    @Test
    void startUpMakesFoldersCopiesTheTrackWritesDefaultsAndMeetsVoiceChat() {
        assertTrue(bundledSize > 0);
        // Only the track the mod copied in at launch, before any reset removed it.
        assertEquals(List.of("mosquito.mp3"), tracksAtStart);
        assertTrue(configAtStart.get("enabled").getAsBoolean());
        assertEquals(".", configAtStart.get("commandPrefix").getAsString());
        assertEquals(0.35, configAtStart.get("musicVolume").getAsDouble());
        assertEquals("VOICE_ONLY", configAtStart.get("sendMode").getAsString());
        assertNotNull(VoicechatBridge.getApi());
    }

    @Test
    void onlyTheCommandRootIsTakenFromChat() {
        // Lines outside the command root pass through to chat unchanged; ".mmx" shows that the
        // root must be followed by a space or the end of the line.
        assertEquals(List.of("<Player> hello"), type("hello"));
        assertEquals(List.of("<Player> .mmx"), type(".mmx"));
        assertTrue(type(".mm").getFirst().startsWith("[MosquitoMod] Commands"));
        // The root matches without regard to case.
        assertTrue(type(".MM status").getFirst().startsWith(STATUS));
        assertEquals(List.of("[MosquitoMod] Command prefix set to !"), type(".mm prefix !"));
        assertTrue(type("!mm status").getFirst().startsWith(STATUS));
        // Once the prefix is "!", the old "." root is ordinary chat.
        assertEquals(List.of("<Player> .mm status"), type(".mm status"));
    }

    @Test
    void onOffAndToggleReportTheStateAndOffStopsPlayback() throws Exception {
        tracks("a.wav");
        type(".mm play a.wav");
        awaitLoaded();
        assertTrue(player.isPlaying());
        // Turning the mod off also stops the track that was playing.
        assertEquals(List.of("[MosquitoMod] Disabled."), type(".mm off"));
        assertFalse(player.isPlaying());
        assertEquals(List.of("[MosquitoMod] Enabled."), type(".mm on"));
        assertEquals(List.of("[MosquitoMod] Disabled."), type(".mm toggle"));
        // Toggle from on gives off, so the status reports enabled Off along with the default loop,
        // mode and volumes.
        assertEquals(List.of(STATUS + "Off, playing: Off, loading: Off, track: None, loop: Off, mode: Voice only, "
                + "music: 35%, microphone: 100%"), type(".mm status"));
    }

    @Test
    void listAndRefreshNumberTheTracks() throws IOException {
        // Counts only what is on disk at refresh time; the folder was just emptied by reset.
        assertEquals(List.of("[MosquitoMod] Found 0 tracks."), type(".mm refresh"));
        assertEquals(List.of("[MosquitoMod] No tracks. Put .mp3, .wav or .ogg files in " + audio), type(".mm list"));
        tracks("B.wav", "a.wav");
        // A file without an audio extension is not counted as a track.
        Files.writeString(audio.resolve("notes.txt"), "not a track");
        assertEquals(List.of("[MosquitoMod] Found 2 tracks."), type(".mm refresh"));
        // Sorted without regard to case: plain string order would put "B.wav" first, since 'B'
        // sorts before 'a'.
        assertEquals(List.of("[MosquitoMod] 1. a.wav", "[MosquitoMod] 2. B.wav"), type(".mm list"));
    }

    @Test
    void settingsAreSavedAndUsageErrorsChangeNothing() throws IOException {
        assertEquals(List.of("[MosquitoMod] Loop: On"), type(".mm loop"));
        assertEquals(List.of("[MosquitoMod] Send mode: Continuous"), type(".mm mode always"));
        // Volumes are entered as percent and saved as a fraction, 150 becoming 1.5.
        assertEquals(List.of("[MosquitoMod] Music volume: 150%"), type(".mm volume 150"));
        assertEquals(List.of("[MosquitoMod] Microphone volume: 50%"), type(".mm micvolume 50"));
        // Each of these is rejected: 300 is over the range, "%" is not a number, unknown mode and
        // loop words, and prefixes with a space, a leading slash or too many characters.
        for (String wrong : List.of(".mm volume 300", ".mm volume 50%", ".mm mode loud", ".mm loop maybe",
                ".mm prefix a b", ".mm prefix /x", ".mm prefix 123456789")) {
            assertTrue(type(wrong).getFirst().startsWith("[MosquitoMod] Usage: "), wrong);
        }
        assertEquals(List.of("[MosquitoMod] Unknown command. See .mm help."), type(".mm dance"));
        JsonObject config = savedConfig();
        assertTrue(config.get("loop").getAsBoolean());
        assertEquals("CONTINUOUS", config.get("sendMode").getAsString());
        assertEquals(1.5, config.get("musicVolume").getAsDouble());
        assertEquals(0.5, config.get("microphoneVolume").getAsDouble());
        // None of the rejected prefix commands changed the saved prefix.
        assertEquals(".", config.get("commandPrefix").getAsString());
    }

    @Test
    void playByNameAndIndexUnknownTrackStopAndAFileThatIsNotAudio() throws Exception {
        tracks("tone.wav");
        // A text file given an audio extension, so it is listed as a track but fails to decode.
        Files.writeString(audio.resolve("x.mp3"), "This text file is not audio.\n".repeat(40));
        player.refreshTracks();
        assertEquals(List.of("[MosquitoMod] Loading tone.wav..."), type(".mm play tone.wav"));
        assertTrue(player.isLoading());
        awaitLoaded();
        assertEquals("tone.wav", player.getCurrentTrack());
        // The track decodes to 48,000 samples, so this frame takes all of it and playback is still
        // on.
        player.nextFrame(48_000);
        assertTrue(player.isPlaying());
        // One more sample is past the end; with loop off by default, playback stops.
        player.nextFrame(1);
        assertFalse(player.isPlaying());

        // Indexes count from 1 in the sorted list "tone.wav", "x.mp3", so 3 is out of range.
        assertEquals(List.of("[MosquitoMod] Loading 1..."), type(".mm play 1"));
        awaitLoaded();
        assertTrue(player.isPlaying());
        assertEquals(List.of("[MosquitoMod] Track not found. See .mm list."), type(".mm play 3"));
        assertEquals(List.of("[MosquitoMod] Track not found. See .mm list."), type(".mm play nothing.wav"));
        assertEquals(List.of("[MosquitoMod] Stopped."), type(".mm stop"));
        assertFalse(player.isPlaying());

        // The load fails on the text file, which leaves nothing playing and the current track
        // empty.
        type(".mm play x.mp3");
        awaitLoaded();
        assertFalse(player.isPlaying());
        assertEquals("", player.getCurrentTrack());
    }

    @Test
    void configCommandOpensTheScreenAndTheKeyTogglesOncePerPress() {
        type(".mm config");
        assertInstanceOf(MosquitoConfigScreen.class, client.field_1755);
        // The base render draws the background; a second one would fail or cover the labels.
        assertEquals(List.of("== MosquitoMod Settings ==", "  MosquitoMod Settings", "  Command prefix"), type("/screen").subList(0, 3));
        assertEquals(List.of("No screen is open"), type("/esc"));
        // A key press prints the key line first and then the toggle's reply.
        assertEquals(List.of("Pressed key.mosquitomod.toggle", "[MosquitoMod] Disabled."), type("/key key.mosquitomod.toggle"));
        assertFalse(ConfigManager.get().enabled);
        // Two presses within one tick toggle twice.
        client.execute(() -> standin.Client.input("/key key.mosquitomod.toggle"));
        List<String> printed = type("/key key.mosquitomod.toggle");
        assertEquals(List.of("[MosquitoMod] Enabled.", "[MosquitoMod] Disabled."), printed.subList(2, 4));
    }

    @Test
    void configScreenAppliesOnDoneDiscardsOnCancelAndReturnsToItsParent() throws IOException {
        tracks("a.wav", "b.wav", "c.wav");
        // With c.wav selected, clicking Track wraps from the last track to the first, a.wav.
        ConfigManager.get().selectedTrack = "c.wav";
        type(".mm config");
        type("/click Enabled");
        type("/click Loop");
        type("/click Mode");
        assertTrue(type("/click Track").contains("  [Track: a.wav]"));
        // The slider spans 0 to 200%, so 0.75 gives 150%.
        assertTrue(type("/slide 0.75 Music").contains("  [Music: 150%]"));
        assertTrue(type("/type !").contains("  [Command prefix: !]"));
        // Done saves the edits and returns to the parent, which is no screen after reset.
        assertEquals(List.of("No screen is open"), type("/click Done"));
        JsonObject config = savedConfig();
        assertFalse(config.get("enabled").getAsBoolean());
        assertTrue(config.get("loop").getAsBoolean());
        assertEquals("CONTINUOUS", config.get("sendMode").getAsString());
        assertEquals("a.wav", config.get("selectedTrack").getAsString());
        assertEquals(1.5, config.get("musicVolume").getAsDouble());
        assertEquals("!", config.get("commandPrefix").getAsString());

        // The prefix saved through the screen already applies here.
        type("!mm config");
        class_437 parent = client.field_1755;
        // Opens another settings screen on top of the one from chat, which becomes its parent.
        type("/modmenu");
        assertNotSame(parent, client.field_1755);
        type("/click Enabled");
        type("/click Cancel");
        assertSame(parent, client.field_1755);
        assertFalse(ConfigManager.get().enabled);
        // Cancel wrote nothing, so the file still matches what Done saved.
        assertEquals(config, savedConfig());
    }

    @Test
    void savedSettingsSurviveAReloadAndBadFilesAreRepairedOrSetAside() throws IOException {
        type(".mm volume 150");
        ConfigManager.load();
        assertEquals(1.5, ConfigManager.get().musicVolume);
        // An out-of-range volume and an invalid prefix next to a valid loop setting.
        Files.writeString(configFile, "{\"musicVolume\": 3.7, \"commandPrefix\": \"a b\", \"loop\": true}");
        ConfigManager.load();
        // 3.7 is clamped to the 2.0 ceiling, while the bad prefix falls back to "." and the valid
        // loop value is kept.
        assertEquals(2.0, ConfigManager.get().musicVolume);
        assertEquals(".", ConfigManager.get().commandPrefix);
        assertTrue(ConfigManager.get().loop);
        Files.writeString(configFile, "{ not json");
        // Unparsable JSON is moved aside as mosquitomod.json.broken and defaults are written in
        // its place.
        ConfigManager.load();
        assertEquals("{ not json", Files.readString(configFile.resolveSibling("mosquitomod.json.broken")));
        assertEquals(0.35, savedConfig().get("musicVolume").getAsDouble());
    }

    @Test
    void playSelectedPrefersTheSavedTrackAndSendModeParsesAliases() throws Exception {
        tracks("a.wav", "b.wav");
        // With no saved selection, the first track in the list is played.
        assertTrue(player.playSelected());
        awaitLoaded();
        assertEquals("a.wav", player.getCurrentTrack());
        ConfigManager.get().selectedTrack = "b.wav";
        assertTrue(player.playSelected());
        awaitLoaded();
        assertEquals("b.wav", player.getCurrentTrack());
        ConfigManager.get().selectedTrack = "gone.wav";
        // A saved track that is no longer listed gives false, not a fallback.
        assertFalse(player.playSelected());

        // Aliases are matched without regard to case.
        assertEquals(SendMode.VOICE_ONLY, SendMode.parse("Speech"));
        assertEquals(SendMode.CONTINUOUS, SendMode.parse("always"));
        assertThrows(IllegalArgumentException.class, () -> SendMode.parse("loud"));
    }
}
