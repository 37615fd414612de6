/*
 * Lets the player edit the mod's settings as a draft and writes them back only when Play or Done
 * is pressed. The constructor copies the current config into fields, and init builds the widgets.
 * Widget callbacks change only those draft fields and relabel their own button. applyToConfig
 * pushes the draft into the shared config and validates it. Done also saves the config and returns
 * to the parent screen, while Cancel just returns, so the config keeps whatever Play last applied.
 */
package mod.mosquito.mc.client.gui;

import java.util.List;

import mod.mosquito.mc.client.audio.MusicPlayer;
import mod.mosquito.mc.client.config.ConfigManager;
import mod.mosquito.mc.client.config.MosquitoConfig;
import mod.mosquito.mc.client.config.SendMode;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class MosquitoConfigScreen extends class_437 {
    /**
     * Screen that is shown again when this one closes.
     */
    private final class_437 parent;
    private boolean enabled;
    private boolean loop;
    private SendMode sendMode;
    private double musicVolume;
    private double microphoneVolume;
    /**
     * An empty string means no track is selected; trackIndex is its position in the player's track
     * list, or -1 when there is none.
     */
    private String selectedTrack;
    private int trackIndex;
    private class_342 prefixField;
    private class_4185 enabledButton;
    private class_4185 loopButton;
    private class_4185 modeButton;
    private class_4185 trackButton;

    public MosquitoConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.mosquitomod.title"));
        this.parent = parent;
        MosquitoConfig config = ConfigManager.get();
        this.enabled = config.enabled;
        this.loop = config.loop;
        this.sendMode = config.sendMode;
        this.musicVolume = config.musicVolume;
        this.microphoneVolume = config.microphoneVolume;
        this.selectedTrack = config.selectedTrack;
    }

    @Override
    protected void method_25426() {
        // Rescans the tracks first so that indexOf checks the current list. If the saved track is
        // gone, the first track is chosen instead. With no tracks, the index stays -1 and the
        // saved name is kept.
        MusicPlayer.getInstance().refreshTracks();
        List<String> tracks = MusicPlayer.getInstance().getTrackNames();
        this.trackIndex = tracks.indexOf(selectedTrack);
        if (trackIndex < 0 && !tracks.isEmpty()) {
            trackIndex = 0;
            selectedTrack = tracks.getFirst();
        }

        // Two 150-pixel columns with a 10-pixel gap, centred on the screen; with a width of 400,
        // left is 45 and right is 205. Rows step down 24 pixels, or 28 before the prefix row and
        // the last row.
        int left = field_22789 / 2 - 155;
        int right = field_22789 / 2 + 5;
        int y = 36;

        enabledButton = method_37063(class_4185.method_46430(enabledText(), button -> {
            enabled = !enabled;
            button.method_25355(enabledText());
        }).method_46434(left, y, 150, 20).method_46431());
        loopButton = method_37063(class_4185.method_46430(loopText(), button -> {
            loop = !loop;
            button.method_25355(loopText());
        }).method_46434(right, y, 150, 20).method_46431());

        y += 24;
        modeButton = method_37063(class_4185.method_46430(modeText(), button -> {
            // Toggles between the two modes; any value other than VOICE_ONLY becomes VOICE_ONLY.
            sendMode = sendMode == SendMode.VOICE_ONLY ? SendMode.CONTINUOUS : SendMode.VOICE_ONLY;
            button.method_25355(modeText());
        }).method_46434(left, y, 150, 20).method_46431());
        trackButton = method_37063(class_4185.method_46430(trackText(), button -> cycleTrack())
                .method_46434(right, y, 150, 20).method_46431());

        y += 24;
        // Sliders write straight into the draft volume fields; the config changes only when
        // applyToConfig runs.
        method_37063(new VolumeSlider(left, y, 150, "screen.mosquitomod.music", musicVolume,
                value -> musicVolume = value));
        method_37063(new VolumeSlider(right, y, 150, "screen.mosquitomod.microphone", microphoneVolume,
                value -> microphoneVolume = value));

        y += 28;
        prefixField = new class_342(field_22793, left, y, 150, 20, class_2561.method_43471("screen.mosquitomod.prefix"));
        // The prefix is capped at 8 characters and starts from the stored config value, since
        // there is no draft field for it.
        prefixField.method_1880(8);
        prefixField.method_1852(ConfigManager.get().commandPrefix);
        method_37063(prefixField);
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.mosquitomod.refresh"), button -> {
            MusicPlayer.getInstance().refreshTracks();
            // Clearing the selection and setting the index to -1 makes cycleTrack move to index 0,
            // the first track of the fresh list, or to none when the list is empty.
            selectedTrack = "";
            trackIndex = -1;
            cycleTrack();
        }).method_46434(right, y, 72, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.mosquitomod.play"), button -> {
            // Play applies the draft to the shared config before starting the track but does not
            // save it to disk.
            applyToConfig();
            if (!selectedTrack.isBlank()) {
                MusicPlayer.getInstance().play(selectedTrack);
            }
        }).method_46434(right + 78, y, 72, 20).method_46431());

        y += 28;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.mosquitomod.stop"), button ->
                MusicPlayer.getInstance().stop()).method_46434(left, y, 95, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> {
            applyToConfig();
            ConfigManager.save();
            // Closes through the override below, which returns to the parent screen.
            method_25419();
        }).method_46434(field_22789 / 2 - 50, y, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(right + 55, y, 95, 20).method_46431());
    }

    private void cycleTrack() {
        List<String> tracks = MusicPlayer.getInstance().getTrackNames();
        if (tracks.isEmpty()) {
            selectedTrack = "";
            trackIndex = -1;
        } else {
            // Wraps around: with 3 tracks, index 2 goes to 0, and -1 also goes to 0.
            trackIndex = (trackIndex + 1) % tracks.size();
            selectedTrack = tracks.get(trackIndex);
        }
        // trackButton is set in init, so this relies on being called only from button callbacks
        // after init.
        trackButton.method_25355(trackText());
    }

    private void applyToConfig() {
        MosquitoConfig config = ConfigManager.get();
        config.enabled = enabled;
        config.loop = loop;
        config.sendMode = sendMode;
        config.musicVolume = musicVolume;
        config.microphoneVolume = microphoneVolume;
        config.selectedTrack = selectedTrack;
        String prefix = prefixField.method_1882();
        // The typed prefix is kept only if it is non-blank, has no space and does not start with a
        // slash; otherwise the previous prefix stays.
        if (!prefix.isBlank() && !prefix.contains(" ") && !prefix.startsWith("/")) {
            config.commandPrefix = prefix;
        }
        config.validate();
        // Checked after validate, so a config that ends up disabled also stops any music already
        // playing.
        if (!config.enabled) {
            MusicPlayer.getInstance().stop();
        }
    }

    private class_2561 enabledText() {
        return class_2561.method_43469("screen.mosquitomod.enabled", stateText(enabled));
    }

    private class_2561 loopText() {
        return class_2561.method_43469("screen.mosquitomod.loop", stateText(loop));
    }

    private class_2561 modeText() {
        return class_2561.method_43469("screen.mosquitomod.mode", class_2561.method_43471(
                sendMode == SendMode.VOICE_ONLY ? "mode.mosquitomod.voice" : "mode.mosquitomod.continuous"));
    }

    private class_2561 trackText() {
        // A blank selection shows the translated none label instead of an empty name.
        return class_2561.method_43469("screen.mosquitomod.track", selectedTrack.isBlank()
                ? class_2561.method_43471("screen.mosquitomod.none") : class_2561.method_43470(selectedTrack));
    }

    private class_2561 stateText(boolean state) {
        return class_2561.method_43471(state ? "state.mosquitomod.on" : "state.mosquitomod.off");
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The base render already draws the background, so the texts go on top of it.
        super.method_25394(context, mouseX, mouseY, delta);
        // Draws the title at top centre and a grey caption at y 100, above the prefix field at y
        // 112 (36+24+24+28). The audio directory goes 20 pixels above the bottom.
        context.method_27534(field_22793, field_22785, field_22789 / 2, 15, 0xFFFFFF);
        context.method_27535(field_22793, class_2561.method_43471("screen.mosquitomod.prefix"),
                field_22789 / 2 - 155, 100, 0xA0A0A0);
        context.method_27534(field_22793, class_2561.method_43469(
                "screen.mosquitomod.audio_directory", ConfigManager.getAudioDirectory()),
                field_22789 / 2, field_22790 - 20, 0x808080);
    }

    @Override
    public void method_25419() {
        // The client reference is null-checked before the screen switches back to the parent.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }
}
