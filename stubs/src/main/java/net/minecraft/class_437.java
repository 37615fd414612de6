// Stand-in for Minecraft's screen (intermediary class_437): opened with the client and a size, it
// builds its widgets in method_25426. As in recent game versions, the base render draws the
// background, then the widgets (the stand-in draws none).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public final class_2561 field_22785;
    public final List<class_339> children = new ArrayList<>();
    protected class_310 field_22787;
    protected class_327 field_22793;
    protected int field_22789;
    protected int field_22790;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Stand-in for the client opening the screen. */
    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.textRenderer;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.blur();
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
