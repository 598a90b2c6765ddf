/*
 * Screen that sends the phone's current Wi‑Fi SSID and a typed password to a device by one of two
 * paths, chosen by the listener type stored on the shared UdpServer. Type 0 drives the native
 * JniLoader sequence of init, interval, start and stop. Type 1 hands the credentials to
 * SmartLinkExportObject. The UDP thread and SmartLinkExportObject both report through the one
 * Handler. The handler's messages either reset the Config and Stop buttons or show a single
 * success dialog per run, guarded by isDialogShow. The udpServer field can be replaced at runtime,
 * so each click reads whichever instance is current.
 */
package com.example.tcpdemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smartlink_android.helper.SmartLinkExportObject;
import com.example.smartlink_android.helper.UdpServer;
import com.example.udp_tcp_demo.R;
import com.mediatek.demo.smartconnection.JniLoader;

public class SmartLinkActivity extends BaseActivity {

    /**
     * Set to the activity in onCreate and used as the AlertDialog context in showWarningDialog.
     */
    private Context mContext;

    private ProgressBar mProgressBar;

    private EditText mV1V4IntervalEdit;
    private EditText mV5IntervalEdit;
    private EditText mCustomInfoEdit;
    private EditText mEncryptionKeyEdit;

    private RadioButton mV1CheckBox;
    private RadioButton mV4CheckBox;
    private RadioButton mV5CheckBox;

    private TextView mStartButton;
    private TextView mStopButton;

    private TextView m_tvInfo;
    private ScrollView mScrollView;
    private RadioGroup version_linear;
    private TextView m_tvElian;
    private TextView m_tvAirKiss;
    private TextView m_tvRandom;
    private TextView m_tvSSID;
    private EditText m_edPwd;
    private TextView m_tvConfig;
    private TextView m_tvStop;

    /**
     * SSID and PWD are captured on each Config click and used by the type 1 path.
     */
    private String SSID;
    private String PWD;

    private SmartLinkExportObject smartLinkExportObject = null;
    /**
     * The listener type is read from this object to pick the path on every click and in onDestroy,
     * so it must be non-null before any of those run.
     */
    private UdpServer udpServer = null;

