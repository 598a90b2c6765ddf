/*
 * A screen that reads a device's settings and writes them back by sending text commands to the IP
 * of the DeviceInfoCache passed in the intent extra "Device". On open, and on each tap of tvQuery,
 * sendQueryThread sends every entry of DataList in order through MyThread with the shared handler.
 * handleMessage treats message 666888 as a reply whose DEVICE_NUMBER picks the setUdpData case
 * that fills the form; those cases follow DataList order. Picker icons open one reused
 * PopupWindow, and NowSelectPort decides how the chosen item is written back. On commit,
 * iCommitData checks the fields and builds setDataList, then sendSetDataThread sends it between
 * handler messages 666 and 999, which show and hide the configuring dialog.
 */
package com.example.tcpdemo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.smartlink_android.helper.ControlDeviceByATMethod;
import com.example.tcpdemo.adapter.SelectValueAdapter;
import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mediatek.android.IoTManager.LoadingDialog;

/**
 * M50属性查询设置
 */
public class EditM50Activity extends BaseActivity {

    /**
     * Progress dialog for queries: loadDialog shows it and its timer hides it 5 seconds later.
     */
    private LoadingDialog loadingDialog;
    /**
     * Progress dialog for commits. The handler creates it on the first message 666 and reuses it
     * after that, so its status text is set only once.
     */
    private LoadingDialog setloadingDialog;
    /**
     * Holds only the latest auto-dismiss timer. loadDialog cancels the previous one before it
     * schedules a new one.
     */
    private Timer timer;
    /**
     * Option lists for the picker popups. For listJyw and listLei the position of an item is the
     * number sent to and read from the device. For example, "EVEN" is index 1 in listJyw and is
     * committed as "hlkATat+Up=1\r\n".
     */
    private List<String> listBtl = new ArrayList<>();
    private List<String> listSjw = new ArrayList<>();
    private List<String> listJyw = new ArrayList<>();
    private List<String> listTzw = new ArrayList<>();
    private List<String> listLei = new ArrayList<>();
    /**
     * Refilled from the latest Wi-Fi scan each time the imgStaMing picker opens.
     */
    private List<String> listWifi = new ArrayList<>();
    private List<String> listXindao = new ArrayList<>();
    @BindView(R.id.rbMode)
    RadioButton rbMode;
    @BindView(R.id.rbMode1)
    RadioButton rbMode1;
    @BindView(R.id.edStaMingCheng)
    EditText edStaMingCheng;
    @BindView(R.id.edStaMiMa)
    EditText edStaMiMa;
    @BindView(R.id.edBtl)
    EditText edBtl;
    @BindView(R.id.edSjw)
    EditText edSjw;
    @BindView(R.id.edJyw)
    EditText edJyw;
    @BindView(R.id.edTzw)
    EditText edTzw;
    @BindView(R.id.edLei)
    EditText edLei;
    @BindView(R.id.rlParent)
    LinearLayout rlParent;
    @BindView(R.id.tvTitleName)
    TextView tvTitleName;
    @BindView(R.id.tvQuery)
    TextView tvQuery;
    @BindView(R.id.tvBack)
    TextView tvBack;
    private DeviceInfoCache nowDeviceInfo;


    @BindView(R.id.llYuanBenDuan)
    LinearLayout llYuanBenDuan;
    @BindView(R.id.edYuanIp)
    EditText edYuanIp;
    @BindView(R.id.edYuanDuan)
    EditText edYuanDuan;
    @BindView(R.id.edBenDuan)
    EditText edBenDuan;
    @BindView(R.id.edWanIp)
    EditText edWanIp;
    @BindView(R.id.edWanZi)
    EditText edWanZi;
    @BindView(R.id.edWanWang)
    EditText edWanWang;
    @BindView(R.id.edApMingCheng)
    EditText edApMingCheng;
    @BindView(R.id.edApXindao)
    EditText edApXindao;
    @BindView(R.id.edApMiMa)
    EditText edApMiMa;
    @BindView(R.id.edApIp)
    EditText edApIp;
    @BindView(R.id.tvJingIP)
    CheckBox tvJingIP;
    @BindView(R.id.rlWanIp)
    RelativeLayout rlWanIp;
    @BindView(R.id.rlWanZi)
    RelativeLayout rlWanZi;
    @BindView(R.id.rlWanWang)
    RelativeLayout rlWanWang;

