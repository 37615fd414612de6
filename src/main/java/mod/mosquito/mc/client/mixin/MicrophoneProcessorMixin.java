/*
 * Hooks into Simple Voice Chat's microphone processor so each processed audio frame is also handed
 * to MicrophoneMixHook. After process returns, the hook gets the frame, whether the processor
 * would transmit, the mute state and the testing flag. It answers whether the frame should be
 * sent. If it says yes when the processor would not, the shadowed activating flag is set on the
 * processor.
 */
package mod.mosquito.mc.client.mixin;

import mod.mosquito.mc.client.audio.MicrophoneMixHook;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(targets = "de/maxhenkel/voicechat/voice/client/MicrophoneProcessor", remap = false)
public abstract class MicrophoneProcessorMixin {
    /**
     * Shadowed private field of the target class; assigning it here writes the real processor's
     * field.
     */
    @Shadow private boolean activating;

    @Shadow public abstract boolean isMuted();

    @Shadow public abstract boolean shouldTransmitAudio();

    /**
     * Runs at each return of process(short[], boolean), after the original body has handled the
     * frame.
     */
    @Inject(method = "process([SZ)V", at = @At("RETURN"), remap = false)
    private void mosquitomod$mixMusic(short[] audio, boolean testing, CallbackInfo ci) {
        boolean originalTransmit = shouldTransmitAudio();
        boolean transmit = MicrophoneMixHook.process(audio, originalTransmit, isMuted(), testing);
        // Force the processor to start transmitting when mixed music should be sent
        if (transmit && !originalTransmit) {
            activating = true;
        }
    }
}
