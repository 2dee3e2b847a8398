// Stand-in for the push SDK's message; no push service is reached, so none arrives.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String messageId;
    private String title;
    private String description;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }
}
