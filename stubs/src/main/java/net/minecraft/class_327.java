// Stand-in for Minecraft's text renderer (intermediary class_327); the stand-in draws nothing.
package net.minecraft;

public class class_327 {
}
