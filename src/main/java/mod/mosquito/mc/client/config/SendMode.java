/*
 * Two send modes; parse maps text aliases onto them, the same ones the mode command takes, and
 * throws IllegalArgumentException for anything else.
 */
package mod.mosquito.mc.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum SendMode {
    VOICE_ONLY,
    CONTINUOUS;

    public static SendMode parse(String value) {
        return switch (value.toLowerCase()) {
            case "voice", "voice_only", "speech" -> VOICE_ONLY;
            case "continuous", "always" -> CONTINUOUS;
            default -> throw new IllegalArgumentException("Unknown send mode: " + value);
        };
    }
}
