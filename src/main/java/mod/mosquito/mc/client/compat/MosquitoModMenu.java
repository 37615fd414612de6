/*
 * Registers with Mod Menu; its settings button builds this mod's screen by passing the parent
 * screen to the MosquitoConfigScreen constructor.
 */
package mod.mosquito.mc.client.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import mod.mosquito.mc.client.gui.MosquitoConfigScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class MosquitoModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return MosquitoConfigScreen::new;
    }
}
