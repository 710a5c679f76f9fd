// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: a plain
// stand-in so the project's code runs here. Only the members the project calls. Messages arrive
// as a local broadcast (see PushMessageReceiver) instead of from a push service.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A pushed message: a notification or a pass-through message. */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String messageId;
    public int messageType;
    public String content;
    public String alias;
    public String topic;
    public String userAccount;
    /** 1 for a pass-through message, 0 for a notification. */
    public int passThrough;
    public int notifyType;
    public int notifyId;
    public String title;
    public String description;
    public String category;
    public HashMap<String, String> extra = new HashMap<>();

    public String getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getContent() {
        return content;
    }

    public String getAlias() {
        return alias;
    }

    public String getTopic() {
        return topic;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    /** The message's key/value extras; never null. */
    public Map<String, String> getExtra() {
        return extra;
    }
}
