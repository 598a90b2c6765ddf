/*
 * Splash screen that shows its layout for 1.5 seconds, then opens DeviceListActivity and finishes.
 * A short-lived thread posts the delayed message to a main-thread handler, and onDestroy removes
 * that message.
 */
package com.example.tcpdemo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.udp_tcp_demo.R;

public class WelcomeActivity extends BaseActivity {
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(WelcomeActivity.this, DeviceListActivity.class));
            WelcomeActivity.this.finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        new Thread() {
            public void run() {
                // The handler was built on the main thread, so although the message is posted from
                // this thread, it is handled on the main thread.
                handler.sendEmptyMessageDelayed(1, 1500);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the splash: the device list is not opened.
        handler.removeMessages(1);
    }
}
