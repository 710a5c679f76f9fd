// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a
// plain stand-in so the project's code runs here. Only the members the project calls. Messages
// arrive as a local broadcast (see XGPushBaseReceiver) instead of from a push service.
package com.tencent.android.tpush;

import android.content.Intent;

/** What a text message and a shown or clicked notification all carry. */
public abstract class XGPushBaseMessage {
    public String title;
    public String content;
    public String customContent;
    public int pushChannel;

    /** Reads these fields from a broadcast (see XGPushBaseReceiver). */
    void readFrom(Intent intent) {
        title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
        content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
        customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
        pushChannel = intent.getIntExtra(XGPushBaseReceiver.EXTRA_PUSH_CHANNEL, 0);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public int getPushChannel() {
        return pushChannel;
    }
}
