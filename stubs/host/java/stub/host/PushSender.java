/*
 * Stand-in for the two push services' senders (Tencent XG and Xiaomi MiPush): builds the message
 * each service would deliver for the app's backend and hands it to the app's receivers through
 * the push SDK stand-ins' broadcast path (XGPushBaseReceiver / PushMessageReceiver.deliver).
 */
package stub.host;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import stub.server.Json;

public final class PushSender {

    private PushSender() {
    }

    /**
     * The backend's payload: {"pushType":N,"extrasparam":...}. extrasparam is a link (String) for
     * type 2 and an object for types 3 to 5, e.g. {@code Json.obj().put("phone", "139...")}.
     */
    public static Json payload(int pushType, Object extrasparam) {
        return Json.obj().put("pushType", pushType).put("extrasparam", extrasparam);
    }

    /** Tencent: the payload wrapped as customContent {"data":payload}; clicked or only shown. */
    public static void tencent(Context context, boolean clicked, int pushType, Object extrasparam) {
        String custom = Json.obj().put("data", payload(pushType, extrasparam)).toString();
        Intent intent = clicked ? XGPushBaseReceiver.notificationClickedIntent("通知", "新消息", custom)
                : XGPushBaseReceiver.notificationShowedIntent("通知", "新消息", custom);
        XGPushBaseReceiver.deliver(context, intent);
    }

    /** Xiaomi: the payload as the message extra "msg_content"; clicked or only arrived. */
    public static void xiaomi(Context context, boolean clicked, int pushType, Object extrasparam) {
        String content = payload(pushType, extrasparam).toString();
        Intent intent = clicked ? PushMessageReceiver.notificationClickedIntent("通知", "新消息", content)
                : PushMessageReceiver.notificationArrivedIntent("通知", "新消息", content);
        PushMessageReceiver.deliver(context, intent);
    }
}
