// Stand-in for Minecraft's draw context (intermediary class_332): it keeps the texts drawn, in
// order, so that a screen can be printed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> drawn = new ArrayList<>();

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawn.add(text.getString());
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        drawn.add(text.getString());
    }
}
