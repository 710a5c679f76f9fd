// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a
// plain stand-in so the project's code runs here. Only the members the project calls. Messages
// arrive as a local broadcast (see XGPushBaseReceiver) instead of from a push service.
package com.tencent.android.tpush;

/** A notification that was shown. */
public class XGPushShowedResult extends XGPushBaseMessage {
    public String activity;
    public long msgId;
    public int notifactionId;
    public int notificationActionType;

    public String getActivity() {
        return activity;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getNotifactionId() {
        return notifactionId;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }
}
