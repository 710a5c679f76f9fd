package com.ixnetia.cs.ncd.push;

import android.content.Intent;
import android.os.AsyncTask;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.ui.launch.LaunchActivity;

import app.security.ui.AppLogger;

/**
 * 用于App正在启动的时候
 * 启动AsyncTask延迟进入目标Activity
 */
public class PushAsyncTask extends AsyncTask<String, Integer, String> {
    public final Intent intent;

    public PushAsyncTask(Intent intent) {
        this.intent = intent;
    }

    @Override
    public String doInBackground(String... params) {

        // Checks every 500 ms on the background thread until LaunchActivity leaves the top (or no
        // screen is left), so the start below never lands on the launch screen.
        while (App.getInstance().getTopActivity() instanceof LaunchActivity) {
            AppLogger.log("轮询");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        AppLogger.log("轮询结束");

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        AppLogger.log("跳转SignActivity");
        App.getInstance().startActivity(intent);
    }
}
