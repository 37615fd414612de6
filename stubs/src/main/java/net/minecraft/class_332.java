// Stand-in for Minecraft's draw context (intermediary class_332): it keeps the texts drawn, in
// order, so that a screen can be printed. One context is one frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> drawn = new ArrayList<>();
    private boolean blurred;

    /** The background blur, which the game allows once per frame. */
    public void blur() {
        if (blurred) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurred = true;
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawn.add(text.getString());
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        drawn.add(text.getString());
    }
}
