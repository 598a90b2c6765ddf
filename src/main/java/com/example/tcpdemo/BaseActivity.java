/*
 * Base screen that keeps a Context reference to itself for its subclasses.
 */
package com.example.tcpdemo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 所有界面的基类，mContext 指向当前界面
 */
public class BaseActivity extends Activity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set only here, so subclasses must call super.onCreate before using it.
        mContext = this;
    }
}
