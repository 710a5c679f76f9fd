// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a
// plain stand-in so the project's code runs here. Only the members the project calls. Messages
// arrive as a local broadcast (see XGPushBaseReceiver) instead of from a push service.
package com.tencent.android.tpush;

/** Told the outcome of XGPushManager.registerPush; on success data is the token. */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
