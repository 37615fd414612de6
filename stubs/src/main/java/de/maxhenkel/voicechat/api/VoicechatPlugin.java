// Stand-in for Simple Voice Chat's plugin type, created from the "voicechat" entrypoint.
package de.maxhenkel.voicechat.api;

public interface VoicechatPlugin {
    String getPluginId();

    default void initialize(VoicechatApi api) {
    }
}
