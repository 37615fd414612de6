// Stand-in for Minecraft's local player (intermediary class_746): what the game shows the player
// in chat is printed.
package net.minecraft;

public class class_746 {
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println(message.getString());
    }
}