    @BindView(R.id.imgBtl)
    ImageView imgBtl;
    @BindView(R.id.imgSjw)
    ImageView imgSjw;
    @BindView(R.id.imgJyw)
    ImageView imgJyw;
    @BindView(R.id.imgTzw)
    ImageView imgTzw;
    @BindView(R.id.imgLei)
    ImageView imgLei;
    @BindView(R.id.imgStaMing)
    ImageView imgStaMing;
    @BindView(R.id.rlYuanIp)
    RelativeLayout rlYuanIp;
    @BindView(R.id.rlYuanDuan)
    RelativeLayout rlYuanDuan;
    @BindView(R.id.rlBenDuan)
    RelativeLayout rlBenDuan;
    @BindView(R.id.imgApXindao)
    ImageView imgApXindao;

    @BindView(R.id.btnCommit)
    Button btnCommit;
    @BindView(R.id.llSTA)
    LinearLayout llSTA;
    @BindView(R.id.llAP)
    LinearLayout llAP;
    @BindView(R.id.rlApIp)
    RelativeLayout rlApIp;


    /**
     * Query commands. The position of each entry is also the setUdpData case that handles its
     * reply, so entries must not be reordered without changing that switch. Entries 19 to 21 have
     * no case, so their replies change nothing.
     */
    private List<String> DataList = new ArrayList<>();
    /**
     * Rebuilt from scratch by every iCommitData call and read afterwards by sendSetDataThread.
     */
    private List<String> setDataList;
    private ControlDeviceByATMethod controlDevice = new ControlDeviceByATMethod();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m50atcontrol);
        ButterKnife.bind(this);
        // Every query and set command in this screen goes to this device's getIp().
        nowDeviceInfo = (DeviceInfoCache) getIntent().getSerializableExtra("Device");

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.LoadingDialogStyle);
        }
        // LoadData must fill DataList before the query thread reads its size. initListener runs
        // first so that replies which check rbMode or tvJingIP also switch the visible sections.
        LoadData();
        initListener();
        loadDialog("正在查询");
        new sendQueryThread().start();

    }

    private void initListener() {
        // A checked rbMode shows the STA block and hides the AP block. Unchecked does the reverse,
        // so exactly one block is visible after each change.
        rbMode.setOnCheckedChangeListener((v, b) -> {
            if (b) {
                llSTA.setVisibility(View.VISIBLE);
                llAP.setVisibility(View.GONE);
            } else {
                llAP.setVisibility(View.VISIBLE);
                llSTA.setVisibility(View.GONE);
            }
        });
        // When tvJingIP is checked, the three address rows are shown. These are the same rows
        // whose values iCommitData requires when it sends dhcp=0.
        tvJingIP.setOnCheckedChangeListener((v, b) -> {
            if (b) {
                rlWanIp.setVisibility(View.VISIBLE);
                rlWanZi.setVisibility(View.VISIBLE);
                rlWanWang.setVisibility(View.VISIBLE);
            } else {
                rlWanIp.setVisibility(View.GONE);
                rlWanZi.setVisibility(View.GONE);
                rlWanWang.setVisibility(View.GONE);
            }
        });
    }


    private void LoadData() {
        listBtl.add("1200");
        listBtl.add("2400");
        listBtl.add("4800");
        listBtl.add("9600");
        listBtl.add("19200");
        listBtl.add("38400");
        listBtl.add("57600");
        listBtl.add("115200");
        listBtl.add("230400");

        listSjw.add("5");
        listSjw.add("6");
        listSjw.add("7");
        listSjw.add("8");

        listJyw.add("NONE");
        listJyw.add("EVEN");
        listJyw.add("ODD");

        listTzw.add("1");
        listTzw.add("2");

        listLei.add("无");
        listLei.add("TCP服务器");
        listLei.add("TCP客户端");
        listLei.add("UDP服务器");
        listLei.add("UDP客户端");

        listXindao.add("1");
        listXindao.add("2");
        listXindao.add("3");
        listXindao.add("4");
        listXindao.add("5");
        listXindao.add("6");
        listXindao.add("7");
        listXindao.add("8");
        listXindao.add("9");
        listXindao.add("10");
        listXindao.add("11");
        listXindao.add("12");
        listXindao.add("13");


        // Each query ends in "=?" plus CRLF. The order here matches setUdpData: index 0 sets the
        // mode radio buttons, and index 15 selects the listLei entry.
        DataList.add("hlkATat+WA=?\r\n");
        DataList.add("hlkATat+Sssid=?\r\n");
        DataList.add("hlkATat+Spw=?\r\n");
        DataList.add("hlkATat+dhcp=?\r\n");
        DataList.add("hlkATat+ip=?\r\n");
        DataList.add("hlkATat+mask=?\r\n");
        DataList.add("hlkATat+gw=?\r\n");
        DataList.add("hlkATat+Assid=?\r\n");
        DataList.add("hlkATat+Achan=?\r\n");
        DataList.add("hlkATat+Apw=?\r\n");
        DataList.add("hlkATat+Aip=?\r\n");
        DataList.add("hlkATat+Ub=?\r\n");
        DataList.add("hlkATat+Ud=?\r\n");
        DataList.add("hlkATat+Up=?\r\n");
        DataList.add("hlkATat+Us=?\r\n");
        DataList.add("hlkATat+UType=?\r\n");
        DataList.add("hlkATat+UIp=?\r\n");
        DataList.add("hlkATat+URPort=?\r\n");
        DataList.add("hlkATat+ULPort=?\r\n");
        DataList.add("hlkATat+UPL=?\r\n");
        DataList.add("hlkATat+UPT=?\r\n");
        DataList.add("hlkATat+UPT2=?\r\n");
    }

    //加载提示框
    private void loadDialog(String Status) {
        // Each call restarts the 5-second window. If the user queries at 3 s, the dialog closes at
        // 8 s rather than at 5 s.
        loadingDialog.updateStatusText(Status);
        loadingDialog.show();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is never null here, because onCreate always calls loadDialog, which creates it.
        timer.cancel();
    }


    private void hideInputMethod(View view) {
        // Hides the keyboard before a picker opens, so the popup is not laid out under the soft
        // input.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private View popupWindowWifi;
    private PopupWindow m_pwWifiSelect;
    private ListView m_lvSelect;

    /**
     * Shows a full-screen list picker titled title over getData and writes the tapped item into
     * the EditText with id viewID. The caller must set NowSelectPort first, because the item
     * listener reads it at tap time to decide what is written.
     */
    private void SelectItemPopupWindow(int viewID, String title, final List<String> getData) {
        // The content view is inflated only once. Tapping rl_outside dismisses the popup, so taps
        // outside the list close it.
        if (popupWindowWifi == null) {
            // 获取LayoutInflater实例

            LayoutInflater inflater = LayoutInflater.from(this);

            popupWindowWifi = inflater.inflate(R.layout.select_popupwindow, null);

            m_lvSelect = popupWindowWifi.findViewById(R.id.lvSelect);

            popupWindowWifi.findViewById(R.id.rl_outside).setOnClickListener(v -> {
                m_pwWifiSelect.dismiss();
            });
        }
        if (m_pwWifiSelect == null) {
            m_pwWifiSelect = new PopupWindow(popupWindowWifi, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((TextView) popupWindowWifi.findViewById(R.id.tvTitle)).setText(title);
        // A fresh adapter and item listener are set on each call, so they capture this call's
        // viewID and getData rather than the ones from an earlier picker.
        SelectValueAdapter mAdapter = new SelectValueAdapter(this, getData);
        m_lvSelect.setAdapter(mAdapter);

        m_lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String getValue = getData.get(position);
                // With mode 1, text is set, and the position is also stored as a tag for edJyw and
                // edLei. Choosing in edLei also updates the port and IP rows. Modes 3 and 4 set
                // text and tag for any field. Mode 5 sets text only.
                if (NowSelectPort == 1) {
                    ((EditText) findViewById(viewID)).setText(getValue);
                    if (viewID == R.id.edJyw) {
                        ((EditText) findViewById(viewID)).setTag(position);
                    }
                    if (viewID == R.id.edLei) {
                        ((EditText) findViewById(viewID)).setTag(position);
                        SelectNetWorkForChange(NowSelectPort, position);
                    }
                } else if (NowSelectPort == 3 || NowSelectPort == 4) {
                    ((EditText) findViewById(viewID)).setText(getValue);
                    ((EditText) findViewById(viewID)).setTag(position);
                } else if (NowSelectPort == 5) {
                    ((EditText) findViewById(viewID)).setText(getValue);
                }
                m_pwWifiSelect.dismiss();
            }
        });
        popupWindowWifi.setFocusableInTouchMode(true);
        // The popup is focusable in touch mode, so the back key reaches this view. Back closes the
        // popup and is consumed only while the popup is showing.
        popupWindowWifi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//修改回退键
                    if (m_pwWifiSelect != null && m_pwWifiSelect.isShowing()) {
                        m_pwWifiSelect.dismiss();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        m_pwWifiSelect.setFocusable(true);
        // setFocusable must come before showAtLocation for the key listener and the list to
        // receive input.
        m_pwWifiSelect.showAtLocation(rlParent, Gravity.CENTER, 0, 0);


    }

    /**
     * Picker mode set by OnClick just before each popup: 1 for the fields using listBtl, listSjw,
     * listJyw, listTzw and listLei, 3 for the AP channel, and 5 for the Wi-Fi name.
     */
    private int NowSelectPort = 1;


    /**
     * Shows the rows that match the listLei index value. It acts only when Port is 1. Every row is
     * hidden first. Indexes 1 and 3 then show only rlBenDuan, indexes 2 and 4 show all three rows,
     * and 0 shows none. These are the same fields that iCommitData requires for each index.
     */
    private void SelectNetWorkForChange(int Port, int value) {
        if (Port == 1) {
            rlYuanIp.setVisibility(View.GONE);
            rlYuanDuan.setVisibility(View.GONE);
            rlBenDuan.setVisibility(View.GONE);
            if (value == 1 || value == 3) {
                rlBenDuan.setVisibility(View.VISIBLE);
            } else if (value == 2 || value == 4) {
                rlYuanIp.setVisibility(View.VISIBLE);
                rlYuanDuan.setVisibility(View.VISIBLE);
                rlBenDuan.setVisibility(View.VISIBLE);
            }
        }
    }


    @OnClick({R.id.tvBack, R.id.tvQuery, R.id.imgBtl, R.id.imgSjw, R.id.imgJyw, R.id.imgTzw, R.id.imgLei, R.id.imgStaMing, R.id.imgApXindao, R.id.btnCommit})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.imgStaMing:
                hideInputMethod(v);
                // The scan list is read from the application-context WifiManager. A null list
                // shows a toast asking the user to turn Wi-Fi on, and no picker opens.
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                List<ScanResult> wifiList = wifiManager.getScanResults();
                if (wifiList == null) {
                    Toast.makeText(EditM50Activity.this, "请开启wifi功能！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The list is cleared first so repeated opens do not pile up old names. Each scan
                // result adds its SSID, so one SSID can appear more than once.
                listWifi.clear();
                for (ScanResult scanResult : wifiList) {
                    listWifi.add(scanResult.SSID);
                }
                NowSelectPort = 5;
                SelectItemPopupWindow(R.id.edStaMingCheng, "WIFI名称选择", listWifi);
                break;
            case R.id.imgApXindao:
                hideInputMethod(v);
                NowSelectPort = 3;
                SelectItemPopupWindow(R.id.edApXindao, "AP信道选择", listXindao);
                break;
            case R.id.imgBtl:
                hideInputMethod(v);
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edBtl, "波特率选择", listBtl);
                break;
            case R.id.imgSjw:
                hideInputMethod(v);
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edSjw, "数据位选择", listSjw);
                break;
            case R.id.imgJyw:
                hideInputMethod(v);
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edJyw, "校验位选择", listJyw);
                break;
            case R.id.imgTzw:
                hideInputMethod(v);
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edTzw, "停止位选择", listTzw);
                break;
            case R.id.imgLei:
                hideInputMethod(v);
                NowSelectPort = 1;
                SelectItemPopupWindow(R.id.edLei, "网络协议选择", listLei);
                break;
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvQuery:
                // A manual refresh sends the whole DataList again and restarts the 5-second dialog
                // window.
                loadDialog("正在查询");
                new sendQueryThread().start();
                break;
            case R.id.btnCommit:
                iCommitData();
                break;
        }
    }

    /**
     * Created as a field on the main thread, so handleMessage runs on the UI thread. The worker
     * threads can therefore post here and it can update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply arrives as a Bundle: DEVICE_NUMBER selects the case and DEVICE_DATA holds
            // the raw text.
            if (msg.what == 666888) {
                Bundle data = (Bundle) msg.obj;
                int position = data.getInt("DEVICE_NUMBER");
                String value = data.getString("DEVICE_DATA");
                setUdpData(position, value);
            } else if (msg.what == 888999 || msg.what == 111444) {

            } else if (msg.what == 666) {
                // Message 666 comes from sendSetDataThread before the first set command, and
                // message 999 after the last one.
                if (setloadingDialog == null) {
                    setloadingDialog = new LoadingDialog(EditM50Activity.this, R.style.LoadingDialogStyle);
                    setloadingDialog.updateStatusText("正在配置");
                }
                setloadingDialog.show();

            } else if (msg.what == 999) {
                Toast.makeText(EditM50Activity.this, "数据发送完成", Toast.LENGTH_SHORT).show();
                setloadingDialog.dismiss();
            }
        }
    };

    /**
     * Keeps only the text from the first CRLF onward, with every CRLF removed. For example,
     * "xx\r\n1\r\n" becomes "\r\n1\r\n" and then "1". With Position 0 that value checks rbMode1,
     * which gives the AP layout.
     */
    private void setUdpData(int Position, String value) {
        int end = value.indexOf("\r\n");
        value = value.substring(end).replace("\r\n", "");
        switch (Position) {
            case 0:
                if (value.equals("1")) { //AP模式
                    rbMode1.setChecked(true);
                } else {
                    rbMode.setChecked(true);
                }
                break;
            case 1: //STA网络名称
                // The STA name and password are filled only while rbMode is checked. They depend
                // on the reply to DataList index 0 having already set the mode.
                if (rbMode.isChecked())
                    edStaMingCheng.setText(value);
                break;
            case 2:
                if (rbMode.isChecked())
                    edStaMiMa.setText(value);
                break;
            case 3: //动态IP
                // "0" checks tvJingIP, which shows the static address rows. This matches
                // iCommitData, which sends dhcp=0 when the box is checked.
                if (value.equals("0")) {//静态
                    tvJingIP.setChecked(true);
                } else {

                    tvJingIP.setChecked(false);
                }
                break;
            case 4: //IP
                edWanIp.setText(value);
                break;
            case 5: //子网掩码
                edWanZi.setText(value);
                break;
            case 6: //网关
                edWanWang.setText(value);
                break;
            case 7: //AP热点名称
                edApMingCheng.setText(value);
                break;
            case 8: //AP热点信道
                edApXindao.setText(value);
                break;
            case 9:
                edApMiMa.setText(value);
                break;
            case 10:
                edApIp.setText(value);
                break;
            case 11: //波特率
                edBtl.setText(value);
                break;
            case 12: //数据位
                edSjw.setText(value);
                break;
            case 13:
                // Maps the numeric reply to a listJyw label. "2" gives "ODD", and a number outside
                // 0 to 2 leaves the field unchanged. Unlike the picker, this path does not set the
                // tag.
                int jywSize = listJyw.size();
                for (int i = 0; i < jywSize; i++) {
                    if (i == Integer.parseInt(value)) {
                        edJyw.setText(listJyw.get(i));
                        break;
                    }
                }
                break;
            case 14:
                edTzw.setText(value);
                break;
            case 15:
                int leiSize = listLei.size();
                for (int i = 0; i < leiSize; i++) {
                    // Maps the reply to a listLei label in the same way, then shows the matching
                    // port and IP rows. "2", for example, shows remote IP, remote port and local
                    // port.
                    if (i == Integer.parseInt(value)) {
                        edLei.setText(listLei.get(i));
                        SelectNetWorkForChange(1, i);
                        break;
                    }
                }
                break;
            case 16:
                edYuanIp.setText(value);
                break;
            case 17:
                edYuanDuan.setText(value);
                break;
            case 18:
                edBenDuan.setText(value);
                break;
        }
    }

    /**
     * At 22 queries, the loop spends about 22 × 200 ms = 4.4 s sleeping. That is just inside
     * loadDialog's 5-second dismiss window.
     */
    private class sendQueryThread extends Thread {
        @Override
        public void run() {
            // Sends the queries in DataList order, waiting 200 ms between them. MyThread is
            // constructed five times per entry and starts itself.
            int size = DataList.size();
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < 5; j++) {
                    // The first argument is the DataList index i, the same number setUdpData
                    // switches on.
                    new MyThread(i, DataList.get(i), handler, nowDeviceInfo.getIp());
                }
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the commands in a fixed order. First come mode, the Ub, Ud and Us fields and the Up
     * index. Then come the listLei type and its required ports, then the AP or STA settings, and
     * last SAVE and Rb. Any empty required field shows a toast and returns before anything is
     * sent.
     */
    private void iCommitData() {
        setDataList = new ArrayList<>();
        // The mode number is 0 when rbMode is checked and 1 otherwise. This is the same encoding
        // setUdpData reads in case 0.
        setDataList.add("hlkATat+WA=" + (rbMode.isChecked() ? 0 : 1) + "\r\n");

        if (!setEdValue(edBtl, "Ub", "波特率")) return;
        if (!setEdValue(edSjw, "Ud", "数据位")) return;
        if (!setEdValue(edTzw, "Us", "停止位")) return;

        if (edJyw.getText().toString().equals("")) {
            Toast.makeText(EditM50Activity.this, "校验位不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        int jywSize = listJyw.size();

        // The sent value is the index of the matching listJyw label. If the text matches no label,
        // no Up command is added.
        for (int i = 0; i < jywSize; i++) {
            if (edJyw.getText().toString().equals(listJyw.get(i))) {
                setDataList.add("hlkATat+Up=" + i + "\r\n");
                break;
            }
        }
        // The edLei text is matched to its listLei index. Indexes 1 to 4 add UType with that index
        // plus the fields SelectNetWorkForChange shows for it, and text that matches no label adds
        // nothing.
        int leiSize = listLei.size();
        for (int i = 0; i < leiSize; i++) {
            if (edLei.getText().toString().equals(listLei.get(i))) {
                switch (i) {
                    case 0:
                        // Index 0 sends a different key, NProType0, and requires no port or IP
                        // fields.
                        setDataList.add("hlkATat+NProType0=" + i + "\r\n");
                        break;
                    case 1:
                        setDataList.add("hlkATat+UType=" + i + "\r\n");
                        if (!setEdValue(edBenDuan, "ULPort", "本地端口")) return;
                        break;
                    case 2:
                        setDataList.add("hlkATat+UType=" + i + "\r\n");
                        if (!setEdValue(edYuanIp, "UIp", "远端IP")) return;
                        if (!setEdValue(edYuanDuan, "URPort", "远端端口")) return;
                        if (!setEdValue(edBenDuan, "ULPort", "本地端口")) return;
                        break;
                    case 3:
                        setDataList.add("hlkATat+UType=" + i + "\r\n");
                        if (!setEdValue(edBenDuan, "ULPort", "本地端口")) return;
                        break;
                    case 4:
                        setDataList.add("hlkATat+UType=" + i + "\r\n");
                        if (!setEdValue(edYuanIp, "UIp", "远端IP")) return;
                        if (!setEdValue(edYuanDuan, "URPort", "远端端口")) return;
                        if (!setEdValue(edBenDuan, "ULPort", "本地端口")) return;
                        break;
                }
                break;
            }
        }

        // Only the settings for the selected mode are checked and sent. AP sends the name,
        // password, channel and IP. STA sends the name and password, then dhcp.
        if (rbMode1.isChecked()) {
            if (!setEdValue(edApMingCheng, "Assid", "网络名称")) return;
            if (!setEdValue(edApMiMa, "Apw", "wifi密码")) return;
            if (!setEdValue(edApXindao, "Achan", "DNS")) return;
            if (!setEdValue(edApIp, "Aip", "DNS")) return;
        } else {
            if (!setEdValue(edStaMingCheng, "Sssid", "网络名称")) return;
            if (!setEdValue(edStaMiMa, "Spw", "wifi密码")) return;
            setDataList.add("hlkATat+dhcp=" + (tvJingIP.isChecked() ? 0 : 1) + "\r\n");
            // The IP, mask and gateway are required and sent only for static addressing, which
            // means dhcp=0.
            if (tvJingIP.isChecked()) {
                if (!setEdValue(edWanIp, "ip", "ip地址")) return;
                if (!setEdValue(edWanZi, "mask", "子网掩码")) return;
                if (!setEdValue(edWanWang, "gw", "网关")) return;
            }
        }

        // SAVE and Rb are appended last, so they are sent after every setting.
        setDataList.add("hlkATat+SAVE=1\r\n");
        setDataList.add("hlkATat+Rb=1\r\n");

        new sendSetDataThread().start();
    }


    /**
     * Appends "hlkATat+name=value" plus CRLF when the field is non-empty. For example, edBtl with
     * 115200 gives "hlkATat+Ub=115200\r\n". Otherwise it toasts info followed by "不能为空" and
     * returns false, which tells iCommitData to stop.
     */
    private boolean setEdValue(EditText ed, String name, String info) {
        String getValue = ed.getText().toString();
        if (!getValue.equals(""))
            setDataList.add("hlkATat+" + name + "=" + getValue + "\r\n");
        else {
            Toast.makeText(EditM50Activity.this, info + "不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    class sendSetDataThread extends Thread {
        @Override
        public void run() {
            // Message 666 shows the configuring dialog before any command is sent.
            handler.sendEmptyMessage(666);
            int size = setDataList.size();
            // Each command is handled like a query, five MyThread objects and then a 200 ms pause.
            // Ten commands therefore take about 2 s before message 999 arrives.
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < 5; j++) {
                    // 999 takes the place of a DataList index here.
                    new MyThread(999, setDataList.get(i), handler, nowDeviceInfo.getIp());
                }
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent once the loop ends, to show the completion toast and hide the configuring
            // dialog.
            handler.sendEmptyMessage(999);
        }
    }
}