    private JniLoader loader;
    private TextView mWatcher;
    /**
     * Set when the success dialog opens and cleared on each Config or Stop click, so repeated
     * success messages in one run open only one dialog.
     */
    private boolean isDialogShow = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlink);
        m_tvInfo = (TextView) findViewById(R.id.tvInfo);
        mScrollView = (ScrollView) findViewById(R.id.main_scroll);
        version_linear = (RadioGroup) findViewById(R.id.version_linear);
        m_tvElian = (TextView) findViewById(R.id.tvOne);
        m_tvAirKiss = (TextView) findViewById(R.id.tvTwo);
        m_tvRandom = (TextView) findViewById(R.id.tvRandom);
        m_tvSSID = (TextView) findViewById(R.id.tvSSID);
        m_edPwd = (EditText) findViewById(R.id.edPwd);
        m_tvConfig = (TextView) findViewById(R.id.tvConfig);
        m_tvStop = (TextView) findViewById(R.id.tvStop);
        m_tvConfig.setEnabled(true);
        m_tvStop.setEnabled(false);
        mStartButton = (TextView) findViewById(R.id.tvConfig);
        mStopButton = (TextView) findViewById(R.id.tvStop);
        mProgressBar = (ProgressBar) findViewById(R.id.sending_indicator);

        mCustomInfoEdit = (EditText) findViewById(R.id.et_custom_info);
        mEncryptionKeyEdit = (EditText) findViewById(R.id.et_encryption_key);

        mV1V4IntervalEdit = (EditText) findViewById(R.id.et_v1v4_interval);
        mV5IntervalEdit = (EditText) findViewById(R.id.et_v5_interval);

        mV1CheckBox = (RadioButton) findViewById(R.id.checkbox_v1);
        mV4CheckBox = (RadioButton) findViewById(R.id.checkbox_v4);
        mV5CheckBox = (RadioButton) findViewById(R.id.checkbox_v5);
        mContext = this;


        mStartButton.setEnabled(true);
        mStopButton.setEnabled(false);

        // The native library is loaded before the JniLoader instance is created and used; the load
        // result is only logged.
        Log.d("SmartConnection", "Load Smart Connection Library Result "
                + JniLoader.LoadLib());
        loader = new JniLoader();
        // No version starts checked, so a type 0 Config click is refused at the version check
        // until the user picks one.
        mV1CheckBox.setChecked(false);
        mV4CheckBox.setChecked(false);
        mV5CheckBox.setChecked(false);

        smartLinkExportObject = new SmartLinkExportObject(SmartLinkActivity.this);

        // A listener thread runs from the start so replies are handled without pressing Start
        // Server; that button later makes one with a broadcast address and port 10000.
        udpServer = new UdpServer(handler);
        new Thread(udpServer).start();

        m_tvElian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_tvElian.setBackgroundColor(getResources().getColor(R.color.click_true));
                m_tvAirKiss.setBackgroundColor(getResources().getColor(R.color.white));
                m_tvElian.setTextColor(getResources().getColor(R.color.white));
                m_tvAirKiss.setTextColor(getResources().getColor(R.color.black));
                // The version group is shown only here because only the type 0 path reads the
                // v1/v4/v5 buttons.
                version_linear.setVisibility(View.VISIBLE);
                udpServer.setListenerType(0);
            }
        });
        m_tvAirKiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_tvAirKiss.setBackgroundColor(getResources().getColor(R.color.click_true));
                m_tvElian.setBackgroundColor(getResources().getColor(R.color.white));
                // INVISIBLE rather than GONE keeps the group's space, so the layout does not shift
                // between tabs.
                version_linear.setVisibility(View.INVISIBLE);
                m_tvAirKiss.setTextColor(getResources().getColor(R.color.white));
                m_tvElian.setTextColor(getResources().getColor(R.color.black));
                udpServer.setListenerType(1);
            }
        });
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartLinkActivity.this.finish();
            }
        });

        //  手机当前连接的wifi
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        String mBuffer = wifiInfo.getSSID();
        // On newer platforms getSSID wraps the name in double quotes, for example "\"HomeNet\""
        // becomes HomeNet; if the SDK string fails to parse, the version is 0 and the quotes stay.
        if (getAndroidSDKVersion() > 13) {
            mBuffer = mBuffer.replaceAll("\"", "");
        }
        m_tvSSID.setText(mBuffer);

        findViewById(R.id.tvStartServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SmartLinkActivity.this, "开启UDP服务...", Toast.LENGTH_SHORT).show();
                // A listener that is still running is kept; a new one takes over the listener
                // type that the tabs chose.
                if (udpServer.getLifeMsg()) {
                    return;
                }
                int listenerType = udpServer.getListenerType();
                udpServer = new UdpServer("255.255.255.255", 10000, handler);
                udpServer.setListenerType(listenerType);
                new Thread(udpServer).start();
            }
        });

        findViewById(R.id.tvStopServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //  结束线程....
                        if (null != udpServer) {
                            udpServer.setUdpLife(false);
                            while (udpServer.getLifeMsg()) {
                            }
                        }
                    }
                }).start();
            }
        });

        m_tvConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SSID = m_tvSSID.getText().toString();
                PWD = m_edPwd.getText().toString();
                // Listener type 0 takes the native path; any other value takes the
                // SmartLinkExportObject path.
                if (udpServer.getListenerType() == 0) {
                    // Each checked version becomes a 1 flag for the native init; unchecked becomes
                    // 0.
                    int v1Flag = mV1CheckBox.isChecked() ? 1 : 0;
                    int v4Flag = mV4CheckBox.isChecked() ? 1 : 0;
                    int v5Flag = mV5CheckBox.isChecked() ? 1 : 0;

                    // An empty field keeps the defaults: 0 for the v1/v4 interval and 10 for v5.
                    // Text that does not parse as a number stops here with a toast.
                    float v1v4Interval = 0;
                    // For example, "2.5" in the v1/v4 field with an empty v5 field gives intervals
                    // 2.5 and 10.
                    float v5Interval = 10f;
                    try {
                        if (!mV1V4IntervalEdit.getText().toString().isEmpty()) {
                            v1v4Interval = Float
                                    .parseFloat(mV1V4IntervalEdit.getText().toString());
                        }
                        if (!mV5IntervalEdit.getText().toString().isEmpty()) {
                            v5Interval = Float
                                    .parseFloat(mV5IntervalEdit.getText().toString());
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(SmartLinkActivity.this, "间隔时间格式错误", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Parsing is checked before the version choice, so a bad interval reports
                    // first even when no version is checked.
                    if (v1Flag == 0 && v4Flag == 0 && v5Flag == 0) {
                        showWarningDialog(R.string.error_select_leat_1_version);
                        return;
                    }

                    String encryptionKey = mEncryptionKeyEdit.getText().toString();
                    // Only whether a key was entered is logged, never the key itself; an empty key
                    // is still passed to the init call.
                    Log.d("elian_app", "Encryption Key set - " + !encryptionKey.isEmpty());
                    int returnValue = loader.InitSmartConnection(encryptionKey,
                            null, v1Flag, v4Flag, v5Flag);

                    // Any non-zero code stops here, so sending never starts and the buttons keep
                    // their idle state.
                    if (returnValue != 0) {
                        showWarningDialog(R.string.init_failed);
                        Log.e("SmartConnection", "Init failed : " + returnValue);
                        return;
                    }
                    // Intervals are applied after a successful init and before start.
                    loader.SetSendInterval(v1v4Interval, v5Interval);

                    String ssid = m_tvSSID.getText().toString();
                    String password = m_edPwd.getText().toString();
                    String custominfo = mCustomInfoEdit.getText().toString();
                    Log.d("elian_app", "SSID - " + ssid + ", Custom - " + custominfo);
                    returnValue = loader.StartSmartConnection(ssid, password,
                            custominfo);
                    if (returnValue != 0) {
                        showWarningDialog(R.string.start_failed);
                        Log.e("SmartConnection", "Start failed : " + returnValue);
                        return;
                    }
                    // Only the type 0 path locks the input fields; the type 1 path leaves them
                    // editable.
                    updateUIWhileSending();
                }else {
                    m_tvInfo.setText("");
                    smartLinkExportObject.connectWithSSID(SSID, PWD, handler);
                }
                // Reached only on success for type 0, or always for type 1; it resets the dialog
                // guard and swaps the Config and Stop buttons to their busy state.
                isDialogShow = false;
                m_tvConfig.setEnabled(false);
                m_tvStop.setEnabled(true);
                m_tvConfig.setBackgroundResource(R.color.hui);
                m_tvStop.setBackgroundResource(R.color.click_true);
                Toast.makeText(SmartLinkActivity.this, "开始配置...", Toast.LENGTH_SHORT).show();
            }
        });
        m_tvStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDialogShow = false;
                // The listener type at stop time picks what to stop, so switching tabs mid-run
                // changes which path is stopped.
                if (udpServer.getListenerType() == 0) {
                    int returnValue = loader.StopSmartConnection();

                    if (returnValue != 0) {
                        showWarningDialog(R.string.stop_failed);
                        Log.e("SmartConnection", "Stop failed : " + returnValue);
                    }
                    // The UI is unlocked even when the native stop returns an error.
                    updateUIWhileStopped();
                }else {
                    // Buttons are not reset here; on this path they change back only when the
                    // handler receives a stop message.
                    smartLinkExportObject.closeConnection();
                }
            }
        });
    }


    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread and may touch views.
     */
    Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Success message: a toast every time, and the dialog only once per run.
                case 666999:
                    Toast.makeText(SmartLinkActivity.this, "配置成功！！", Toast.LENGTH_SHORT).show();
                    if (!isDialogShow){
                        isDialogShow = true;
                        returnDialog();
                    }
                    break;
                // Both stop messages only restore the Config and Stop buttons; the fields locked
                // by updateUIWhileSending are untouched.
                case -666999:
                    Log.e("SmartLinkActivity","Elian停止配置！");
                    m_tvConfig.setEnabled(true);
                    m_tvStop.setEnabled(false);
                    m_tvConfig.setBackgroundResource(R.color.click_true);
                    m_tvStop.setBackgroundResource(R.color.hui);
                    break;
                case -654123:
                    Log.e("SmartLinkActivity","AirKiss停止配置！");
                    m_tvConfig.setEnabled(true);
                    m_tvStop.setEnabled(false);
                    m_tvConfig.setBackgroundResource(R.color.click_true);
                    m_tvStop.setBackgroundResource(R.color.hui);
                    break;
                // Like the first success case, but the SmartLinkExportObject connection is closed
                // before the dialog.
                case 6668881:
                    Toast.makeText(SmartLinkActivity.this, "配置成功！！", Toast.LENGTH_SHORT).show();
                    smartLinkExportObject.closeConnection();
                    if (!isDialogShow){
                        isDialogShow = true;
                        returnDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Shows a fixed success prompt; its refresh callback does nothing.
     */
    private void returnDialog() {
        AreaAddWindowHint areaAddWindowHint = new AreaAddWindowHint(SmartLinkActivity.this,R.style.Dialogstyle, "系统提示", new AreaAddWindowHint.PeriodListener() {
            @Override
            public void refreshListener(String time) {
            }
        },"模块配置成功！");
        areaAddWindowHint.show();
    }

    /**
     * Locks every input used by the type 0 path while native sending runs; mStartButton and
     * m_tvConfig are the same view, as are mStopButton and m_tvStop.
     */
    private void updateUIWhileSending() {
        m_tvElian.setEnabled(false);
        m_tvAirKiss.setEnabled(false);
        mStartButton.setEnabled(false);
        mStopButton.setEnabled(true);
        mProgressBar.setVisibility(View.VISIBLE);
        mV1CheckBox.setEnabled(false);
        mV4CheckBox.setEnabled(false);
        mV5CheckBox.setEnabled(false);
        m_tvSSID.setEnabled(false);
        m_edPwd.setEnabled(false);
        mV1V4IntervalEdit.setEnabled(false);
        mV5IntervalEdit.setEnabled(false);
        mCustomInfoEdit.setEnabled(false);
    }

    /**
     * Undoes updateUIWhileSending and restores the idle button colours; the Config and Stop views
     * are set twice through their two fields, with the same values.
     */
    private void updateUIWhileStopped() {
        m_tvElian.setEnabled(true);
        m_tvAirKiss.setEnabled(true);
        m_tvConfig.setEnabled(true);
        m_tvStop.setEnabled(false);
        m_tvStop.setBackgroundResource(R.color.hui);
        m_tvConfig.setBackgroundResource(R.color.click_true);
        mStartButton.setEnabled(true);
        mStopButton.setEnabled(false);
        mProgressBar.setVisibility(View.INVISIBLE);
        mV1CheckBox.setEnabled(true);
        mV4CheckBox.setEnabled(true);
        mV5CheckBox.setEnabled(true);
        m_tvSSID.setEnabled(true);
        m_edPwd.setEnabled(true);
        mV1V4IntervalEdit.setEnabled(true);
        mV5IntervalEdit.setEnabled(true);
        mCustomInfoEdit.setEnabled(true);
    }


    /**
     * Posts to the UI thread so it can be called from any thread.
     */
    private void showWarningDialog(final int stringID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.warning);
                builder.setMessage(stringID);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }
    /**
     * Build.VERSION.SDK is a string, so it is parsed, and a parse failure yields 0.
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * The connection and Elian sending are stopped, and the UDP thread is stopped in the
     * background, because waiting for it on the main thread would block the UI.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is closed whatever the listener type, while the native stop runs only for
        // type 0.
        smartLinkExportObject.closeConnection();
        if (udpServer.getListenerType() == 0) {
            loader.StopSmartConnection();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                //  结束线程....
                if (null != udpServer) {
                    udpServer.setUdpLife(false);
                    while (udpServer.getLifeMsg()) {
                    }
                }
            }
        }).start();
    }
}
