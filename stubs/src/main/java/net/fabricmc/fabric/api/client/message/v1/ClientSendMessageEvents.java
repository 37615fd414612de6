// Stand-in for Fabric API's events on chat the player sends.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    /** The message goes out only when every listener allows it; the first refusal ends the call. */
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> message -> {
        for (AllowChat listener : listeners) {
            if (!listener.allowSendChatMessage(message)) {
                return false;
            }
        }
        return true;
    });

    private ClientSendMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }
}
