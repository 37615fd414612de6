// Stand-in for Minecraft's key binding (intermediary class_304): it counts the presses of its key,
// and each method_1436 call takes one.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_304 {
    private static final Map<String, class_304> REGISTERED = new ConcurrentHashMap<>();

    private final String translationKey;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
    }

    public synchronized boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** Stand-in for the Controls screen taking a binding in. */
    public static void register(class_304 keyBinding) {
        REGISTERED.put(keyBinding.translationKey, keyBinding);
    }

    /** Stand-in for the player pressing the key of a registered binding; false when there is none. */
    public static boolean press(String translationKey) {
        class_304 keyBinding = REGISTERED.get(translationKey);
        if (keyBinding == null) {
            return false;
        }
        synchronized (keyBinding) {
            keyBinding.timesPressed++;
        }
        return true;
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
