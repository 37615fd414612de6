/*
 * Registers with Simple Voice Chat under the id mosquitomod. When voice chat calls initialize, the
 * plugin hands the API to VoicechatBridge and logs it.
 */
package mod.mosquito.mc.client.voicechat;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;

import mod.mosquito.mc.client.MosquitoModClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class MosquitoVoicechatPlugin implements VoicechatPlugin {
    @Override
    public String getPluginId() {
        return "mosquitomod";
    }

    @Override
    public void initialize(VoicechatApi api) {
        // setApi is package-private, so code outside this package can only read the API through
        // getApi.
        VoicechatBridge.setApi(api);
        MosquitoModClient.LOGGER.info("Simple Voice Chat API initialized");
    }
}
