// Stand-in for the IM kit (io.rong.*), which can't be had here: keeps the registered message types
// by their @MessageTag name and builds received content from its bytes. No server is reached.
package io.rong.imlib;

import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;

public class RongIMClient {
    public enum ErrorCode {
        NOT_REGISTERED, ENCODE_FAILED
    }

    private static final Map<String, Class<? extends MessageContent>> TYPES =
            new HashMap<String, Class<? extends MessageContent>>();

    public static synchronized void registerMessageType(Class<? extends MessageContent> type)
            throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        TYPES.put(tag.value(), type);
    }

    public static synchronized Class<? extends MessageContent> getMessageType(String objectName) {
        return TYPES.get(objectName);
    }

    /** Builds a content of the registered type from its wire bytes, through its (byte[]) constructor. */
    public static MessageContent decode(String objectName, byte[] data) throws Exception {
        Class<? extends MessageContent> type = getMessageType(objectName);
        if (type == null) {
            throw new IllegalStateException(objectName + " is not registered");
        }
        return type.getConstructor(byte[].class).newInstance((Object) data);
    }
}
