// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a
// plain stand-in so the project's code runs here. Only the members the project calls. Messages
// arrive as a local broadcast (see XGPushBaseReceiver) instead of from a push service.
package com.tencent.android.tpush;

/** A notification the user clicked. */
public class XGPushClickedResult extends XGPushBaseMessage {
    public String activityName;
    public long msgId;
    public long actionType;
    public int notificationActionType;

    public String getActivityName() {
        return activityName;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getActionType() {
        return actionType;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }
}
