// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a
// plain stand-in so the project's code runs here. Only the members the project calls. Messages
// arrive as a local broadcast (see XGPushBaseReceiver) instead of from a push service.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver. onReceive turns a broadcast with action {@link #ACTION} into
 * one of the callbacks, chosen by the extra {@link #EXTRA_KIND}:
 * <ul>
 * <li>"register": onRegisterResult(ctx, errorCode, result) with token, account, deviceId,
 * otherPushToken, accessId, ticket, ticketType, pushChannel;</li>
 * <li>"unregister": onUnregisterResult(ctx, errorCode);</li>
 * <li>"setTag" / "deleteTag": onSetTagResult / onDeleteTagResult(ctx, errorCode, tagName);</li>
 * <li>"text": onTextMessage with title, content, customContent, pushChannel;</li>
 * <li>"showed": onNotifactionShowedResult with title, content, customContent, pushChannel,
 * activity, msgId, notificationId, notificationActionType;</li>
 * <li>"clicked": onNotifactionClickedResult with title, content, customContent, pushChannel,
 * activity (the activity name), msgId, actionType, notificationActionType.</li>
 * </ul>
 * The static *Intent helpers build such broadcasts; {@link #deliver} sends one to this app.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    public static final String EXTRA_KIND = "kind";
    public static final String KIND_REGISTER = "register";
    public static final String KIND_UNREGISTER = "unregister";
    public static final String KIND_SET_TAG = "setTag";
    public static final String KIND_DELETE_TAG = "deleteTag";
    public static final String KIND_TEXT = "text";
    public static final String KIND_SHOWED = "showed";
    public static final String KIND_CLICKED = "clicked";

    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TAG_NAME = "tagName";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";
    public static final String EXTRA_PUSH_CHANNEL = "pushChannel";
    public static final String EXTRA_MSG_ID = "msgId";
    public static final String EXTRA_ACTIVITY = "activity";
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_NOTIFICATION_ID = "notificationId";
    public static final String EXTRA_NOTIFICATION_ACTION_TYPE = "notificationActionType";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_OTHER_PUSH_TOKEN = "otherPushToken";
    public static final String EXTRA_ACCESS_ID = "accessId";
    public static final String EXTRA_TICKET = "ticket";
    public static final String EXTRA_TICKET_TYPE = "ticketType";

    /** Success, as the errorCode of a result. */
    public static final int SUCCESS = 0;

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
        if (KIND_REGISTER.equals(kind)) {
            XGPushRegisterResult result = new XGPushRegisterResult();
            result.token = intent.getStringExtra(EXTRA_TOKEN);
            result.account = intent.getStringExtra(EXTRA_ACCOUNT);
            result.deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
            result.otherPushToken = intent.getStringExtra(EXTRA_OTHER_PUSH_TOKEN);
            result.accessId = intent.getLongExtra(EXTRA_ACCESS_ID, 0L);
            result.ticket = intent.getStringExtra(EXTRA_TICKET);
            result.ticketType = intent.getIntExtra(EXTRA_TICKET_TYPE, 0);
            result.pushChannel = intent.getIntExtra(EXTRA_PUSH_CHANNEL, 0);
            onRegisterResult(context, errorCode, result);
        } else if (KIND_UNREGISTER.equals(kind)) {
            onUnregisterResult(context, errorCode);
        } else if (KIND_SET_TAG.equals(kind)) {
            onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
        } else if (KIND_DELETE_TAG.equals(kind)) {
            onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
        } else if (KIND_TEXT.equals(kind)) {
            XGPushTextMessage message = new XGPushTextMessage();
            message.readFrom(intent);
            onTextMessage(context, message);
        } else if (KIND_SHOWED.equals(kind)) {
            XGPushShowedResult result = new XGPushShowedResult();
            result.readFrom(intent);
            result.activity = intent.getStringExtra(EXTRA_ACTIVITY);
            result.msgId = intent.getLongExtra(EXTRA_MSG_ID, 0L);
            result.notifactionId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
            result.notificationActionType = intent.getIntExtra(EXTRA_NOTIFICATION_ACTION_TYPE, 0);
            onNotifactionShowedResult(context, result);
        } else if (KIND_CLICKED.equals(kind)) {
            XGPushClickedResult result = new XGPushClickedResult();
            result.readFrom(intent);
            result.activityName = intent.getStringExtra(EXTRA_ACTIVITY);
            result.msgId = intent.getLongExtra(EXTRA_MSG_ID, 0L);
            result.actionType = intent.getLongExtra(EXTRA_ACTION_TYPE, 0L);
            result.notificationActionType = intent.getIntExtra(EXTRA_NOTIFICATION_ACTION_TYPE, 0);
            onNotifactionClickedResult(context, result);
        }
    }

    /** A broadcast of the given kind (no target package yet; see {@link #deliver}). */
    public static Intent intentOf(String kind) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_KIND, kind);
        return intent;
    }

    /** A pass-through message: onTextMessage. */
    public static Intent textMessageIntent(String title, String content, String customContent) {
        return messageIntent(KIND_TEXT, title, content, customContent);
    }

    /** A notification that was shown: onNotifactionShowedResult. */
    public static Intent notificationShowedIntent(String title, String content, String customContent) {
        Intent intent = messageIntent(KIND_SHOWED, title, content, customContent);
        long msgId = intent.getLongExtra(EXTRA_MSG_ID, 0L);
        intent.putExtra(EXTRA_NOTIFICATION_ID, (int) (msgId & 0x7fffffff));
        return intent;
    }

    /** A notification the user clicked: onNotifactionClickedResult. */
    public static Intent notificationClickedIntent(String title, String content, String customContent) {
        return messageIntent(KIND_CLICKED, title, content, customContent);
    }

    /** A registration outcome: onRegisterResult; errorCode 0 is success. */
    public static Intent registerResultIntent(int errorCode, String token) {
        Intent intent = intentOf(KIND_REGISTER);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_TOKEN, token);
        return intent;
    }

    /** An unregistration outcome: onUnregisterResult. */
    public static Intent unregisterResultIntent(int errorCode) {
        Intent intent = intentOf(KIND_UNREGISTER);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        return intent;
    }

    /** A tag outcome: onSetTagResult, or onDeleteTagResult when deleted is true. */
    public static Intent tagResultIntent(boolean deleted, int errorCode, String tagName) {
        Intent intent = intentOf(deleted ? KIND_DELETE_TAG : KIND_SET_TAG);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_TAG_NAME, tagName);
        return intent;
    }

    /** Sends the broadcast to the receivers of the given context's own app. */
    public static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static Intent messageIntent(String kind, String title, String content, String customContent) {
        Intent intent = intentOf(kind);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
        intent.putExtra(EXTRA_MSG_ID, System.currentTimeMillis());
        return intent;
    }
}
