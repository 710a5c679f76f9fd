/*
 * Sends form-encoded POST requests through the shared OkHttp client and reports each outcome
 * through an ApiCallback. The process-wide instance holds one Handler, and OkHttp worker-thread
 * results are re-posted through it. The no-network case is reported at once on the caller's
 * thread.
 */
package app.cert.net;

import android.os.Handler;

import app.security.ui.AppLogger;
import app.security.ui.DeviceUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class ApiRequester {

    /**
     * Created when the class loads, so the no-argument Handler below binds to that thread's
     * Looper; that thread must have one.
     */
    public static ApiRequester instance = new ApiRequester();
    public Handler handler = new Handler();

    public static ApiRequester getInstance() {
        return ApiRequester.instance;
    }

    public final void log(String message) {
        AppLogger.log(message);
    }

    public void send(Map<String, String> param, String url, final ApiCallback callback) {
        log(" ");
        log(" 请求URL = " + url);

        // Nothing is sent here, and onNoNetwork runs synchronously on the caller's thread rather
        // than through the handler.
        if (!DeviceUtils.isNetworkAvailable()) {
            callback.onNoNetwork();
            return;
        }

        /**
         * 连接http
         */
        FormBody.Builder formBuilder = new FormBody.Builder();
        Set<String> keySet = param.keySet();
        for (String key : keySet) {
            String value = param.get(key);
            // A null value becomes an empty string, so its key is still sent.
            if (value == null) {
                value = "";
            }
            formBuilder.add(key, value);
            // parameter values can hold tokens and signatures, so they are masked
            log(" key = " + key + " ; value = ***");
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();
        // Each request is enqueued asynchronously, so send returns before any callback runs.
        ApiUrls.httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // I/O failures such as timeouts or refused connections arrive here, and
                        // only onNetworkError is called.
                        callback.onNetworkError();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread before posting. OkHttp calls
                // onResponse for any HTTP status, so non-2xx bodies also reach
                // callback.onResponse.
                final String body = response.body().string();
                log(" CA后台返回 : ");
                log(body);
                log(" ");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body);
                    }
                });
            }
        });
    }
}
