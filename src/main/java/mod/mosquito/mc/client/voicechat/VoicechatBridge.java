/*
 * Holds the voice chat API in a static field so the rest of the client can reach it.
 */
package mod.mosquito.mc.client.voicechat;

import de.maxhenkel.voicechat.api.VoicechatApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class VoicechatBridge {
    /**
     * Volatile, so a write on one thread is seen by reads on others; stays null until setApi is
     * called.
     */
    private static volatile VoicechatApi api;

    private VoicechatBridge() {
    }

    static void setApi(VoicechatApi voicechatApi) {
        api = voicechatApi;
    }

    /**
     * Returns null before the plugin has been initialized.
     */
    public static VoicechatApi getApi() {
        return api;
    }
}
