// Stand-in for Simple Voice Chat's API handed to plugins; the mod calls none of its members.
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
