// Stand-in for the IM kit (io.rong.*), which can't be had here: keeps the message providers by their
// content type and delivers sent messages into the conversation's list on this device (no server).
package io.rong.imkit;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> PROVIDERS =
            new HashMap<Class<?>, IContainerItemProvider.MessageProvider<?>>();
    private final List<Message> messages = new ArrayList<Message>();
    private OnMessageListener messageListener;

    /** Told of each message delivered into a conversation. */
    public interface OnMessageListener {
        void onMessage(Message message);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static synchronized void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        PROVIDERS.put(tag.messageContent(), provider);
    }

    public static synchronized IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> type) {
        return PROVIDERS.get(type);
    }

    /**
     * Stores the message, sends its encoded content and delivers it: the conversation's list gets
     * the content decoded from those bytes by its registered type.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        if (callback != null) {
            callback.onAttached(message);
        }
        MessageContent received;
        try {
            received = RongIMClient.decode(message.getObjectName(), message.getContent().encode());
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(message, RongIMClient.ErrorCode.NOT_REGISTERED);
            }
            return;
        }
        Message delivered = Message.obtain(message.getTargetId(), message.getConversationType(), received);
        synchronized (messages) {
            messages.add(delivered);
        }
        if (messageListener != null) {
            messageListener.onMessage(delivered);
        }
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    public void setOnMessageListener(OnMessageListener listener) {
        messageListener = listener;
    }

    /** The messages delivered so far, oldest first. */
    public List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<Message>(messages);
        }
    }
}
