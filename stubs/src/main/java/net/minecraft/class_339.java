// Stand-in for Minecraft's widget (intermediary class_339): the base of buttons, text fields and
// sliders, holding the message it shows.
package net.minecraft;

public abstract class class_339 {
    private class_2561 message;

    protected class_339(class_2561 message) {
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 getMessage() {
        return message;
    }
}
