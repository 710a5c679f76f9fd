// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: a plain
// stand-in so the project's code runs here. Only the members the project calls. Messages arrive
// as a local broadcast (see PushMessageReceiver) instead of from a push service.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's push receiver. onReceive turns a broadcast with action {@link #ACTION} into
 * the callbacks, chosen by the extra {@link #EXTRA_KIND}:
 * <ul>
 * <li>"passThrough": onReceivePassThroughMessage;</li>
 * <li>"arrived": onNotificationMessageArrived;</li>
 * <li>"clicked": onNotificationMessageClicked;</li>
 * <li>"command": onCommandResult;</li>
 * <li>"register": onReceiveRegisterResult, then onCommandResult, with the same message.</li>
 * </ul>
 * Message extras: messageId, messageType (int), content, alias, topic, userAccount, passThrough
 * (int), notifyType (int), notifyId (int), title, description, category, and "extra", a Bundle of
 * String values that becomes getExtra() (e.g. "msg_content"). Command extras: command,
 * commandArguments (String ArrayList), resultCode (long, 0 = success), reason, category.
 * The static *Intent helpers build such broadcasts; {@link #deliver} sends one to this app.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    public static final String EXTRA_KIND = "kind";
    public static final String KIND_PASS_THROUGH = "passThrough";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_COMMAND = "command";
    public static final String KIND_REGISTER = "register";

    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_MESSAGE_TYPE = "messageType";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_USER_ACCOUNT = "userAccount";
    public static final String EXTRA_PASS_THROUGH = "passThrough";
    public static final String EXTRA_NOTIFY_TYPE = "notifyType";
    public static final String EXTRA_NOTIFY_ID = "notifyId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_COMMAND_ARGUMENTS = "commandArguments";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_REASON = "reason";

    /** The key of the app's payload in a message's extras. */
    public static final String MSG_CONTENT = "msg_content";

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, messageFrom(intent));
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, messageFrom(intent));
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, messageFrom(intent));
        } else if (KIND_COMMAND.equals(kind)) {
            onCommandResult(context, commandFrom(intent));
        } else if (KIND_REGISTER.equals(kind)) {
            MiPushCommandMessage message = commandFrom(intent);
            onReceiveRegisterResult(context, message);
            onCommandResult(context, message);
        }
    }

    private static MiPushMessage messageFrom(Intent intent) {
        MiPushMessage message = new MiPushMessage();
        message.messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        message.messageType = intent.getIntExtra(EXTRA_MESSAGE_TYPE, 0);
        message.content = intent.getStringExtra(EXTRA_CONTENT);
        message.alias = intent.getStringExtra(EXTRA_ALIAS);
        message.topic = intent.getStringExtra(EXTRA_TOPIC);
        message.userAccount = intent.getStringExtra(EXTRA_USER_ACCOUNT);
        message.passThrough = intent.getIntExtra(EXTRA_PASS_THROUGH, 0);
        message.notifyType = intent.getIntExtra(EXTRA_NOTIFY_TYPE, 0);
        message.notifyId = intent.getIntExtra(EXTRA_NOTIFY_ID, 0);
        message.title = intent.getStringExtra(EXTRA_TITLE);
        message.description = intent.getStringExtra(EXTRA_DESCRIPTION);
        message.category = intent.getStringExtra(EXTRA_CATEGORY);
        Bundle extra = intent.getBundleExtra(EXTRA_EXTRA);
        if (extra != null) {
            for (String key : extra.keySet()) {
                Object value = extra.get(key);
                message.extra.put(key, value == null ? null : String.valueOf(value));
            }
        }
        return message;
    }

    private static MiPushCommandMessage commandFrom(Intent intent) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.command = intent.getStringExtra(EXTRA_COMMAND);
        ArrayList<String> arguments = intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS);
        if (arguments != null) {
            message.commandArguments = arguments;
        }
        message.resultCode = intent.getLongExtra(EXTRA_RESULT_CODE, 0L);
        message.reason = intent.getStringExtra(EXTRA_REASON);
        message.category = intent.getStringExtra(EXTRA_CATEGORY);
        return message;
    }

    /** A broadcast of the given kind (no target package yet; see {@link #deliver}). */
    public static Intent intentOf(String kind) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_KIND, kind);
        return intent;
    }

    /**
     * A message of kind "passThrough", "arrived" or "clicked", with the given extras (may be
     * null). passThrough is 1 for "passThrough", else 0; messageId and notifyId are made from
     * the clock.
     */
    public static Intent messageIntent(String kind, String title, String description, String content,
                                       Map<String, String> extras) {
        Intent intent = intentOf(kind);
        long now = System.currentTimeMillis();
        intent.putExtra(EXTRA_MESSAGE_ID, "stand-in-" + now);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_PASS_THROUGH, KIND_PASS_THROUGH.equals(kind) ? 1 : 0);
        intent.putExtra(EXTRA_NOTIFY_ID, (int) (now & 0x7fffffff));
        Bundle bundle = new Bundle();
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        intent.putExtra(EXTRA_EXTRA, bundle);
        return intent;
    }

    /** A notification that arrived, with msgContent as extra "msg_content": onNotificationMessageArrived. */
    public static Intent notificationArrivedIntent(String title, String description, String msgContent) {
        return messageIntent(KIND_ARRIVED, title, description, null, msgContentExtras(msgContent));
    }

    /** A notification the user clicked, with msgContent as extra "msg_content": onNotificationMessageClicked. */
    public static Intent notificationClickedIntent(String title, String description, String msgContent) {
        return messageIntent(KIND_CLICKED, title, description, null, msgContentExtras(msgContent));
    }

    /** A pass-through message: onReceivePassThroughMessage. */
    public static Intent passThroughMessageIntent(String content) {
        return messageIntent(KIND_PASS_THROUGH, null, null, content, null);
    }

    /** A command outcome (resultCode 0 = success): onCommandResult. */
    public static Intent commandResultIntent(String command, long resultCode, String... arguments) {
        Intent intent = intentOf(KIND_COMMAND);
        putCommand(intent, command, resultCode, arguments);
        return intent;
    }

    /** A registration outcome carrying regId: onReceiveRegisterResult, then onCommandResult. */
    public static Intent registerResultIntent(long resultCode, String regId) {
        Intent intent = intentOf(KIND_REGISTER);
        putCommand(intent, MiPushClient.COMMAND_REGISTER, resultCode, regId);
        return intent;
    }

    /** Sends the broadcast to the receivers of the given context's own app. */
    public static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void putCommand(Intent intent, String command, long resultCode, String... arguments) {
        intent.putExtra(EXTRA_COMMAND, command);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        ArrayList<String> list = new ArrayList<>();
        if (arguments != null) {
            list.addAll(Arrays.asList(arguments));
        }
        intent.putStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS, list);
    }

    private static Map<String, String> msgContentExtras(String msgContent) {
        HashMap<String, String> extras = new HashMap<>();
        if (msgContent != null) {
            extras.put(MSG_CONTENT, msgContent);
        }
        return extras;
    }
}
