/*
 * Wraps a 0-1 slider around a volume setting. The starting volume is halved and clamped, and the
 * label shows the slider position as a percentage. Each value change passes the doubled position
 * to the callback.
 */
package mod.mosquito.mc.client.gui;

import java.util.function.DoubleConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_357;

// The slider runs from 0 to 1 and maps to a volume from 0 to 2 (shown as 0-200%).
@Environment(EnvType.CLIENT)
final class VolumeSlider extends class_357 {
    private final String labelKey;
    private final DoubleConsumer consumer;

    VolumeSlider(int x, int y, int width, String labelKey, double value, DoubleConsumer consumer) {
        // For example, a volume of 1.5 starts at 0.75, 3.0 clamps to 1.0 and negative values clamp
        // to 0.
        super(x, y, width, 20, class_2561.method_43473(), Math.max(0.0D, Math.min(1.0D, value / 2.0D)));
        this.labelKey = labelKey;
        this.consumer = consumer;
        // Sets the label up front, since the base class was given an empty message.
        method_25346();
    }

    @Override
    protected void method_25346() {
        // A position of 0.75 is shown as 150.
        method_25355(class_2561.method_43469("screen.mosquitomod.volume",
                class_2561.method_43471(labelKey), Math.round(field_22753 * 200.0D)));
    }

    @Override
    protected void method_25344() {
        // A position of 0.75 is passed on as 1.5.
        consumer.accept(field_22753 * 2.0D);
    }
}
