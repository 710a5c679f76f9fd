package com.ixnetia.testing;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.service.DownloadAppService;
import com.ixnetia.sts.net.StsNetworkClient;
import com.ixnetia.sts.util.StsCacheUtil;

import org.greenrobot.eventbus.EventBus;

import app.cert.net.ApiRequester;
import app.cert.net.ApiUrls;
import app.security.ui.CacheManager;
import okhttp3.Dispatcher;
import stub.host.AndroidKeyStoreProvider;
import stub.server.StubServer;

/**
 * The app as each test starts it (robolectric.properties): a new process, so no singleton is kept
 * from an earlier test's application, and the device's key store is there.
 */
public class FreshApp extends App {

    @Override
    public void onCreate() {
        // Replies to an earlier test's requests must not reach this app.
        Dispatcher calls = ApiUrls.httpClient.dispatcher();
        calls.cancelAll();
        long end = System.currentTimeMillis() + 10000;
        while ((calls.runningCallsCount() > 0 || StubServer.busy.get() > 0) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        try {
            Thread.sleep(100); // the SDK's own request threads hand on what they have read
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ApiRequester.getInstance().handler.removeCallbacksAndMessages(null);
        StsNetworkClient.getInstance().handler.removeCallbacksAndMessages(null);
        StsCacheUtil.dsp = null;
        CacheManager.instance = null;
        DownloadAppService.isBound = false;
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // ButterKnife drops clicks until a runnable it posted has run; the last test may have ended first.
            java.lang.reflect.Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AndroidKeyStoreProvider.install();
        super.onCreate();
    }
}
