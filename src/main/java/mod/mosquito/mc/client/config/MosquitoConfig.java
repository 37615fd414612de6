/*
 * Settings object that Gson reads and writes field by field. validate repairs a missing or bad
 * prefix, null fields and out-of-range volumes before the values are used or saved.
 */
package mod.mosquito.mc.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class MosquitoConfig {
    public boolean enabled = true;
    public boolean loop = false;
    public String commandPrefix = ".";
    public String selectedTrack = "";
    public double musicVolume = 0.35D;
    public double microphoneVolume = 1.0D;
    public SendMode sendMode = SendMode.VOICE_ONLY;

    public void validate() {
        if (commandPrefix == null || commandPrefix.isBlank() || commandPrefix.length() > 8 || commandPrefix.contains(" ")) {
            commandPrefix = ".";
        }
        if (selectedTrack == null) {
            selectedTrack = "";
        }
        musicVolume = clamp(musicVolume);
        microphoneVolume = clamp(microphoneVolume);
        if (sendMode == null) {
            sendMode = SendMode.VOICE_ONLY;
        }
    }

    /**
     * Keeps volumes between 0 and 2 and turns NaN or infinity into 1.0: 3.5 becomes 2.0 and -0.2
     * becomes 0.0.
     */
    private static double clamp(double value) {
        if (!Double.isFinite(value)) {
            return 1.0D;
        }
        return Math.max(0.0D, Math.min(2.0D, value));
    }
}
