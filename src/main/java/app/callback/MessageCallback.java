package app.callback;

import android.content.Context;

/**
 * 消息回调
 */
public interface MessageCallback {

    /**
     * 消息返回
     *
     * @param context 上下文
     * @param status  状态
     * @param message 消息文本
     */
    void onMessage(Context context, int status, String message);
}
