/*
 * Lets the user read and rewrite the Wi‑Fi, addressing, socket and serial settings of one device
 * addressed by IP. On open and on the query button, a background thread walks the 30 query
 * commands in DataList and creates MyThread objects with each command's index, the shared handler
 * and the device IP. The handler turns each 666888 message into a setUdpData call, which fills the
 * field matching that index. The commit button validates the form in iCommitData and builds
 * setDataList in a fixed order ending with Rb=1. A second thread then hands each entry to MyThread
 * at 200 ms intervals, while the handler shows and then hides a progress dialog; popup pickers
 * fill fields, and row visibility follows the mode radio, the static-IP box and the network type.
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

import com.example.tcpdemo.adapter.SelectValueAdapter;
import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mediatek.android.IoTManager.LoadingDialog;

/**
 * Holds both the form state and the command lists; the two inner thread classes read its fields
 * directly, so DataList and setDataList must be filled before those threads start.
 */
public class EditM30Paramter  extends BaseActivity{
    @BindView(R.id.tvTitleName)
    TextView tvTitleName;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvQuery)
    TextView tvQuery;
    @BindView(R.id.rbMode)
    RadioButton rbMode;
    @BindView(R.id.rbMode1)
    RadioButton rbMode1;
    @BindView(R.id.rbMode2)
    RadioButton rbMode2;
    @BindView(R.id.edStaMingCheng)
    EditText edStaMingCheng;
    @BindView(R.id.edStaJiaMi)
    EditText edStaJiaMi;
    @BindView(R.id.edStaMiMa)
    EditText edStaMiMa;
    @BindView(R.id.edWanIp)
    EditText edWanIp;
    @BindView(R.id.edWanZi)
    EditText edWanZi;
    @BindView(R.id.edWanWang)
    EditText edWanWang;
    @BindView(R.id.edWanDNS)
    EditText edWanDNS;
    @BindView(R.id.edLei)
    EditText edLei;
    @BindView(R.id.edYuanIp)
    EditText edYuanIp;
    @BindView(R.id.edYuanDuan)
    EditText edYuanDuan;
    @BindView(R.id.edBenDuan)
    EditText edBenDuan;
    @BindView(R.id.edBtl)
    EditText edBtl;
    @BindView(R.id.edSjw)
    EditText edSjw;
    @BindView(R.id.edJyw)
    EditText edJyw;
    @BindView(R.id.edTzw)
    EditText edTzw;
    @BindView(R.id.btnCommit)
    Button btnCommit;
    @BindView(R.id.imgStaJiaMi)
    ImageView imgStaJiaMi;
    @BindView(R.id.imgStaMing)
    ImageView imgStaMing;
    @BindView(R.id.imgLei)
    ImageView imgLei;
    @BindView(R.id.imgBtl)
    ImageView imgBtl;
    @BindView(R.id.imgSjw)
    ImageView imgSjw;
    @BindView(R.id.imgJyw)
    ImageView imgJyw;
    @BindView(R.id.imgTzw)
    ImageView imgTzw;
    @BindView(R.id.tvJingIP)
    CheckBox tvJingIP;
    @BindView(R.id.rlYuanIp)
    RelativeLayout rlYuanIp;
    @BindView(R.id.rlYuanDuan)
    RelativeLayout rlYuanDuan;
    @BindView(R.id.rlBenDuan)
    RelativeLayout rlBenDuan;
    @BindView(R.id.rlWanIp)
    RelativeLayout rlWanIp;
    @BindView(R.id.rlWanZi)
    RelativeLayout rlWanZi;
    @BindView(R.id.rlWanWang)
    RelativeLayout rlWanWang;
    @BindView(R.id.rlWanDNS)
    RelativeLayout rlWanDNS;
    @BindView(R.id.rlParent)
    LinearLayout rlParent;
    @BindView(R.id.llSTA)
    LinearLayout llSTA;
    @BindView(R.id.llYuanBenDuan)
    LinearLayout llYuanBenDuan;




    /*上传对象*/
    private DeviceInfoCache nowDeviceInfo;

    /*选择item对象*/
    private ListView m_lvSelect;
    /**
     * Created on first use in SelectItemPopupWindow together with its inflated content view and
     * list, then reused for every picker; the list gets a new adapter on each opening.
     */
    private PopupWindow m_pwWifiSelect;
    private View popupWindowWifi;
    /**
     * Option lists filled once in LoadData. For listJyw and listLei, a label's position is the
     * numeric code exchanged with the device: commit sends the index of the matching label, and
     * setUdpData turns a code back into a label, so reordering them changes the codes.
     */
    private List<String> listBtl=new ArrayList<>();
    private List<String> listSjw=new ArrayList<>();
    private List<String> listJyw=new ArrayList<>();
    private List<String> listTzw=new ArrayList<>();
    private List<String> listLei=new ArrayList<>();
    private List<String> listJiaMi=new ArrayList<>();
    /**
     * Rebuilt from the latest scan results each time the SSID picker opens.
     */
    private List<String> listWifi=new ArrayList<>();

    /**
     * Query commands; an entry's position is the address setUdpData switches on, e.g. index 17 is
     * the dhcp query handled by case 17, so entries must keep their order.
     */
    private List<String> DataList=new ArrayList<>();
    /**
     * Rebuilt by each iCommitData call and read by sendSetDataThread; a commit that stops on a
     * validation toast leaves a partial list but never starts the thread.
     */
    private List<String> setDataList;
    /**
     * Decides how the popup's item click writes the pick back; OnClick sets it right before each
     * SelectItemPopupWindow call, and the click listener reads it at tap time.
     */
    private int NowSelectPort=1;//1通用选择、3 sta加密方式、5 wifi名称

    /**
     * Built as a field while the activity is constructed, so it is bound to the main looper and
     * handleMessage may touch views; sendSetDataThread posts to it and every MyThread is given it.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 666888 carries one reply as a Bundle; DEVICE_NUMBER selects the case in setUdpData,
            // whose numbers are DataList positions, and DEVICE_DATA is the value text.
            if (msg.what==666888){
                Bundle bundle= (Bundle) msg.obj;
                int DeviceNumber = bundle.getInt("DEVICE_NUMBER");
                String DeviceData = bundle.getString("DEVICE_DATA");
                setUdpData(DeviceNumber,DeviceData);
            }else if (msg.what==888999) {
                Toast.makeText(EditM30Paramter.this,"操作成功！",Toast.LENGTH_SHORT).show();
            }else if (msg.what==111444){}else
            if (msg.what==666){
                // Created on the first 666 and kept for later commits; 666 and 999 are posted in
                // that order by one thread to this handler, so the dialog exists by the time 999
                // dismisses it.
                if (setloadingDialog == null) {
                    setloadingDialog = new LoadingDialog(EditM30Paramter.this, R.style.LoadingDialogStyle);
                    setloadingDialog.updateStatusText("正在配置");
                }
                setloadingDialog.show();
            }else
            if (msg.what==999){
                // Ends a commit: 999 closes the configuring dialog opened by 666.
                Toast.makeText(EditM30Paramter.this,"数据发送完成",Toast.LENGTH_SHORT).show();
                setloadingDialog.dismiss();
            }
        }
    };
    /**
     * Covers a commit and is closed by message 999, while dialog below covers a query and is
     * closed by the timer in loadDialog.
     */
    LoadingDialog setloadingDialog;
    LoadingDialog dialog;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m30atcontrol);
        ButterKnife.bind(this);
        // The Device extra must be present, since both sender threads call nowDeviceInfo.getIp()
        // for every command.
        nowDeviceInfo = (DeviceInfoCache) getIntent().getSerializableExtra("Device");
        //数据初始化
        LoadData();
        // Must exist before loadDialog below, which calls it without a null check.
        if (dialog == null) {
            dialog = new LoadingDialog(EditM30Paramter.this, R.style.LoadingDialogStyle);
        }
        initListener();
        // The query starts at once; 30 commands with a 200 ms pause after each take about 6000 ms,
        // the same span loadDialog keeps its dialog up.
        loadDialog("正在查询");
        new sendQueryThread().start();
    }

    /**
     * Shows the shared dialog and hides it after a fixed 6000 ms whatever the replies are; the
     * TimerTask runs off the UI thread. A new call replaces the previous timer, and onDestroy
     * cancels the last one.
     */
    private void loadDialog(String status) {
        dialog.updateStatusText(status);
        dialog.show();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 6000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is non-null here because onCreate always calls loadDialog.
        timer.cancel();
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checked hides the WAN IP, mask, gateway and DNS rows. Hiding keeps their text, and
        // iCommitData still requires and sends all four whatever this box shows.
        tvJingIP.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked){
                rlWanIp.setVisibility(View.GONE);
                rlWanZi.setVisibility(View.GONE);
                rlWanWang.setVisibility(View.GONE);
                rlWanDNS.setVisibility(View.GONE);
            }else {
                rlWanIp.setVisibility(View.VISIBLE);
                rlWanZi.setVisibility(View.VISIBLE);
                rlWanWang.setVisibility(View.VISIBLE);
                rlWanDNS.setVisibility(View.VISIBLE);
            }
        }));
        // Selecting the AP radio clears and hides the static-IP box, so an AP commit sends dhcp=0;
        // leaving the AP radio shows the box again, still cleared.
        rbMode2.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked){
                tvJingIP.setChecked(false);
                tvJingIP.setVisibility(View.GONE);
            }else {
                tvJingIP.setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * Called from onCreate before the query thread starts, because that thread reads DataList.
     */
    private void LoadData() {
        //波特率选择数据来源
        listBtl.add("1200");
        listBtl.add("2400");
        listBtl.add("4800");
        listBtl.add("9600");
        listBtl.add("19200");
        listBtl.add("38400");
        listBtl.add("57600");
        listBtl.add("115200");
        listBtl.add("230400");
        //数据位
        listSjw.add("5");
        listSjw.add("6");
        listSjw.add("7");
        listSjw.add("8");
        //校验位
        listJyw.add("NONE");
        listJyw.add("EVEN");
        listJyw.add("ODD");
        //停止位
        listTzw.add("1");
        listTzw.add("2");
        //网络类型
        listLei.add("无");
        listLei.add("TCP服务器");
        listLei.add("TCP客户端");
        listLei.add("UDP服务器");
        listLei.add("UDP客户端");
        //加密方式
        listJiaMi.add("None");
        listJiaMi.add("WEP_SHARE");
        listJiaMi.add("WEP_OPEN");
        listJiaMi.add("WPA_AES/WPA_TKIP");
        listJiaMi.add("WPA2_AES/WPA2_TKIP");
        listJiaMi.add("WPA/WPA2_AES");

        // Thirty queries in address order 0 to 29: 0–10 are the WA and A‑prefixed keys, 11–16 the
        // WM and S‑prefixed keys, 17–21 addressing, 22–25 the socket and 26–29 the serial port,
        // matching setUdpData's case numbers.
        DataList.add("hlkATat+WA=?\r\n");
        DataList.add("hlkATat+AS=?\r\n");
        DataList.add("hlkATat+Assid=?\r\n");
        DataList.add("hlkATat+Assidl=?\r\n");
        DataList.add("hlkATat+Achan=?\r\n");
        DataList.add("hlkATat+Aam=?\r\n");
        DataList.add("hlkATat+Apw=?\r\n");
        DataList.add("hlkATat+Apwl=?\r\n");
        DataList.add("hlkATat+Ahid=?\r\n");
        DataList.add("hlkATat+Adtim=?\r\n");
        DataList.add("hlkATat+Aip=?\r\n");
        DataList.add("hlkATat+WM=?\r\n");
        DataList.add("hlkATat+Sssid=?\r\n");
        DataList.add("hlkATat+Sssidl=?\r\n");
        DataList.add("hlkATat+Sam=?\r\n");
        DataList.add("hlkATat+Spw=?\r\n");
        DataList.add("hlkATat+Spwl=?\r\n");
        DataList.add("hlkATat+dhcp=?\r\n");//DHCP
        DataList.add("hlkATat+ip=?\r\n");//IP
        DataList.add("hlkATat+mask=?\r\n");//子网掩码
        DataList.add("hlkATat+gw=?\r\n");//网关
        DataList.add("hlkATat+dns=?\r\n");//DNS
        DataList.add("hlkATat+UType=?\r\n");//网络模式
        DataList.add("hlkATat+UIp=?\r\n");//远端IP
        DataList.add("hlkATat+URPort=?\r\n");//远端端口
        DataList.add("hlkATat+ULPort=?\r\n");//本地端口
        DataList.add("hlkATat+Ub=?\r\n");//波特率
        DataList.add("hlkATat+Ud=?\r\n");//数据位
        DataList.add("hlkATat+Up=?\r\n");//校验位
        DataList.add("hlkATat+Us=?\r\n");//停止位

    }








    /**
     * Writes one reply into the form by its DataList address; addresses with no case (1, 3, 4,
     * 7–9, 13, 16) are ignored. The A‑ and S‑prefixed keys share the same name, encryption,
     * password and IP fields, so the rbMode2 state set by address 0 decides which group fills
     * them; the query thread issues address 0 first.
     */
    private void setUdpData(int Address, String Data) {
        switch (Address){
            case 0:
                // Only "1" selects the AP radio; any other value unchecks it, and through its
                // listener that shows the static-IP box again.
                if (Data.equals("1")){
                    rbMode2.setChecked(true);
                }else {
                    rbMode2.setChecked(false);
                }
                break;
            case 2:
                if (rbMode2.isChecked()){
                    edStaMingCheng.setText(Data);
                }
                break;
            case 5:
                if (rbMode2.isChecked()){
                    String JiaMi="";
                    // Device encryption codes are not contiguous (0,1,2,4,7,9); any other code
                    // leaves the field empty, and the commit then stops at "加密方式不能为空".
                    switch (Data){
                        case "0":
                            JiaMi="NONE";
                            break;
                        case "1":
                            JiaMi="WEP_SHARE";
                            break;
                        case "2":
                            JiaMi="WEP_OPEN";
                            break;
                        case "4":
                            JiaMi="WPA_AES/WPA_TKIP";
                            break;
                        case "7":
                            JiaMi="WPA2_AES/WPA2_TKIP";
                            break;
                        case "9":
                            JiaMi="WPA/WPA2_AES";
                            break;
                    }
                    edStaJiaMi.setText(JiaMi);
                }
                break;
            case 6:
                if (rbMode2.isChecked()){
                    edStaMiMa.setText(Data);
                }
                break;
            case 10://IP
                if (rbMode2.isChecked()){
                    edWanIp.setText(Data);
                }

                break;
            case 11:
                if (!rbMode2.isChecked()){
                    // Any value other than "0" selects rbMode1. Commit writes WM=0 for rbMode and
                    // WM=2 for rbMode1, so a stored 2 round-trips, while another non-zero code
                    // comes back as 2.
                    if (Data.equals("0")){
                        rbMode.setChecked(true);
                    }else {
                        rbMode1.setChecked(true);
                    }
                }
                break;
            case 12:
                if (!rbMode2.isChecked()){
                    edStaMingCheng.setText(Data);
                }
                break;
            case 14:
                if (!rbMode2.isChecked()){
                    // Same code table as address 5. The label "NONE" written here differs in case
                    // from the picker's "None", and getJiamiindex accepts both.
                    String JiaMi="";
                    switch (Data){
                        case "0":
                            JiaMi="NONE";
                            break;
                        case "1":
                            JiaMi="WEP_SHARE";
                            break;
                        case "2":
                            JiaMi="WEP_OPEN";
                            break;
                        case "4":
                            JiaMi="WPA_AES/WPA_TKIP";
                            break;
                        case "7":
                            JiaMi="WPA2_AES/WPA2_TKIP";
                            break;
                        case "9":
                            JiaMi="WPA/WPA2_AES";
                            break;
                    }
                    edStaJiaMi.setText(JiaMi);
                }
                break;
            case 15:
                if (!rbMode2.isChecked()){
                    edStaMiMa.setText(Data);
                }
                break;
            case 17://DHCP
                // "0" clears the static-IP checkbox and anything else checks it; iCommitData
                // writes it back as dhcp=1 when checked, so the round trip is symmetric. In AP
                // mode the box stays cleared and hidden, as the AP radio leaves it.
                if (Data.equals("0") || rbMode2.isChecked()){
                    tvJingIP.setChecked(false);
                }else {
                    tvJingIP.setChecked(true);
                }
                break;
            case 18://IP
                if (!rbMode2.isChecked()){
                    edWanIp.setText(Data);
                }
                break;
            // Mask, gateway and DNS fill in either mode, unlike the name, encryption, password and
            // IP fields above.
            case 19://掩码
                edWanZi.setText(Data);
                break;
            case 20://网关
                edWanWang.setText(Data);
                break;
            case 21://DNS
                edWanDNS.setText(Data);
                break;
            case 22://网络类型
                // Data is a decimal index into listLei. For "2" the field shows TCP客户端 and
                // SelectNetWorkForChange(1, 2) shows the remote IP, remote port and local port
                // rows; an index outside 0–4 leaves the field and rows as they were.
                for (int i=0;i<listLei.size();i++){
                    if (i==Integer.parseInt(Data)){
                        edLei.setText(listLei.get(i));
                        SelectNetWorkForChange(1,i);
                        break;
                    }
                }
                break;
            case 23://远端IP
                edYuanIp.setText(Data);
                break;
            case 24://远端端口
                edYuanDuan.setText(Data);
                break;
            case 25://本地端口
                edBenDuan.setText(Data);
                break;
            case 26://波特率
                // Baud rate, data bits and stop bits are shown as raw text and sent back unchanged
                // on commit.
                edBtl.setText(Data);
                break;
            case 27://数据位
                edSjw.setText(Data);
                break;
            case 28://校验位
                // Index into NONE/EVEN/ODD; "1" shows EVEN, and commit sends the position of the
                // shown label back as Up.
                for (int i=0;i<listJyw.size();i++){
                    if (i==Integer.parseInt(Data)){
                        edJyw.setText(listJyw.get(i));
                        break;
                    }
                }
                break;
            case 29://停止位
                edTzw.setText(Data);
                break;
        }
    }

    /**
     * Uses the clicked icon's window token, so the keyboard closes before a picker covers the
     * screen.
     */
    private void hideInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Shows a full-screen list picker titled Title over rlParent. Each call installs a fresh
     * adapter and item listener that capture EditID and getData, so a tap writes
     * getData.get(position) into the EditText with that id, following the NowSelectPort mode
     * current at tap time.
     */
    private void SelectItemPopupWindow(int EditID,String Title,List<String> getData) {
        if (popupWindowWifi == null) {
            popupWindowWifi = LayoutInflater.from(this).inflate(R.layout.select_popupwindow, null);
            m_lvSelect = popupWindowWifi.findViewById(R.id.lvSelect);
            // Tapping the area around the list closes the picker without a choice; this is set
            // only once because the inflated view is reused.
            popupWindowWifi.findViewById(R.id.rl_outside).setOnClickListener(view -> m_pwWifiSelect.dismiss());
        }
        if (m_pwWifiSelect == null) {
            m_pwWifiSelect = new PopupWindow(popupWindowWifi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        TextView ListTitle = popupWindowWifi.findViewById(R.id.tvTitle);
        ListTitle.setText(Title);
        SelectValueAdapter wifiSelectAdapter = new SelectValueAdapter(this,  getData);
        m_lvSelect.setAdapter(wifiSelectAdapter);
        m_lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ReName=getData.get(position);
                // Mode 1 writes plain text. Parity and network-type fields also get the position
                // as their tag, and a network-type pick at once changes which socket rows are
                // visible, which decides what iCommitData validates and sends.
                if (NowSelectPort==1){//波特率、数据位、停止位，校验位、网络类型
                    EditText edit = (EditText) findViewById(EditID);
                    edit.setText(ReName);
                    if (EditID==R.id.edJyw){
                        edit.setTag(position);
                    }
                    if (EditID==R.id.edLei){
                        edit.setTag(position);
                        SelectNetWorkForChange(NowSelectPort,position);
                    }
                }else
                if (NowSelectPort==3 || NowSelectPort==4){//sta加密方式、
                    // The encryption pick stores its label; getJiamiindex turns it into the device
                    // code on commit.
                    EditText edit = (EditText) findViewById(EditID);
                    edit.setText(ReName);
                    edit.setTag(position);
                }else
                if (NowSelectPort==5){//sta名称
                    // The SSID is taken as the scan reported it.
                    EditText edit = (EditText) findViewById(EditID);
                    edit.setText(ReName);
                }
                m_pwWifiSelect.dismiss();
            }
        });
        popupWindowWifi.setFocusableInTouchMode(true);
        // Back closes the popup and consumes the key; with the popup closed the key falls through.
        popupWindowWifi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (m_pwWifiSelect != null && m_pwWifiSelect.isShowing()) {
                        m_pwWifiSelect.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        // Made focusable so the popup gets the key events above and touches outside the list.
        m_pwWifiSelect.setFocusable(true);
        m_pwWifiSelect.showAtLocation(rlParent, Gravity.CENTER, 0, 0);
    }

    /**
     * Only Port 1 is handled. All three socket rows are hidden first; positions 1 and 3 (servers)
     * then show the local port, and 2 and 4 (clients) show remote IP, remote port and local port.
     * Position 0 leaves all three hidden, so none of them is validated or sent.
     */
    private void SelectNetWorkForChange(int Port, int position) {
        if (Port==1){//网络类型
            rlYuanIp.setVisibility(View.GONE);
            rlYuanDuan.setVisibility(View.GONE);
            rlBenDuan.setVisibility(View.GONE);
            if (position==1 || position==3){//服务器模式
                rlBenDuan.setVisibility(View.VISIBLE);
            }else if (position==2 || position==4){//客户端模式
                rlYuanIp.setVisibility(View.VISIBLE);
                rlYuanDuan.setVisibility(View.VISIBLE);
                rlBenDuan.setVisibility(View.VISIBLE);
            }
        }
    }
    @OnClick({R.id.imgStaJiaMi, R.id.imgStaMing, R.id.imgLei, R.id.imgBtl, R.id.imgSjw, R.id.imgJyw, R.id.imgTzw,R.id.btnCommit,R.id.tvQuery})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tvQuery:
                loadDialog("正在查询");
                new sendQueryThread().start();
                break;
            case R.id.btnCommit:
                iCommitData();
                break;
            case R.id.imgBtl://波特率
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edBtl, "波特率选择", listBtl);
                break;
            case R.id.imgSjw://数据位
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edSjw, "数据位选择", listSjw);
                break;
            case R.id.imgJyw://校验位
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edJyw, "校验位选择", listJyw);
                break;
            case R.id.imgTzw://停止位
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edTzw, "停止位选择", listTzw);
                break;
            case R.id.imgLei://网络类型
                hideInputMethod(view);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edLei, "网络协议选择", listLei);
                break;
            case R.id.imgStaJiaMi://sta加密方式
                hideInputMethod(view);
                NowSelectPort=3;
                SelectItemPopupWindow(R.id.edStaJiaMi, "STA加密方式选择", listJiaMi);
                break;
            case R.id.imgStaMing://sta名称
                hideInputMethod(view);
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Reads the last scan the system holds. A null result shows a toast and opens
                // nothing, an empty list opens an empty picker, and SSIDs are copied as reported,
                // duplicates included.
                List<ScanResult> ScanResults = wifiManager.getScanResults();
                if (ScanResults==null){
                    Toast.makeText(this,"请开启wifi功能！",Toast.LENGTH_LONG).show();
                    return;
                }
                listWifi.clear();
                for (ScanResult sr:ScanResults){
                    listWifi.add(sr.SSID);
                }
                NowSelectPort=5;
                SelectItemPopupWindow(R.id.edStaMingCheng, "WIFI名称选择", listWifi);
                break;
        }
    }

    /**
     * Validates the form from top to bottom while building setDataList; the first empty required
     * field shows its toast and returns, so nothing is sent. The list order is the sending order:
     * mode, Wi‑Fi side, addressing, socket, serial, then WC=1 for rbMode1 and Rb=1 last.
     */
    private void iCommitData() {
        setDataList=new ArrayList<>();
        //工作模式
        if (rbMode.isChecked() ){
            setDataList.add("hlkATat+WM=0\r\n");
        }
        if ( rbMode1.isChecked()){
            setDataList.add("hlkATat+WM=2\r\n");
        }
        if ( rbMode2.isChecked() ){
            setDataList.add("hlkATat+WA=1\r\n");
        }else {
            setDataList.add("hlkATat+WA=0\r\n");
        }
        if (rbMode2.isChecked()){//AP配置
            if (edStaMingCheng.getText().toString().equals("")){
                Toast.makeText(this,"网络名称不能为空",Toast.LENGTH_SHORT).show();
                return;
            }else {
                // Name and password are sent trimmed, each followed by a length command; " MyNet "
                // gives Assid=MyNet and Assidl=5.
                setDataList.add("hlkATat+Assid="+ edStaMingCheng.getText().toString().trim()+"\r");
                setDataList.add("hlkATat+Assidl="+ edStaMingCheng.getText().toString().trim().length()+"\r");
            }

            String sEncrypt = edStaJiaMi.getText().toString();
            if (sEncrypt.equals("")) {
                Toast.makeText(this,"加密方式不能为空",Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Aam carries the code from getJiamiindex; WPA2_AES/WPA2_TKIP gives 7.
                setDataList.add("hlkATat+Aam="+getJiamiindex(sEncrypt) +"\r\n");
            }

            if (edStaMiMa.getText().toString().equals("") ){
                Toast.makeText(this,"wifi密码不能为空",Toast.LENGTH_SHORT).show();
                return;
            } else {
                setDataList.add("hlkATat+Apw=" + edStaMiMa.getText().toString().trim()+"\r");
                setDataList.add("hlkATat+Apwl=" + edStaMiMa.getText().toString().trim().length()+"\r");
            }
            if (edWanIp.getText().toString().equals("")){
                Toast.makeText(this,"ip地址不能为空",Toast.LENGTH_SHORT).show();
                return;
            }else {
                setDataList.add("hlkATat+Aip="+ edWanIp.getText().toString().trim()+"\r");
            }
        }else {
            // Same checks and length commands as the AP branch, using the S‑prefixed keys, and ip
            // in place of Aip.
            if (edStaMingCheng.getText().toString().equals("")){
                Toast.makeText(this,"网络名称不能为空",Toast.LENGTH_SHORT).show();
                return;
            }else {
                setDataList.add("hlkATat+Sssid="+ edStaMingCheng.getText().toString().trim()+"\r");
                setDataList.add("hlkATat+Sssidl="+ edStaMingCheng.getText().toString().trim().length()+"\r");
            }

            String sEncrypt = edStaJiaMi.getText().toString();
            if (sEncrypt.equals("")) {
                Toast.makeText(this,"加密方式不能为空",Toast.LENGTH_SHORT).show();
                return;
            } else {
                setDataList.add("hlkATat+Sam="+ getJiamiindex(sEncrypt) +"\r\n");
            }

            if (edStaMiMa.getText().toString().equals("")){
                Toast.makeText(this,"wifi密码不能为空",Toast.LENGTH_SHORT).show();
                return;
            }else {
                setDataList.add("hlkATat+Spw=" + edStaMiMa.getText().toString().trim()+"\r");
                setDataList.add("hlkATat+Spwl=" + edStaMiMa.getText().toString().trim().length()+"\r");
            }

            if (edWanIp.getText().toString().equals("")){
                Toast.makeText(this,"ip地址不能为空",Toast.LENGTH_SHORT).show();
                return;
            }else {
                setDataList.add("hlkATat+ip="+ edWanIp.getText().toString().trim()+"\r");
            }

        }

        //网口IP
        int dhcp=0;
        if (tvJingIP.isChecked()){
            dhcp=1;
        }else {
            dhcp=0;
        }
        setDataList.add("hlkATat+dhcp="+dhcp+"\r");

        if (edWanZi.getText().toString().equals("")){
            Toast.makeText(this,"子网掩码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            setDataList.add("hlkATat+mask="+ edWanZi.getText().toString().trim()+"\r");
        }
        if (edWanWang.getText().toString().equals("")){
            Toast.makeText(this,"网关不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            setDataList.add("hlkATat+gw="+ edWanWang.getText().toString().trim()+"\r");
        }
        if (edWanDNS.getText().toString().equals("")){
            Toast.makeText(this,"DNS不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            setDataList.add("hlkATat+dns="+ edWanDNS.getText().toString().trim()+"\r");
        }
        //远程服务器IP
        for (int i=0;i<listLei.size();i++){
            // Sends the position of the shown label as UType; UDP服务器 gives UType=3. Text that
            // matches no label, such as an empty field, sends no UType and shows no toast.
            if (edLei.getText().toString().equals(listLei.get(i))){
                setDataList.add("hlkATat+UType="+i+"\r\n");
                break;
            }
        }
        // Remote IP and the ports are required and sent only when the chosen network type shows
        // their rows.
        if (rlYuanIp.getVisibility() == View.GONE){
            //该网络类型不用，不发送
        }else if (edYuanIp.getText().toString().equals("")){
            Toast.makeText(this,"远端IP不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            setDataList.add("hlkATat+UIp="+ edYuanIp.getText().toString().trim()+"\r");
        }
        if (rlYuanDuan.getVisibility() == View.GONE){
            //该网络类型不用，不发送
        }else if (edYuanDuan.getText().toString().equals("")){
            Toast.makeText(this,"远端端口不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            setDataList.add("hlkATat+URPort="+ edYuanDuan.getText().toString().trim()+"\r\n");
        }

        if (rlBenDuan.getVisibility() == View.GONE){
            //该网络类型不用，不发送
        }else if (edBenDuan.getText().toString().equals("")){
            Toast.makeText(this,"本地端口不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            setDataList.add("hlkATat+ULPort="+ edBenDuan.getText().toString().trim()+"\r\n");
        }

        //串口配置
        if (edBtl.getText().toString().equals("")){
            Toast.makeText(this,"波特率不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            setDataList.add("hlkATat+Ub="+ edBtl.getText().toString().trim()+"\r\n");
        }

        if (edSjw.getText().toString().equals("")){
            Toast.makeText(this,"数据位不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            setDataList.add("hlkATat+Ud="+ edSjw.getText().toString().trim() + "\r\n");
        }


        // Parity is sent as the index of the shown label, so ODD gives Up=2. Unlike the other
        // serial fields, an empty or unknown value is skipped without a toast.
        for (int i=0;i<listJyw.size();i++){
            if (edJyw.getText().toString().equals(listJyw.get(i))){
                setDataList.add("hlkATat+Up="+ i +"\r\n");
                break;
            }
        }

        if (edTzw.getText().toString().equals("")){
            Toast.makeText(this,"停止位不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else {
            setDataList.add("hlkATat+Us="+ edTzw.getText().toString().trim() + "\r\n");
        }

        // WC=1 is added only for rbMode1, after all the setting commands.
        if (rbMode1.isChecked()){
            setDataList.add("hlkATat+WC=1\r\n");
        }
        // Rb=1 ends every list that reaches the thread, so it is issued after all other commands.
        setDataList.add("hlkATat+Rb=1\r\n");

        // Reached only when every check above passed.
        new sendSetDataThread().start();
    }





    /**
     * Trims the text, strips CR and LF, and on empty input shows "<sString>不能为空" and returns false
     * without adding anything. Otherwise it appends the command with CRLF, plus a length command
     * for the four name and password keys; "ab\ncd" for Spw gives Spw=abcd and Spwl=4. It appends
     * to setDataList, which is null until iCommitData first creates it.
     */
    private boolean setEdValue(EditText edt, String sName, String sString) {
        String sValue = edt.getText().toString().trim();
        sValue =sValue.replaceAll("\r|\n", "");
        if (sValue.equals("")){
            Toast.makeText(this,sString+"不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }
        setDataList.add("hlkATat+" + sName + "=" + sValue+"\r\n");
        switch (sName){
            case "Sssid":
                setDataList.add("hlkATat+Sssidl=" + sValue.length()+"\r\n");
                break;
            case "Spw":
                setDataList.add("hlkATat+Spwl=" + sValue.length()+"\r\n");
                break;
            case "Assid":
                setDataList.add("hlkATat+Assidl=" + sValue.length()+"\r\n");
                break;
            case "Apw":
                setDataList.add("hlkATat+Apwl=" + sValue.length()+"\r\n");
                break;
        }
        return true;
    }

    /**
     * Maps an encryption label to the device code; "NONE" from setUdpData and "None" from
     * listJiaMi both give 0. Any other text returns an empty string, which iCommitData would send
     * as an empty Aam or Sam value.
     */
    public String getJiamiindex(String s){
        String ret="";
        switch (s){
            case "NONE":
            case "None":
                ret="0";
                break;
            case "WEP_SHARE":
                ret="1";
                break;
            case "WEP_OPEN":
                ret="2";
                break;
            case "WPA_AES/WPA_TKIP":
                ret="4";
                break;
            case "WPA2_AES/WPA2_TKIP":
                ret="7";
                break;
            case "WPA/WPA2_AES":
                ret="9";
                break;
        }
        return ret;
    }




    /**
     * For each DataList entry in order, it constructs five MyThread objects with that entry's
     * index, command, the handler and the device IP, then pauses 200 ms. With 30 entries a pass
     * takes about 6 s; an interrupt is caught and printed, cutting only that pause short.
     */
    private class sendQueryThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < DataList.size(); i++) {
                for (int j = 0; j < 5; j++) {
                    new MyThread(i, DataList.get(i),handler,nowDeviceInfo.getIp());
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
     * Posts 666 to show the configuring dialog, gives each setDataList entry to one MyThread with
     * index 999 and a 200 ms pause, then posts 999 to close the dialog. The index 999 lies outside
     * setUdpData's 0–29 cases.
     */
    private class sendSetDataThread extends Thread {
        @Override
        public void run() {
            handler.sendEmptyMessage(666);
            for (int i=0;i<setDataList.size();i++){
                new MyThread(999, setDataList.get(i), handler,nowDeviceInfo.getIp());
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.sendEmptyMessage(999);
        }
    }


}
