/*
 * Lets the user pick a router SSID from the Wi-Fi scan, type a password and choose a module type,
 * then starts one of three configurators with the trimmed SSID and password. Progress comes back
 * two ways: the m30 configurator is given the Handler, whose messages append to the log view or
 * show toasts, while the 08k and m50 configurators are given this activity, whose IAkeyConfigView
 * methods append send and receive lines to the same log. A connectivity receiver, registered in
 * onCreate and unregistered in onDestroy, shows the current Wi-Fi name. Together with the
 * isNetWork flag set on submit, it stops the m30 sender and reports the end once the phone leaves
 * the Wi-Fi it was on at submit time.
 */
package com.example.tcpdemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.udp_tcp_demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APConfigActivity extends BaseActivity implements IAkeyConfigView {
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private ListView m_lvWifi;
    private TextView tv_wifi;

    private TextView tv_updatewifi;

    private LinearLayout m_llParent, m_llSetPwd;
    private PopupWindow m_pwWifiSelect;

    private Spinner wps = null;

    EditText m_etSSID, m_etPassWord;
    RadioGroup rb_group;

    private WifiManager mWifiManager;
    /**
     * Starts at 9, the same value as AuthModeWPA1PSKWPA2PSK, so getAuthMode returns "9" when no
     * scan entry has matched yet. Being a field, it keeps the last match between calls.
     */
    private byte mAuthMode = 9;

    private String sAuthMode = "";
    private String custom = "";
    /**
     * Filled on submit with the connected SSID with its quotes removed; the receiver compares it
     * with the text of tv_wifi.
     */
    private String m_sOldID = "";

    private ImageView m_imgSelect;
    /**
     * Codes that getAuthMode copies into mAuthMode; only their numeric values leave the class, as
     * a decimal string.
     */
    private byte AuthModeOpen = 0;
    private byte AuthModeWPA = 3;
    private byte AuthModeWPAPSK = 4;
    private byte AuthModeWPA2 = 6;
    private byte AuthModeWPA2PSK = 7;
    private byte AuthModeWPA1WPA2 = 8;
    private byte AuthModeWPA1PSKWPA2PSK = 9;
    private Button m_btnAdapter;

    private PopupWindow m_pwWifiExcep;
    AKeyConfiguration aKeym30;
    private View popupWindowWifi;
    private View viewWifiExcep;


    private TextView m_tvLog;

    /**
     * Created without a Looper argument while the activity is built, so messages are handled on
     * that thread and may touch views. The 666 check is a separate if, so a 666 message also runs
     * the second chain but matches no branch there. 555 stops the m30 sender and shows a retry
     * toast. For 111 and 222, msg.obj is cast to String and appended to the log with a send or
     * receive label.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666) {
                Toast.makeText(APConfigActivity.this, "AT指令已全部发送完成！", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 555) {
                if (aKeym30 != null) {
                    aKeym30.stopSend();
                }
                Toast.makeText(APConfigActivity.this, "配置失败，请重试！", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 111) {
                String cmd = (String) msg.obj;
                String oldCmd = m_tvLog.getText().toString();
                m_tvLog.setText(oldCmd + "\n发送：" + cmd);
            } else if (msg.what == 222) {
                String cmd = (String) msg.obj;
                String oldCmd = m_tvLog.getText().toString();
                m_tvLog.setText(oldCmd + "\n接收：：：：：" + cmd);
            }
        }
    };
    /**
     * Built only by getWifiList, which only initUi calls, so the popup always lists the scan
     * results from when the activity was created.
     */
    List<HashMap<String, Object>> list_arr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_device);
        // initUi runs before the receiver is registered. CONNECTIVITY_ACTION is sticky, so the
        // first broadcast can arrive at once, and tv_wifi must already be bound.
        initUi();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * The popup view and window are inflated once and then reused. Each click builds a fresh
     * adapter over list_arr and sets the item listener again, so the list is not rescanned here.
     */
    private View.OnClickListener netSelect = new View.OnClickListener() {
        @SuppressLint({"ClickableViewAccessibility", "ResourceType"})
        @Override
        public void onClick(View v) {

            if (popupWindowWifi == null) {
                LayoutInflater inflater = LayoutInflater.from(APConfigActivity.this);
                popupWindowWifi = inflater.inflate(R.layout.popup_window_wifi, null);
                m_lvWifi = (ListView) popupWindowWifi.findViewById(R.id.lvModer);
            }

            if (m_pwWifiSelect == null) {
                m_pwWifiSelect = new PopupWindow(popupWindowWifi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            TextView tvTitle = popupWindowWifi.findViewById(R.id.titles);
            tvTitle.setText("选择路由");

            // Tapping the popup's background dismisses it without changing the SSID field.
            popupWindowWifi.findViewById(R.id.popup_parent_bg).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_pwWifiSelect.dismiss();
                }
            });


            // Wi-Fi is switched on if it is off, but the rows come from list_arr, filled earlier,
            // not from this call.
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

            SimpleAdapter adapter = new SimpleAdapter(APConfigActivity.this, list_arr, R.layout.dialog_list, new String[]{
                    "ssid"
            }, new int[]{
                    R.id.ssid,
            });

            //为ListView携带的SimpleAdapter绑定数据源
            m_lvWifi.setAdapter(adapter);

            m_lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Each row is one of the HashMaps from getWifiList, so "ssid" holds the
                    // ScanResult SSID.
                    Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                    m_etSSID.setText(map.get("ssid").toString());
                    m_pwWifiSelect.dismiss();

                    Toast.makeText(APConfigActivity.this, "你选择的网络是:" + map.get("ssid").toString(), Toast.LENGTH_SHORT).show();
                }
            });

            // Making the popup focusable before showing it lets it take focus while it covers the
            // screen.
            m_pwWifiSelect.setFocusable(true);
            m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
        }
    };

    Bundle bundle = new Bundle();
    String ssid = "";
    String pwd = "";
    /**
     * Asks the user to confirm before starting, because the configuration needs the phone already
     * joined to the module's hotspot.
     */
    private View.OnClickListener AKeyAdapter = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Dialog alertDialog = new AlertDialog.Builder(APConfigActivity.this).setTitle("系统提示").setMessage("请确保手机已经连接该模块的热点").setNegativeButton("取消", null).setPositiveButton("确定", (dialog, which) -> {
                        ssid = m_etSSID.getText().toString();
                        pwd = m_etPassWord.getText().toString();
                        // The check uses the trimmed text. An SSID of "  " shows the prompt and
                        // starts nothing, and isNetWork is left unchanged.
                        if (ssid.trim().equals("")) {
                            Toast.makeText(APConfigActivity.this, "请选择网络", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String trimSSID = ssid.trim();
                        String trimPWD = pwd.trim();
                        WifiManager wifimanage = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                        // Records the hotspot the phone is on now, with quotes stripped, so the
                        // receiver can tell when the phone leaves it.
                        m_sOldID = wifimanage.getConnectionInfo().getSSID().replaceAll("\"", "");
                        // Set before any configurator starts, so a network change that follows
                        // counts as the end of this run.
                        isNetWork = true;
                        switch (rb_group.getCheckedRadioButtonId()) {
                            case R.id.rb_08k:
                                new AKey08kConfiguration(trimSSID, trimPWD, wifimanage, APConfigActivity.this, APConfigActivity.this).startConfiguration();
                                return;
                            case R.id.rb_m30:
                                // Only the m30 configurator is kept in a field and given the
                                // Handler. It is therefore the only one that onDestroy, the 555
                                // message and the receiver can stop.
                                aKeym30 = new AKeyConfiguration(trimSSID, trimPWD, wifimanage, APConfigActivity.this);
                                aKeym30.setHandler(handler);
                                aKeym30.startConfiguration();
                                return;
                            case R.id.rb_m50:
                                new AKeym50Configuration(trimSSID, trimPWD, wifimanage, APConfigActivity.this, APConfigActivity.this).startConfiguration();
                                return;
                            default:
                                // No model was selected and nothing was started, so the flag is
                                // cleared again.
                                isNetWork = false;
                                Toast.makeText(APConfigActivity.this, "请选择型号", Toast.LENGTH_SHORT).show();

                        }
                    }).create();

            alertDialog.show();
        }
    };

    /**
     * Binds every view and listener first, then ends with getWifiList, which fills list_arr for
     * the SSID popup.
     */
    private void initUi() {
        findViewById(R.id.imgbtn_top_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tvClear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the log to its header text. Until then, every send and receive line keeps
                // growing the log.
                m_tvLog.setText("发送日志：");
            }
        });


        findViewById(R.id.tvLuYou).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, LuYouConfigActivity.class));
            }
        });

        rb_group = (RadioGroup) findViewById(R.id.rb_type);
        m_tvLog = (TextView) findViewById(R.id.tvLog);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        tv_updatewifi = (TextView) findViewById(R.id.tv_updatewifi);


        // Opens the system Wi-Fi settings screen in a new task, where the user can change
        // networks.
        tv_updatewifi.setOnClickListener((view) -> {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        });

        tv_updatewifi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        m_llSetPwd = (LinearLayout) findViewById(R.id.llSetPwd);
        wps = (Spinner) findViewById(R.id.wps);
        m_llParent = (LinearLayout) findViewById(R.id.llContext);
        // Tapping empty space in the main layout hides the soft keyboard.
        m_llParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        m_etSSID = (EditText) findViewById(R.id.tvSSID);
        m_etPassWord = (EditText) findViewById(R.id.etPWD);

        m_imgSelect = (ImageView) findViewById(R.id.imgSelectSSID);
        m_imgSelect.setOnClickListener(netSelect);

        m_btnAdapter = (Button) findViewById(R.id.submit);
        m_btnAdapter.setOnClickListener(AKeyAdapter);


        // Only logs the current connection info; the value is not kept.
        final WifiManager wifimanage = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取wifi服务
        WifiInfo mWifiInfo = wifimanage.getConnectionInfo();
        Log.d("wifiInfo", mWifiInfo.toString());
        getWifiList();
    }


    /**
     * Reads getScanResults without starting a new scan, so it returns whatever the last system
     * scan found. An empty result gives an empty list and an empty popup. Each entry stores "ssid"
     * and "capabilities", but the adapter only maps "ssid".
     */
    private void getWifiList() {
        final WifiManager wifimanage = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取wifi服务
        if (!wifimanage.isWifiEnabled()) {
            //如果wifi处于关闭状态则开启
            wifimanage.setWifiEnabled(true);
        }

        List<ScanResult> clist = wifimanage.getScanResults();//得到扫描结果
        //创建存放ListView列表数据的Map集合
        list_arr = new ArrayList<HashMap<String, Object>>();

        for (ScanResult scanResult : clist) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ssid", scanResult.SSID);
            map.put("capabilities", scanResult.capabilities);
            list_arr.add(map);

        }
    }


    /**
     * Has the public View-parameter signature that layout onClick handlers use. It does nothing if
     * the popup was never created.
     */
    public void hidePop(View view) {
        if (m_pwWifiSelect != null) {
            m_pwWifiSelect.dismiss();
        }
    }

    /**
     * The first scan entry whose SSID matches and whose capabilities hit a branch decides the
     * mode. WEP is tested first, then PSK before EAP, with the combined pairs ahead of the single
     * ones. "WPA2-PSK" does not contain "WPA-PSK", so the two flags are independent. Example:
     * "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" sets both PSK flags, stores 9 and returns "9". An entry
     * that hits no branch is skipped. If Wi-Fi is off, the current field value is returned
     * unchanged.
     */
    private String getAuthMode(String ssid) {
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            List<ScanResult> szScanResultList = mWifiManager.getScanResults();
            int nSize = szScanResultList.size();
            for (int nIndex = 0; nIndex < nSize; nIndex++) {
                ScanResult szScanResult = szScanResultList.get(nIndex);
                if (szScanResult.SSID.equals(ssid)) {
                    boolean Wpapsk = szScanResult.capabilities.contains("WPA-PSK");
                    boolean Wpa2psk = szScanResult.capabilities.contains("WPA2-PSK");
                    boolean Wpa = szScanResult.capabilities.contains("WPA-EAP");
                    boolean Wpa2 = szScanResult.capabilities.contains("WPA2-EAP");
                    boolean Wep = szScanResult.capabilities.contains("WEP");
                    if (Wep) {
                        mAuthMode = AuthModeOpen;
                        sAuthMode = "WEP";
                        break;
                    } else if (Wpapsk && Wpa2psk) {
                        mAuthMode = AuthModeWPA1PSKWPA2PSK;
                        sAuthMode = "WPA-PSK、WPA2-PSK";
                        break;
                    } else if (Wpa2psk) {
                        mAuthMode = AuthModeWPA2PSK;
                        sAuthMode = "WPA2-PSK";
                        break;
                    } else if (Wpapsk) {
                        mAuthMode = AuthModeWPAPSK;
                        sAuthMode = "WPA-PSK";
                        break;
                    } else if (Wpa && Wpa2) {
                        mAuthMode = AuthModeWPA1WPA2;
                        sAuthMode = "WPA-EAP、WPA2-EAP";
                        break;
                    } else if (Wpa2) {
                        mAuthMode = AuthModeWPA2;
                        sAuthMode = "WPA2-EAP";
                        break;
                    } else if (Wpa) {
                        mAuthMode = AuthModeWPA;
                        sAuthMode = "WPA-EAP";
                        break;
                    }
                }
            }
        }
        return String.valueOf(mAuthMode);
    }

    /**
     * Parses the string Build.VERSION.SDK and falls back to 0 if it is not a number, which means
     * the quote stripping in the receiver is skipped.
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The m30 sender is stopped before the receiver is removed, matching the registration in
        // onCreate.
        if (aKeym30 != null) {
            aKeym30.stopSend();
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * True from submit until the receiver sees the phone leave the recorded Wi-Fi.
     */
    private boolean isNetWork = false;


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null active network means there is no connection at all, and it takes the same
            // end-of-run path as an unavailable one.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        String ssid = wifiInfo.getSSID();


                        int androidSDK = getAndroidSDKVersion();
                        // Example: getSSID returning "\"Home\"" becomes Home on levels above 13,
                        // which can then equal m_sOldID, since that field was stripped the same
                        // way.
                        if (androidSDK > 13) {
                            ssid = ssid.replaceAll("\"", "");
                        }
                        Log.e("网络监测", "当前网络为wifi，ssid=" + ssid);
                        // tv_wifi changes only on Wi-Fi broadcasts. On mobile or ethernet it keeps
                        // the last SSID, but the type test below still fails.
                        tv_wifi.setText(ssid);
                    } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        Log.e("网络监测", "当前网络2G");
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.e("网络监测", "当前网络3G");
                    }


                    // m_sOldID is the Wi-Fi the phone was on when the configuration was sent. While
                    // the phone stays on it the configuration runs; leaving it later (another
                    // network, another network type, or none) stops the m30 sender once and shows
                    // the end toast.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI && tv_wifi.getText().toString().equals(m_sOldID)) {
                        // This also re-arms the flag, so if the phone rejoins the recorded Wi-Fi
                        // after leaving it, a later departure stops the sender again.
                        isNetWork = true;

                    } else {
                        // Example: after submitting on the module's hotspot, a broadcast for
                        // another Wi-Fi stops the sender, shows the toast and clears the flag. A
                        // second such broadcast then does nothing.
                        if (isNetWork) {
                            if (aKeym30 != null) {
                                aKeym30.stopSend();
                            }

                            Toast.makeText(APConfigActivity.this, "配置结束！", Toast.LENGTH_SHORT).show();
                            isNetWork = false;
                        }
                    }
                } else {
                    if (isNetWork) {
                        if (aKeym30 != null) {
                            aKeym30.stopSend();
                        }

                        Toast.makeText(APConfigActivity.this, "配置结束！", Toast.LENGTH_SHORT).show();
                        isNetWork = false;
                    }
                }
            }
        }
    };


    /**
     * Rewrites the whole log with one new line labelled as sent.
     */
    @Override
    public void setSendText(String cmd) {
        String oldCmd = m_tvLog.getText().toString();
        m_tvLog.setText(oldCmd + "\n发送：" + cmd);
    }

    /**
     * Same as setSendText, but the line is labelled as received.
     */
    @Override
    public void setAcceptText(String cmd) {
        String oldCmd = m_tvLog.getText().toString();
        m_tvLog.setText(oldCmd + "\n接收：" + cmd);
    }
}
