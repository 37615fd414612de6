// Stand-in for Minecraft's button (intermediary class_4185) and its builder.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    private class_4185(class_2561 message, class_4241 onPress) {
        super(message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** Stand-in for a click on the button. */
    public void press() {
        onPress.onPress(this);
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Position and size are not kept: the stand-in draws nothing. */
        public class_7840 method_46434(int x, int y, int width, int height) {
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress);
        }
    }
}
