/*
 * A dialog showing a title and a message. Its OK button hands the message text to the given
 * listener and then closes the dialog.
 */
package com.example.tcpdemo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.udp_tcp_demo.R;

/**
 * 提示框：标题、内容和确定按钮，确定时回调 refreshListener 并关闭
 */
public class AreaAddWindowHint extends Dialog {
    public interface PeriodListener {
        void refreshListener(String string);
    }

    public AreaAddWindowHint(Context context, int theme, String title, final PeriodListener listener, final String message) {
        super(context, theme);
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.tvHintTitle)).setText(title);
        ((TextView) findViewById(R.id.tvHintMessage)).setText(message);
        findViewById(R.id.btnHintOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the message, not the title; a null listener makes this click
                // throw.
                listener.refreshListener(message);
                dismiss();
            }
        });
    }
}
