/*
 * Shows each string of a list in the ssid text view of the dialog_list layout, for selection
 * dialogs.
 */
package com.example.tcpdemo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.example.udp_tcp_demo.R;

import java.util.List;

/**
 * 选择弹框的列表：每行显示一个值
 */
public class SelectValueAdapter extends ArrayAdapter<String> {
    public SelectValueAdapter(Context context, List<String> values) {
        super(context, R.layout.dialog_list, R.id.ssid, values);
    }
}
