// Stand-in for the IM kit (io.rong.*), which can't be had here: a message as a list row shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    private final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
