/*
 * Screen that reads and writes a serial-to-network device's settings through text commands
 * prefixed "hlkATat+", sent to the IP of the DeviceInfoCache passed in the "Device" extra. A query
 * runs as a three-stage chain: onCreate or the query button sends stage 1, and the Handler parses
 * each reply into the form before it sends the next stage. View tags carry the form state: Boolean
 * tags mark checked boxes and Integer tags hold list indices. CommitData reads those tags and
 * texts to build one batch of set commands ending in Save and Apply. NowSelectPort is shared
 * between the picker buttons and the list popup, and tells the popup which container and field get
 * the chosen value.
 */
package com.example.tcpdemo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smartlink_android.helper.ControlDeviceByATMethod;
import com.example.tcpdemo.adapter.SelectValueAdapter;
import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click listener itself so onClick can route the back, query, commit, work-mode and
 * WAN/DHCP checkbox clicks through one switch on view id.
 */
public class ATControlActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Root layout; tapping it hides the soft keyboard, and SelectItemPopupWindow uses it as the
     * anchor for centring the popup.
     */
    private LinearLayout llParent;

    /**
     * The five work-mode options act as radio buttons; each tag is a Boolean, and SelectWorkMode
     * leaves at most one of them true.
     */
    private TextView m_tvMode0;
    private TextView m_tvMode1;
    private TextView m_tvMode2;
    private TextView m_tvMode3;
    private TextView m_tvMode4;

    /**
     * Checkbox-like views whose Boolean tags CommitData reads: the static-IP tag picks
     * Dhcpc/RDhcpc=0 plus WAN fields, and the DHCP tag picks Dhcpd=1 plus an address range.
     */
    private TextView m_tvJingIP;
    private TextView m_tvDHCP;

    /**
     * Containers for the network block and the two port blocks; both port blocks use the same
     * child ids, so every port lookup must start from the right container.
     */
    private LinearLayout m_llNetWorkValue;
    private LinearLayout m_llPort1;
    private LinearLayout m_llPort2;

    /**
     * WAN rows, shown or hidden together by the static-IP checkbox and by SelectWorkMode.
     */
    private RelativeLayout rlWanIP;
    private RelativeLayout rlWanZi;
    private RelativeLayout rlWanWang;
    private RelativeLayout rlWanDNS;
    private LinearLayout llAP;
    private LinearLayout llSTA;

    /**
     * Per-port rows whose visibility SelectNetWorkForChange sets from the chosen protocol index.
     */
    private RelativeLayout rlYuanIP1;
    private RelativeLayout rlYuanDuan1;
    private RelativeLayout rlBenDuan1;
    private RelativeLayout rlYuanIP2;
    private RelativeLayout rlYuanDuan2;
    private RelativeLayout rlBenDuan2;

    /**
     * Port 1 fields; m_edJyw1 and m_edLei1 carry an Integer tag with the list index, and
     * CommitData sends that index rather than the shown text.
     */
    private EditText m_edBtl1;
    private EditText m_edSjw1;
    private EditText m_edJyw1;
    private EditText m_edTzw1;
    private EditText m_edLei1;
    private EditText m_edYuanIP1;
    private EditText m_edYuanDuan1;
    private EditText m_edBenDuan1;

    private EditText m_edBtl2;
    private EditText m_edSjw2;
    private EditText m_edJyw2;
    private EditText m_edTzw2;
    private EditText m_edLei2;
    private EditText m_edYuanIP2;
    private EditText m_edYuanDuan2;
    private EditText m_edBenDuan2;

    /**
     * Network fields; m_edApJia and m_edStaJia carry the encryption index in their tags, set by
     * the picker or by AnalyseData1/AnalyseData2.
     */
    private EditText m_edWanIp;
    private EditText m_edWanZi;
    private EditText m_edWanWang;
    private EditText m_edWanDNS;
    private EditText m_edLanIp;
    private EditText m_edLanZi;
    private EditText m_edApMing;
    private EditText m_edApJia;
    private EditText m_edApMi;
    private EditText m_edStaMing;
    private EditText m_edStaJia;
    private EditText m_edStaMi;


    /**
     * Popup content view, inflated once on first use and reused by every later picker.
     */
    private View popupWindowWifi;
    private ListView m_lvSelect;
    private PopupWindow m_pwWifiSelect;
    //当前选择的项目，1代表一网口，2代表二网口，3代表AP加密方式
    private int NowSelectPort=1;
    //当前连接的设备
    private DeviceInfoCache nowDeviceInfo;

    /**
     * Option lists for the pickers; a choice's position in its list is the numeric code that gets
     * sent, so the order of the add calls in onCreate must not change.
     */
    private List<String> listBtl=new ArrayList<>();
    private List<String> listSjw=new ArrayList<>();
    private List<String> listJyw=new ArrayList<>();
    private List<String> listTzw=new ArrayList<>();
    private List<String> listLei=new ArrayList<>();
    /**
     * Encryption names indexed by the code in the comment above; AnalyseData1 and AnalyseData2
     * turn a reply code back into a name with listJiaMi.get(code).
     */
    private List<String> listJiaMi=new ArrayList<>();
    /**
     * Rebuilt from the latest Wi-Fi scan each time the STA name picker opens.
     */
    private List<String> listWifi=new ArrayList<>();

    private String TAG=ATControlActivity.class.getSimpleName();

    /**
     * Sends the AT batches; replies come back to the Handler below.
     */
    private ControlDeviceByATMethod controlDevice=new ControlDeviceByATMethod();

    /**
     * Created while the Activity is constructed, so it is bound to the main thread's looper and
     * may touch views directly.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Query replies arrive as a Bundle with DEVICE_NUMBER (stage) and DEVICE_DATA (reply
            // text).
            if (msg.what==666888) {
                Bundle bundle=(Bundle) msg.obj;
                int type=bundle.getInt("DEVICE_NUMBER");
                String message=bundle.getString("DEVICE_DATA");
                // One element per reply line; split drops trailing empty strings, so a final
                // "\r\n" adds no extra element, and the AnalyseData length checks count real lines
                // only.
                String[] listString=message.split("\r\n");
                // DEVICE_NUMBER values 1, 2 and 3 match the stage numbers passed to the three
                // query calls, so each reply triggers the next stage.
                if (type==1){
                    AnalyseData1(listString);
                    //获取网口参数，第二部分
                    controlDevice.commandByAT(ATControlActivity.this,handler,nowDeviceInfo.getIp(),
                            "hlkATat+STAEncType=?\r\n" +
                                    "hlkATat+STAPasswd=?\r\n" +
                                    "hlkATat+Dhcpc=?\r\n " +
                                    "hlkATat+WANIp=?\r\n " +
                                    "hlkATat+WANIpMask=?\r\n " +
                                    "hlkATat+SGw=?\r\n" +
                                    "hlkATat+SDnsF=?\r\n" +
                                    "hlkATat+NProType0=?\r\n " +
                                    "hlkATat+NDomain0=?\r\n " +
                                    "hlkATat+NRPort0=?\r\n "
                            ,2);
                }else if (type==2){
                    // Stage 2 fills STA, WAN and port 0 fields; the next request fetches the rest
                    // of port 0 and all of port 1.
                    AnalyseData2(listString);
                    //获取网口参数，第三部分
                    controlDevice.commandByAT(ATControlActivity.this,handler,nowDeviceInfo.getIp(),
                            "hlkATat+NLPort0=?\r\n" +
                                    "hlkATat+SBaud0=?\r\n" +
                                    "hlkATat+SWidth0=?\r\n" +
                                    "hlkATat+SPari0=?\r\n" +
                                    "hlkATat+SStop0=?\r\n" +
                                    "hlkATat+NProType1=?\r\n " +
                                    "hlkATat+NDomain1=?\r\n " +
                                    "hlkATat+NRPort1=?\r\n " +
                                    "hlkATat+NLPort1=?\r\n" +
                                    "hlkATat+SBaud1=?\r\n" +
                                    "hlkATat+SWidth1=?\r\n" +
                                    "hlkATat+SPari1=?\r\n" +
                                    "hlkATat+SStop1=?\r\n"
                            ,3);
                }else {
                    // Any stage value other than 1 or 2 ends the chain, so the success toast shows
                    // once per full query.
                    AnalyseData3(listString);
                    Toast.makeText(ATControlActivity.this,"查询成功！",Toast.LENGTH_SHORT).show();
                }
            }else if (msg.what==888999){
                // Confirmation toast for a message with this what code; the handler reads no data
                // from it.
                Toast.makeText(ATControlActivity.this,"操作成功！",Toast.LENGTH_SHORT).show();
            }else if (msg.what==111444){
                // Failure toast for a message with this what code, asking the user to check the
                // network.
                Toast.makeText(ATControlActivity.this,"操作失败，请检查网络！",Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Hold the DHCP range read by AnalyseData1; CommitData builds its own range from the LAN IP
     * instead of reading these.
     */
    private String DhcpdIpStart0="";
    private String DhcpdIpStop0="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView so the base class can set itself up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atcontrol);
        // The device must be in the extras before any query, since every commandByAT call
        // dereferences nowDeviceInfo.getIp().
        nowDeviceInfo=(DeviceInfoCache) this.getIntent().getSerializableExtra("Device");
        // Views are bound before the query below is sent, because the reply handler writes into
        // them.
        initUI();
        // Lists are filled before the stage 1 query is sent, since AnalyseData1..3 map reply codes
        // through listJiaMi, listLei and listJyw.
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

        // Parity index 0..2 (NONE, EVEN, ODD) is the SPari value that gets sent.
        listJyw.add("NONE");
        listJyw.add("EVEN");
        listJyw.add("ODD");

        listTzw.add("1");
        listTzw.add("2");

        // Protocol index: 0 none, 1 and 3 server types, 2 and 4 client types, matching the
        // branches in SelectNetWorkForChange and CommitData.
        listLei.add("无");
        listLei.add("TCP服务器");
        listLei.add("TCP客户端");
        listLei.add("UDP服务器");
        listLei.add("UDP客户端");
        // 加密方式模式：0表示NONE，1表示WEP_OPEN，2表示WEP_SHARE，3表示WPA_TKIP，4表示WPA_AES，5表示WPA2_TKIP，
        // 6表示WPA2_AES，7表示WPA/WPA2_TKIP，8表示WPA/WPA2_AES
        listJiaMi.add("NONE");
        listJiaMi.add("WEP_OPEN");
        listJiaMi.add("WEP_SHARE");
        listJiaMi.add("WPA_TKIP");
        listJiaMi.add("WPA_AES");
        listJiaMi.add("WPA2_TKIP");
        listJiaMi.add("WPA2_AES");
        listJiaMi.add("WPA/WPA2_TKIP");
        listJiaMi.add("WPA/WPA2_AES");

        //获取第一部分参数
        controlDevice.commandByAT(this,handler,nowDeviceInfo.getIp(),
                "hlkATat+Netmode=?\r\n " +
                "hlkATat+Dhcpd=?\r\n " +
                "hlkATat+LANIp=?\r\n " +
                "hlkATat+LANIpMask=?\r\n" +
                "hlkATat+DhcpdIpStart=?\r\n" +
                "hlkATat+DhcpdIpStop=?\r\n" +
                "hlkATat+APSsid=?\r\n " +
                "hlkATat+APEncType=?\r\n " +
                "hlkATat+APPasswd=?\r\n " +
                "hlkATat+STASsid=?\r\n"
                ,1);
    }

    /**
     * Finds every view, sets initial Boolean and Integer tags and wires the picker buttons; it
     * must run before any onClick, SelectWorkMode or AnalyseData call.
     */
    private void initUI(){
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvQuery).setOnClickListener(this);
        findViewById(R.id.btnCommit).setOnClickListener(this);

        // Id is rlParent but the view is cast to LinearLayout; onClick matches it by
        // R.id.rlParent.
        llParent=(LinearLayout) findViewById(R.id.rlParent);
        llParent.setOnClickListener(this);

        m_tvMode0=(TextView) findViewById(R.id.tvMode0);
        m_tvMode1=(TextView) findViewById(R.id.tvMode1);
        m_tvMode2=(TextView) findViewById(R.id.tvMode2);
        m_tvMode3=(TextView) findViewById(R.id.tvMode3);
        m_tvMode4=(TextView) findViewById(R.id.tvMode4);
        // Tags start as false because onClick casts getTag() to boolean; a null tag would throw
        // NullPointerException on unboxing.
        m_tvMode0.setTag(false);
        m_tvMode1.setTag(false);
        m_tvMode2.setTag(false);
        m_tvMode3.setTag(false);
        m_tvMode4.setTag(false);

        m_llPort1=(LinearLayout) findViewById(R.id.layoutPortOne);
        m_llPort2=(LinearLayout) findViewById(R.id.layoutPortTwo);
        m_llNetWorkValue=(LinearLayout) findViewById(R.id.layoutNetWorkValue);

        // Looked up inside the network container so ids also used elsewhere resolve to this block.
        m_tvJingIP=(TextView)m_llNetWorkValue.findViewById(R.id.tvJingIP);
        m_tvDHCP=(TextView)m_llNetWorkValue.findViewById(R.id.tvDHCP);

        // Same ids in both port layouts; searching each container gives the two separate port
        // rows.
        rlYuanIP1=(RelativeLayout)m_llPort1.findViewById(R.id.rlYuanIp);
        rlYuanIP2=(RelativeLayout)m_llPort2.findViewById(R.id.rlYuanIp);
        rlYuanDuan1=(RelativeLayout)m_llPort1.findViewById(R.id.rlYuanDuan);
        rlYuanDuan2=(RelativeLayout)m_llPort2.findViewById(R.id.rlYuanDuan);
        rlBenDuan1=(RelativeLayout)m_llPort1.findViewById(R.id.rlBenDuan);
        rlBenDuan2=(RelativeLayout)m_llPort2.findViewById(R.id.rlBenDuan);

        rlWanIP=(RelativeLayout)m_llNetWorkValue.findViewById(R.id.rlWanIp);
        rlWanZi=(RelativeLayout)m_llNetWorkValue.findViewById(R.id.rlWanZi);
        rlWanWang=(RelativeLayout)m_llNetWorkValue.findViewById(R.id.rlWanWang);
        rlWanDNS=(RelativeLayout)m_llNetWorkValue.findViewById(R.id.rlWanDNS);

        llAP=(LinearLayout)m_llNetWorkValue.findViewById(R.id.llAP);
        llSTA=(LinearLayout)m_llNetWorkValue.findViewById(R.id.llSTA);


        // Initial unchecked state for the static-IP and DHCP boxes; CommitData needs non-null
        // Boolean tags here.
        m_tvJingIP.setTag(false);
        m_tvDHCP.setTag(false);
        m_tvJingIP.setOnClickListener(this);
        m_tvDHCP.setOnClickListener(this);

        //初始化选择控件
        m_llPort1.findViewById(R.id.imgBtl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                // Tells the popup to resolve edBtl inside port 1's container; the port 2 buttons
                // set 2 for the same ids.
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edBtl,"波特率选择",listBtl);
            }
        });
        m_llPort1.findViewById(R.id.imgSjw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edSjw,"数据位选择",listSjw);
            }
        });
        m_llPort1.findViewById(R.id.imgJyw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edJyw,"校验位选择",listJyw);
            }
        });
        m_llPort1.findViewById(R.id.imgTzw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edTzw,"停止位选择",listTzw);
            }
        });
        m_llPort1.findViewById(R.id.imgLei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                NowSelectPort=1;
                SelectItemPopupWindow(R.id.edLei,"网络协议选择",listLei);
            }
        });
        m_llPort2.findViewById(R.id.imgBtl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker hides the keyboard first so it does not cover the popup.
                hideInputMethod(v);
                // Port 2 reuses the shared lists; only NowSelectPort tells the selection apart
                // from port 1.
                NowSelectPort=2;
                SelectItemPopupWindow(R.id.edBtl,"波特率选择",listBtl);
            }
        });
        m_llPort2.findViewById(R.id.imgSjw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                NowSelectPort=2;
                SelectItemPopupWindow(R.id.edSjw,"数据位选择",listSjw);
            }
        });
        m_llPort2.findViewById(R.id.imgJyw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                NowSelectPort=2;
                SelectItemPopupWindow(R.id.edJyw,"校验位选择",listJyw);
            }
        });
        m_llPort2.findViewById(R.id.imgTzw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                NowSelectPort=2;
                SelectItemPopupWindow(R.id.edTzw,"停止位选择",listTzw);
            }
        });
        m_llPort2.findViewById(R.id.imgLei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                NowSelectPort=2;
                SelectItemPopupWindow(R.id.edLei,"网络协议选择",listLei);
            }
        });

        m_llNetWorkValue.findViewById(R.id.imgApJiaMi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 3 makes the popup write into the network container and store the index tag
                // that APEncType sends.
                hideInputMethod(v);
                // 注意NowSelectPort=3时表示AP加密选项，=4时表示STA加密选项
                NowSelectPort=3;
                SelectItemPopupWindow(R.id.edApJiaMi,"AP加密方式选择",listJiaMi);
            }
        });
        m_llNetWorkValue.findViewById(R.id.imgStaJiaMi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 4 is the STA counterpart of the AP case; the popup handles both in the
                // same branch.
                hideInputMethod(v);
                // 注意NowSelectPort=3时表示AP加密选项，=4时表示STA加密选项
                NowSelectPort=4;
                SelectItemPopupWindow(R.id.edStaJiaMi,"STA加密方式选择",listJiaMi);
            }
        });
        m_llNetWorkValue.findViewById(R.id.imgStaMing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod(v);
                // WifiManager is taken from the application context, not the Activity.
                WifiManager wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Returns the results of the last system scan; this code starts no new scan.
                List<ScanResult> list=wifiManager.getScanResults();
                // On null, a toast asks for Wi-Fi to be turned on and no popup opens.
                if (list==null){
                    Toast.makeText(ATControlActivity.this,"请开启wifi功能！",Toast.LENGTH_LONG).show();
                }else {
                    // Cleared first so SSIDs from an earlier open do not pile up.
                    listWifi.clear();
                    for (ScanResult temp:list){
                        listWifi.add(temp.SSID);
                    }
                    // Value 5 writes text only and sets no tag, since CommitData sends the STA
                    // name as text.
                    NowSelectPort=5;
                    SelectItemPopupWindow(R.id.edStaMingCheng,"WIFI名称选择",listWifi);
                }
            }
        });

        // Port 1 fields, found under m_llPort1 because port 2 uses the same ids.
        m_edBtl1=(EditText) m_llPort1.findViewById(R.id.edBtl);
        m_edSjw1=(EditText) m_llPort1.findViewById(R.id.edSjw);
        m_edJyw1=(EditText) m_llPort1.findViewById(R.id.edJyw);
        m_edTzw1=(EditText) m_llPort1.findViewById(R.id.edTzw);
        m_edLei1=(EditText) m_llPort1.findViewById(R.id.edLei);
        // Tag 0 means no protocol; CommitData parses this tag, so it needs a value even if the
        // user never opens the protocol picker.
        m_edLei1.setTag(0);
        m_edYuanIP1=(EditText) m_llPort1.findViewById(R.id.edYuanIp);
        m_edYuanDuan1=(EditText) m_llPort1.findViewById(R.id.edYuanDuan);
        m_edBenDuan1=(EditText) m_llPort1.findViewById(R.id.edBenDuan);

        m_edBtl2=(EditText) m_llPort2.findViewById(R.id.edBtl);
        m_edSjw2=(EditText) m_llPort2.findViewById(R.id.edSjw);
        m_edJyw2=(EditText) m_llPort2.findViewById(R.id.edJyw);
        m_edTzw2=(EditText) m_llPort2.findViewById(R.id.edTzw);
        m_edLei2=(EditText) m_llPort2.findViewById(R.id.edLei);
        // Same default for port 2, for the same parse in CommitData.
        m_edLei2.setTag(0);
        m_edYuanIP2=(EditText) m_llPort2.findViewById(R.id.edYuanIp);
        m_edYuanDuan2=(EditText) m_llPort2.findViewById(R.id.edYuanDuan);
        m_edBenDuan2=(EditText) m_llPort2.findViewById(R.id.edBenDuan);

        // Network-block fields; the encryption fields get their Integer tags later from the picker
        // or from AnalyseData1/AnalyseData2.
        m_edWanIp=(EditText)m_llNetWorkValue.findViewById(R.id.edWanIp);
        m_edWanZi=(EditText)m_llNetWorkValue.findViewById(R.id.edWanZi);
        m_edWanWang=(EditText)m_llNetWorkValue.findViewById(R.id.edWanWang);
        m_edWanDNS=(EditText)m_llNetWorkValue.findViewById(R.id.edWanDNS);
        m_edLanIp=(EditText)m_llNetWorkValue.findViewById(R.id.edLanIp);
        m_edLanZi=(EditText)m_llNetWorkValue.findViewById(R.id.edLanZi);
        m_edApMing=(EditText)m_llNetWorkValue.findViewById(R.id.edApMingCheng);
        m_edApJia=(EditText)m_llNetWorkValue.findViewById(R.id.edApJiaMi);
        m_edApMi=(EditText)m_llNetWorkValue.findViewById(R.id.edApMiMa);
        m_edStaMing=(EditText)m_llNetWorkValue.findViewById(R.id.edStaMingCheng);
        m_edStaJia=(EditText)m_llNetWorkValue.findViewById(R.id.edStaJiaMi);
        m_edStaMi=(EditText)m_llNetWorkValue.findViewById(R.id.edStaMiMa);




        // Mode options share the Activity's onClick, which toggles them through SelectWorkMode.
        m_tvMode0.setOnClickListener(this);
        m_tvMode1.setOnClickListener(this);
        m_tvMode2.setOnClickListener(this);
        m_tvMode3.setOnClickListener(this);
        m_tvMode4.setOnClickListener(this);


        //---------定义完毕，现在初始化所有数据---------
        m_edBtl1.setText("");
        // Every field starts empty; the query reply fills them in.
        m_edBtl2.setText("");
        m_edSjw1.setText("");
        m_edSjw2.setText("");
        m_edJyw1.setText("");
        m_edJyw2.setText("");
        m_edTzw1.setText("");
        m_edTzw2.setText("");
        m_edLei1.setText("");
        m_edLei2.setText("");
        m_edYuanIP1.setText("");
        m_edYuanIP2.setText("");
        m_edYuanDuan1.setText("");
        m_edYuanDuan2.setText("");
        m_edBenDuan1.setText("");
        m_edBenDuan2.setText("");
        m_edWanIp.setText("");
        m_edWanZi.setText("");
        m_edWanWang.setText("");
        m_edWanDNS.setText("");
        m_edLanIp.setText("");
        m_edLanZi.setText("");
        m_edApMing.setText("");
        m_edApJia.setText("");
        m_edApMi.setText("");
        m_edStaMing.setText("");
        m_edStaJia.setText("");
        m_edStaMi.setText("");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids not listed fall to default and do nothing.
        switch (v.getId()){
            case R.id.rlParent:
                // Passing any view's window token is enough to close the keyboard for this window.
                hideInputMethod(v);
                break;
            case R.id.tvBack:
                this.finish();
                break;
            case R.id.tvQuery:
                // Restarts the same three-stage chain as onCreate; the Handler sends stages 2 and
                // 3.
                controlDevice.commandByAT(this,handler,nowDeviceInfo.getIp(),
                        "hlkATat+Netmode=?\r\n " +
                        "hlkATat+Dhcpd=?\r\n " +
                        "hlkATat+LANIp=?\r\n " +
                        "hlkATat+LANIpMask=?\r\n" +
                        "hlkATat+DhcpdIpStart=?\r\n" +
                        "hlkATat+DhcpdIpStop=?\r\n" +
                        "hlkATat+APSsid=?\r\n " +
                        "hlkATat+APEncType=?\r\n " +
                        "hlkATat+APPasswd=?\r\n " +
                        "hlkATat+STASsid=?\r\n"
                        ,1);
                break;
            case R.id.btnCommit:
                // Builds and sends the whole settings batch from the current form state.
                CommitData();
                break;
            case R.id.tvMode0:
                //AP，RJ45自适应
                if ((boolean)m_tvMode0.getTag())
                    SelectWorkMode(0,false);
                else
                    SelectWorkMode(0,true);
                break;
            case R.id.tvMode1:
                //RJ45静态IP
                if ((boolean)m_tvMode1.getTag())
                    SelectWorkMode(1,false);
                else
                    SelectWorkMode(1,true);
                break;
            case R.id.tvMode2:
                //STA
                if ((boolean)m_tvMode2.getTag())
                    SelectWorkMode(2,false);
                else
                    SelectWorkMode(2,true);
                break;
            case R.id.tvMode3:
                //AP，RJ45关闭
                if ((boolean)m_tvMode3.getTag())
                    SelectWorkMode(3,false);
                else
                    SelectWorkMode(3,true);
                break;
            case R.id.tvMode4:
                //AP+STA
                if ((boolean)m_tvMode4.getTag())
                    SelectWorkMode(4,false);
                else
                    SelectWorkMode(4,true);
                break;
            case R.id.tvJingIP:
                Drawable drawable;
                // Toggles the static-IP box and shows or hides the four WAN rows with it.
                if ((boolean)m_tvJingIP.getTag()){
                    m_tvJingIP.setTag(false);
                    drawable=getResources().getDrawable(R.drawable.checkbox_false);
                    rlWanIP.setVisibility(View.GONE);
                    rlWanZi.setVisibility(View.GONE);
                    rlWanWang.setVisibility(View.GONE);
                    rlWanDNS.setVisibility(View.GONE);
                }else {
                    m_tvJingIP.setTag(true);
                    drawable=getResources().getDrawable(R.drawable.checkbox_true);
                    rlWanIP.setVisibility(View.VISIBLE);
                    rlWanZi.setVisibility(View.VISIBLE);
                    rlWanWang.setVisibility(View.VISIBLE);
                    rlWanDNS.setVisibility(View.VISIBLE);
                }
                // setCompoundDrawables draws nothing unless the drawable has bounds, so every
                // drawable here is given its minimum size first.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                m_tvJingIP.setCompoundDrawables(drawable,null,null,null);
                break;
            case R.id.tvDHCP:
                Drawable drawable1;
                // DHCP box flips only its tag and image; no rows depend on it.
                if ((boolean)m_tvDHCP.getTag()){
                    m_tvDHCP.setTag(false);
                    drawable1=getResources().getDrawable(R.drawable.checkbox_false);
                }else {
                    m_tvDHCP.setTag(true);
                    drawable1=getResources().getDrawable(R.drawable.checkbox_true);
                }
                drawable1.setBounds(0,0,drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
                m_tvDHCP.setCompoundDrawables(drawable1,null,null,null);
                break;
            default:
                break;
        }
    }

    //选择工作模式（0=AP和RJ45自适应，1=RJ45静态IP，2=STA，3=AP和RJ45关闭，4=AP+STA），变量包括工作模式选择，变量可见性改变
    private void SelectWorkMode(int type,boolean isChecked){
        // Unchecks all five modes, then, if isChecked, checks one and sets the matching rows,
        // visibility and default DHCP/static-IP boxes, e.g. type 2 shows only the STA block.
        Drawable drawable=getResources().getDrawable(R.drawable.checkbox_false);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        Drawable drawable1=getResources().getDrawable(R.drawable.checkbox_true);
        drawable1.setBounds(0,0,drawable1.getMinimumWidth(),drawable1.getMinimumHeight());

        // Reset first so exactly one mode ends up checked; with isChecked false the method stops
        // after this and leaves visibility unchanged.
        m_tvMode0.setCompoundDrawables(drawable,null,null,null);
        m_tvMode1.setCompoundDrawables(drawable,null,null,null);
        m_tvMode2.setCompoundDrawables(drawable,null,null,null);
        m_tvMode3.setCompoundDrawables(drawable,null,null,null);
        m_tvMode4.setCompoundDrawables(drawable,null,null,null);
        //以上所有的都是false
        m_tvMode0.setTag(false);
        m_tvMode1.setTag(false);
        m_tvMode2.setTag(false);
        m_tvMode3.setTag(false);
        m_tvMode4.setTag(false);

        // A type outside 0..4 with isChecked true hits default, so all modes stay unchecked.
        if (isChecked){
            switch (type){
                // Mode 0 shows the WAN rows, DHCP box and AP block, hides STA, and checks DHCP by
                // default; the static-IP box keeps its previous tag.
                case 0:
                    m_tvMode0.setTag(true);
                    m_tvMode0.setCompoundDrawables(drawable1,null,null,null);
                    rlWanIP.setVisibility(View.VISIBLE);
                    rlWanZi.setVisibility(View.VISIBLE);
                    rlWanWang.setVisibility(View.VISIBLE);
                    rlWanDNS.setVisibility(View.VISIBLE);
                    m_tvDHCP.setVisibility(View.VISIBLE);
                    llAP.setVisibility(View.VISIBLE);
                    llSTA.setVisibility(View.GONE);
                    m_tvJingIP.setVisibility(View.VISIBLE);
                    m_tvDHCP.setTag(true);
                    Drawable drawable2=getResources().getDrawable(R.drawable.checkbox_true);
                    drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                    m_tvDHCP.setCompoundDrawables(drawable2,null,null,null);

                    break;
                // Mode 1 hides the WAN rows, DHCP box and both Wi-Fi blocks and clears both boxes;
                // the user reveals the WAN rows by checking static IP.
                case 1:
                    m_tvMode1.setTag(true);
                    m_tvMode1.setCompoundDrawables(drawable1,null,null,null);
                    rlWanIP.setVisibility(View.GONE);
                    rlWanZi.setVisibility(View.GONE);
                    rlWanWang.setVisibility(View.GONE);
                    rlWanDNS.setVisibility(View.GONE);
                    m_tvDHCP.setVisibility(View.GONE);
                    llAP.setVisibility(View.GONE);
                    llSTA.setVisibility(View.GONE);
                    m_tvJingIP.setVisibility(View.VISIBLE);
                    m_tvDHCP.setTag(false);
                    drawable2=getResources().getDrawable(R.drawable.checkbox_false);
                    drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                    m_tvDHCP.setCompoundDrawables(drawable2,null,null,null);
                    m_tvJingIP.setTag(false);
                    m_tvJingIP.setCompoundDrawables(drawable2,null,null,null);

                    break;
                // Mode 2 shows only the STA block and the static-IP box, with both boxes cleared.
                case 2:
                    m_tvMode2.setTag(true);
                    m_tvMode2.setCompoundDrawables(drawable1,null,null,null);
                    rlWanIP.setVisibility(View.GONE);
                    rlWanZi.setVisibility(View.GONE);
                    rlWanWang.setVisibility(View.GONE);
                    rlWanDNS.setVisibility(View.GONE);
                    m_tvDHCP.setVisibility(View.GONE);
                    llAP.setVisibility(View.GONE);
                    llSTA.setVisibility(View.VISIBLE);
                    m_tvJingIP.setVisibility(View.VISIBLE);
                    m_tvDHCP.setTag(false);
                    drawable2=getResources().getDrawable(R.drawable.checkbox_false);
                    drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                    m_tvDHCP.setCompoundDrawables(drawable2,null,null,null);
                    m_tvJingIP.setTag(false);
                    m_tvJingIP.setCompoundDrawables(drawable2,null,null,null);

                    break;
                // Mode 3 hides the static-IP box and WAN rows and keeps AP plus DHCP, which is
                // checked by default.
                case 3:
                    m_tvMode3.setTag(true);
                    m_tvMode3.setCompoundDrawables(drawable1,null,null,null);
                    rlWanIP.setVisibility(View.GONE);
                    rlWanZi.setVisibility(View.GONE);
                    rlWanWang.setVisibility(View.GONE);
                    rlWanDNS.setVisibility(View.GONE);
                    m_tvDHCP.setVisibility(View.VISIBLE);
                    llAP.setVisibility(View.VISIBLE);
                    llSTA.setVisibility(View.GONE);
                    m_tvJingIP.setVisibility(View.GONE);
                    m_tvDHCP.setTag(true);
                    drawable2=getResources().getDrawable(R.drawable.checkbox_true);
                    drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                    m_tvDHCP.setCompoundDrawables(drawable2,null,null,null);

                    break;
                // Mode 4 shows both Wi-Fi blocks and the DHCP and static-IP boxes, checks DHCP and
                // clears static IP.
                case 4:
                    m_tvMode4.setTag(true);
                    m_tvMode4.setCompoundDrawables(drawable1,null,null,null);
                    rlWanIP.setVisibility(View.GONE);
                    rlWanZi.setVisibility(View.GONE);
                    rlWanWang.setVisibility(View.GONE);
                    rlWanDNS.setVisibility(View.GONE);
                    m_tvDHCP.setVisibility(View.VISIBLE);
                    llAP.setVisibility(View.VISIBLE);
                    llSTA.setVisibility(View.VISIBLE);
                    m_tvJingIP.setVisibility(View.VISIBLE);
                    m_tvDHCP.setTag(true);
                    drawable2=getResources().getDrawable(R.drawable.checkbox_true);
                    drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                    m_tvDHCP.setCompoundDrawables(drawable2,null,null,null);
                    drawable2=getResources().getDrawable(R.drawable.checkbox_false);
                    drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                    m_tvJingIP.setTag(false);
                    m_tvJingIP.setCompoundDrawables(drawable2,null,null,null);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes the soft keyboard for the window holding the given view; pickers call it before their
     * popup opens.
     */
    private void hideInputMethod(View view){
        InputMethodManager inputMethodManager=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }


    /**
     * Shows a full-screen list popup titled title over getData; the chosen item is written to the
     * field viewID inside the container picked by NowSelectPort.
     */
    private void SelectItemPopupWindow(int viewID,String title,List<String> getData){
        // Inflated once; the outside-tap listener refers to m_pwWifiSelect, which is created just
        // below before anyone can tap.
        if (popupWindowWifi==null){
            popupWindowWifi= LayoutInflater.from(this).inflate(R.layout.select_popupwindow,null);
            m_lvSelect=(ListView) popupWindowWifi.findViewById(R.id.lvSelect);
            //按钮放置在点击弹框以外的部分，点击后隐藏
            popupWindowWifi.findViewById(R.id.rl_outside).setOnClickListener(v -> m_pwWifiSelect.dismiss());
        }

        // MATCH_PARENT fills the screen so that taps outside the list land on rl_outside and close
        // the popup.
        if (m_pwWifiSelect==null)
            m_pwWifiSelect=new PopupWindow(popupWindowWifi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView) popupWindowWifi.findViewById(R.id.tvTitle)).setText(title);

        // A new adapter on each call, since one popup serves every list.
        SelectValueAdapter selectValueAdapter=new SelectValueAdapter(this,getData);
        m_lvSelect.setAdapter(selectValueAdapter);
        // Replaced on each call so the listener captures the current viewID and getData.
        m_lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getData is the same list the adapter shows, so the position maps straight to the
                // chosen value.
                String value=getData.get(position);
                if (NowSelectPort==1){
                    ((EditText)m_llPort1.findViewById(viewID)).setText(value);
                    // Only parity and protocol keep an index tag; baud, data bits and stop bits
                    // are sent as the shown text.
                    if (viewID==R.id.edJyw){
                        ((EditText)m_llPort1.findViewById(viewID)).setTag(position);
                    }
                    // Protocol choice also changes which address and port rows are visible, e.g.
                    // position 2 shows remote IP, remote port and local port.
                    if (viewID==R.id.edLei){
                        ((EditText)m_llPort1.findViewById(viewID)).setTag(position);
                        SelectNetWorkForChange(NowSelectPort,position);
                    }
                }else if (NowSelectPort==2){
                    ((EditText)m_llPort2.findViewById(viewID)).setText(value);
                    if (viewID==R.id.edJyw){
                        ((EditText)m_llPort2.findViewById(viewID)).setTag(position);
                    }
                    if (viewID==R.id.edLei){
                        ((EditText)m_llPort2.findViewById(viewID)).setTag(position);
                        SelectNetWorkForChange(NowSelectPort,position);
                    }
                }else if ((NowSelectPort==3)||(NowSelectPort==4)){
                    //当NowSelectPort=3||4时，表示选择AP||STA的加密方式，于是加密方式EditText的tag就是位置值
                    ((EditText)m_llNetWorkValue.findViewById(viewID)).setText(value);
                    ((EditText)m_llNetWorkValue.findViewById(viewID)).setTag(position);
                }else if (NowSelectPort==5){
                    ((EditText)m_llNetWorkValue.findViewById(viewID)).setText(value);
                }
                // Closes the popup after any choice, including for an unknown NowSelectPort.
                m_pwWifiSelect.dismiss();
            }
        });

        // The content view must be focusable in touch mode to get the back-key events handled
        // below.
        popupWindowWifi.setFocusableInTouchMode(true); // 设置可触
        popupWindowWifi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Back closes the open popup and consumes the key; any other key, or back with the
                // popup hidden, passes through.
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
        // Focusable so the popup takes key input and its fields can take focus.
        m_pwWifiSelect.setFocusable(true); // 设置PopupWindow可获得焦点
        // Shown in the centre over the root layout; showing an already visible popup is not
        // guarded against.
        m_pwWifiSelect.showAtLocation(llParent, Gravity.CENTER,0,0);
    }

    //根据网络协议选择发生变化，进行显示控件的改变，port1代表将要改变一网口的参数，类型0无，1、3服务器，2、4客户端
    private void SelectNetWorkForChange(int port,int type){
        // Hides all three rows first, then shows the ones the protocol needs: type 1 or 3 shows
        // local port only, 2 or 4 shows all three, 0 or any other value shows none.
        if (port==1){
            rlYuanIP1.setVisibility(View.GONE);
            rlYuanDuan1.setVisibility(View.GONE);
            rlBenDuan1.setVisibility(View.GONE);
            if ((type==1)||(type==3)){
                rlBenDuan1.setVisibility(View.VISIBLE);
            }else if ((type==2)||(type==4)){
                rlYuanIP1.setVisibility(View.VISIBLE);
                rlYuanDuan1.setVisibility(View.VISIBLE);
                rlBenDuan1.setVisibility(View.VISIBLE);
            }
        }else if (port==2){
            rlYuanIP2.setVisibility(View.GONE);
            rlYuanDuan2.setVisibility(View.GONE);
            rlBenDuan2.setVisibility(View.GONE);
            if ((type==1)||(type==3)){
                rlBenDuan2.setVisibility(View.VISIBLE);
            }else if ((type==2)||(type==4)){
                rlYuanIP2.setVisibility(View.VISIBLE);
                rlYuanDuan2.setVisibility(View.VISIBLE);
                rlBenDuan2.setVisibility(View.VISIBLE);
            }
        }
    }

    //分析获取的第一部分数据，并赋值给相应的控件,长度应该为10，否则直接返回
    private void AnalyseData1(String[] stringList){
        // Reply must have exactly the 10 lines of the stage 1 query; anything else leaves the form
        // untouched, yet the Handler still sends stage 2.
        if (stringList.length!=10) return;
        int index;
        //工作模式选择
        index=Integer.parseInt(stringList[0].substring(stringList[0].indexOf("=")+1));
        // Runs before the DHCP line because SelectWorkMode resets the DHCP and static-IP boxes;
        // the device's values must be applied after it.
        SelectWorkMode(index,true);
        //DHCP选择
        index=Integer.parseInt(stringList[1].substring(stringList[1].indexOf("=")+1));
        // 1 checks the DHCP box; any other value leaves it cleared.
        m_tvDHCP.setTag(false);
        Drawable drawable=getResources().getDrawable(R.drawable.checkbox_false);
        if (index==1){
            m_tvDHCP.setTag(true);
            drawable=getResources().getDrawable(R.drawable.checkbox_true);
        }
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        m_tvDHCP.setCompoundDrawables(drawable,null,null,null);
        //LocalIp
        String string=stringList[2].substring(stringList[2].indexOf("=")+1);
        m_edLanIp.setText(string);
        //MaskIp
        string=stringList[3].substring(stringList[3].indexOf("=")+1);
        m_edLanZi.setText(string);
        //LocalIp 起始
        string=stringList[4].substring(stringList[4].indexOf("=")+1);
        // Range values are stored but not shown in any field.
        DhcpdIpStart0=string;
        //LocalIp 停止
        string=stringList[5].substring(stringList[5].indexOf("=")+1);
        DhcpdIpStop0=string;
        //AP显示名称
        string=stringList[6].substring(stringList[6].indexOf("=")+1);
        m_edApMing.setText(string);
        //AP加密模式
        index=Integer.parseInt(stringList[7].substring(stringList[7].indexOf("=")+1));
        // The code indexes listJiaMi; for example 4 shows WPA_AES and keeps 4 as the tag.
        m_edApJia.setText(listJiaMi.get(index));
        m_edApJia.setTag(index);
        //AP密码
        string=stringList[8].substring(stringList[8].indexOf("=")+1);
        m_edApMi.setText(string);
        //STA名称
        string=stringList[9].substring(stringList[9].indexOf("=")+1);
        m_edStaMing.setText(string);
    }

    //分析获取的第二部分数据，并赋值给相应的控件,长度应该为10，否则直接返回
    private void AnalyseData2(String[] stringList){
        // Stage 2 must have 10 lines; it runs after stage 1, so the mode's defaults are already
        // set when the box values below are applied.
        if (stringList.length!=10) return;
        int index;

        //STA加密模式
        index=Integer.parseInt(stringList[0].substring(stringList[0].indexOf("=")+1));
        m_edStaJia.setText(listJiaMi.get(index));
        m_edStaJia.setTag(index);
        //STA密码
        String string=stringList[1].substring(stringList[1].indexOf("=")+1);
        m_edStaMi.setText(string);
        //WAN口模式
        index=Integer.parseInt(stringList[2].substring(stringList[2].indexOf("=")+1));
        // The check is inverted here: 0 checks the static-IP box, and any other value clears it;
        // row visibility stays as SelectWorkMode set it.
        m_tvJingIP.setTag(false);
        Drawable drawable=getResources().getDrawable(R.drawable.checkbox_false);
        if (index==0){
            m_tvJingIP.setTag(true);
            drawable=getResources().getDrawable(R.drawable.checkbox_true);
        }
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        m_tvJingIP.setCompoundDrawables(drawable,null,null,null);
        //WAN口IP
        string=stringList[3].substring(stringList[3].indexOf("=")+1);
        m_edWanIp.setText(string);
        //WAN口子网掩码
        string=stringList[4].substring(stringList[4].indexOf("=")+1);
        m_edWanZi.setText(string);
        //WAN口网关
        string=stringList[5].substring(stringList[5].indexOf("=")+1);
        m_edWanWang.setText(string);
        //WAN口DNS
        string=stringList[6].substring(stringList[6].indexOf("=")+1);
        m_edWanDNS.setText(string);
        //网口0协议
        index=Integer.parseInt(stringList[7].substring(stringList[7].indexOf("=")+1));
        // Protocol code sets both the shown name and the tag, and updates port 1's rows; e.g. 3
        // shows UDP服务器 and only the local port row.
        m_edLei1.setText(listLei.get(index));
        m_edLei1.setTag(index);
        SelectNetWorkForChange(1,index);
        //网口0远端IP
        string=stringList[8].substring(stringList[8].indexOf("=")+1);
        m_edYuanIP1.setText(string);
        //网口0远端端口
        string=stringList[9].substring(stringList[9].indexOf("=")+1);
        m_edYuanDuan1.setText(string);
    }

    //进入分析获取的第三部分数据，并赋值给相应的控件,长度应该为13，否则直接返回
    private void AnalyseData3(String[] stringList){
        // Stage 3 must have 13 lines, one per query in the stage 3 request.
        if (stringList.length!=13) return;
        int index;
        //网口0本地端口
        String string=stringList[0].substring(stringList[0].indexOf("=")+1);
        m_edBenDuan1.setText(string);
        //网口0波特率获取
        string=stringList[1].substring(stringList[1].indexOf("=")+1);
        m_edBtl1.setText(string);
        //网口0数据位获取
        string=stringList[2].substring(stringList[2].indexOf("=")+1);
        m_edSjw1.setText(string);
        //网口0校验位获取
        index=Integer.parseInt(stringList[3].substring(stringList[3].indexOf("=")+1));
        // Parity codes index listJyw, and the index is kept as the tag that CommitData sends back
        // as SPari0.
        m_edJyw1.setText(listJyw.get(index));
        m_edJyw1.setTag(index);
        //网口0停止位获取
        string=stringList[4].substring(stringList[4].indexOf("=")+1);
        m_edTzw1.setText(string);
        //网口1协议获取
        index=Integer.parseInt(stringList[5].substring(stringList[5].indexOf("=")+1));
        // Port 1's protocol drives port 2's rows, mirroring the port 0 handling in AnalyseData2.
        m_edLei2.setText(listLei.get(index));
        m_edLei2.setTag(index);
        SelectNetWorkForChange(2,index);
        //网口1远端IP
        string=stringList[6].substring(stringList[6].indexOf("=")+1);
        m_edYuanIP2.setText(string);
        //网口1远端端口
        string=stringList[7].substring(stringList[7].indexOf("=")+1);
        m_edYuanDuan2.setText(string);
        //网口1本地端口
        string=stringList[8].substring(stringList[8].indexOf("=")+1);
        m_edBenDuan2.setText(string);
        //网口1波特率获取
        string=stringList[9].substring(stringList[9].indexOf("=")+1);
        m_edBtl2.setText(string);
        //网口1数据位获取
        string=stringList[10].substring(stringList[10].indexOf("=")+1);
        m_edSjw2.setText(string);
        //网口1校验位获取
        index=Integer.parseInt(stringList[11].substring(stringList[11].indexOf("=")+1));
        m_edJyw2.setText(listJyw.get(index));
        m_edJyw2.setTag(index);
        //网口1停止位获取
        string=stringList[12].substring(stringList[12].indexOf("=")+1);
        m_edTzw2.setText(string);
    }

    //提交数据，根据控件的值，生成AT控制字符串
    private void CommitData(){
        // Commands are joined with "\r\n" into one string, sent in a single call at the end.
        String string="";

        //NetMode
        if ((boolean)m_tvMode0.getTag()){
            // AP和RJ45自适应
            string+="hlkATat+Netmode=0"+"\r\n";
            //LocalIp
            string+="hlkATat+LANIp="+m_edLanIp.getText().toString()+"\r\n";
            //MaskIp
            string+="hlkATat+LANIpMask="+m_edLanZi.getText().toString()+"\r\n";
            //WanIP部分
            if ((boolean)m_tvJingIP.getTag()){
                // Static-IP box checked: DHCP client off plus the four WAN values; unchecked sends
                // only Dhcpc=1.
                string+="hlkATat+Dhcpc=0"+" \r\n";
                string+="hlkATat+WANIp="+m_edWanIp.getText().toString()+"\r\n";
                string+="hlkATat+WANIpMask="+m_edWanZi.getText().toString()+"\r\n";
                string+="hlkATat+SGw="+m_edWanWang.getText().toString()+"\r\n";
                string+="hlkATat+SDnsF="+m_edWanDNS.getText().toString()+"\r\n";
            }else {
                string+="hlkATat+Dhcpc=1"+" \r\n";
            }
            //dhcp部分
            if ((boolean)m_tvDHCP.getTag()){
                // DHCP on also sends a range built from the LAN IP and a lease time.
                string+="hlkATat+Dhcpd=1"+" \r\n";
                //LocalIp 起始 0.100
                String[] strings=m_edLanIp.getText().toString().split("\\.");
                // split uses "\\." because a bare "." regex matches any character; "10.0.1" gives
                // 3 parts, so a toast shows and nothing is sent.
                if (strings.length<4){
                    Toast.makeText(this,"LAN IP地址不完整",Toast.LENGTH_SHORT).show();
                    return;
                }
                String dhcpdIpStart=strings[0]+"."+strings[1]+"."+strings[2]+".100";
                String dhcpdIpStop=strings[0]+"."+strings[1]+"."+strings[2]+".250";
                string+="hlkATat+DhcpdIpStart="+dhcpdIpStart+" \r\n";
                //LocalIp 停止 0.250
                string+="hlkATat+DhcpdIpStop="+dhcpdIpStop+" \r\n";
                // Fixed lease value sent with every DHCP-on batch; no field edits it.
                string+="hlkATat+DhcpdTime=86400"+" \r\n";
            }else {
                string+="hlkATat+Dhcpd=0"+" \r\n";
            }
            //AP显示名称
            string+="hlkATat+APSsid="+m_edApMing.getText().toString()+"\r\n";
            //AP加密模式
            string+="hlkATat+APEncType="+m_edApJia.getTag()+"\r\n";
            //AP密码
            string+="hlkATat+APPasswd="+m_edApMi.getText().toString()+"\r\n";
        }else if ((boolean)m_tvMode1.getTag()){
            // RJ45静态IP
            string+="hlkATat+Netmode=1"+"\r\n";
            //LocalIp
            string+="hlkATat+LANIp="+m_edLanIp.getText().toString()+"\r\n";
            //MaskIp
            string+="hlkATat+LANIpMask="+m_edLanZi.getText().toString()+"\r\n";
            //DHCPD部分
            string+="hlkATat+Dhcpd=0"+" \r\n";
            //WanIP部分
            if ((boolean)m_tvJingIP.getTag()){
                // Mode 1 always sends Dhcpd=0 before this, whatever the DHCP box shows.
                string+="hlkATat+Dhcpc=0"+" \r\n";
                string+="hlkATat+WANIp="+m_edWanIp.getText().toString()+"\r\n";
                string+="hlkATat+WANIpMask="+m_edWanZi.getText().toString()+"\r\n";
                string+="hlkATat+SGw="+m_edWanWang.getText().toString()+"\r\n";
                string+="hlkATat+SDnsF="+m_edWanDNS.getText().toString()+"\r\n";
            }else {
                string+="hlkATat+Dhcpc=1"+" \r\n";
            }
        }else if ((boolean)m_tvMode2.getTag()){
            // STA
            string+="hlkATat+Netmode=2"+"\r\n";
            //LocalIp
            string+="hlkATat+LANIp="+m_edLanIp.getText().toString()+"\r\n";
            //MaskIp
            string+="hlkATat+LANIpMask="+m_edLanZi.getText().toString()+"\r\n";
            //DHCPD部分
            string+="hlkATat+Dhcpd=0"+" \r\n";
            //WanIP部分
            if ((boolean)m_tvJingIP.getTag()){
                // Modes 2 and 4 send RDhcpc where modes 0 and 1 send Dhcpc; the WAN values that
                // follow are the same.
                string+="hlkATat+RDhcpc=0"+" \r\n";
                string+="hlkATat+WANIp="+m_edWanIp.getText().toString()+"\r\n";
                string+="hlkATat+WANIpMask="+m_edWanZi.getText().toString()+"\r\n";
                string+="hlkATat+SGw="+m_edWanWang.getText().toString()+"\r\n";
                string+="hlkATat+SDnsF="+m_edWanDNS.getText().toString()+"\r\n";
            }else {
                string+="hlkATat+RDhcpc=1"+" \r\n";
            }
            //STA名称
            string+="hlkATat+STASsid="+m_edStaMing.getText().toString()+"\r\n";
            //STA加密模式
            string+="hlkATat+STAEncType="+m_edStaJia.getTag()+"\r\n";
            //STA密码
            string+="hlkATat+STAPasswd="+m_edStaMi.getText().toString()+"\r\n";
        }else if ((boolean)m_tvMode3.getTag()){
            // AP和RJ45关闭
            string+="hlkATat+Netmode=3"+"\r\n";
            //LocalIp
            string+="hlkATat+LANIp="+m_edLanIp.getText().toString()+"\r\n";
            //MaskIp
            string+="hlkATat+LANIpMask="+m_edLanZi.getText().toString()+"\r\n";
            //dhcp部分
            if ((boolean)m_tvDHCP.getTag()){
                // Mode 3 builds the same DHCP range as mode 0 but sends no WAN settings.
                string+="hlkATat+Dhcpd=1"+" \r\n";
                //LocalIp 起始 0.100
                String[] strings=m_edLanIp.getText().toString().split("\\.");
                // Same incomplete-address check as mode 0; returning here drops the whole batch.
                if (strings.length<4){
                    Toast.makeText(this,"LAN IP地址不完整",Toast.LENGTH_SHORT).show();
                    return;
                }
                String dhcpdIpStart=strings[0]+"."+strings[1]+"."+strings[2]+".100";
                String dhcpdIpStop=strings[0]+"."+strings[1]+"."+strings[2]+".250";
                string+="hlkATat+DhcpdIpStart="+dhcpdIpStart+" \r\n";
                //LocalIp 停止 0.250
                string+="hlkATat+DhcpdIpStop="+dhcpdIpStop+" \r\n";
                string+="hlkATat+DhcpdTime=86400"+" \r\n";
            }else {
                string+="hlkATat+Dhcpd=0"+" \r\n";
            }
            //AP显示名称
            string+="hlkATat+APSsid="+m_edApMing.getText().toString()+"\r\n";
            //AP加密模式
            string+="hlkATat+APEncType="+m_edApJia.getTag()+"\r\n";
            //AP密码
            string+="hlkATat+APPasswd="+m_edApMi.getText().toString()+"\r\n";
        }else if ((boolean)m_tvMode4.getTag()){
            // AP+RJ45静态IP+STA
            string+="hlkATat+Netmode=4"+"\r\n";
            //LocalIp
            string+="hlkATat+LANIp="+m_edLanIp.getText().toString()+"\r\n";
            //MaskIp
            string+="hlkATat+LANIpMask="+m_edLanZi.getText().toString()+"\r\n";
            //WanIP部分
            if ((boolean)m_tvJingIP.getTag()){
                // Mode 4 sends the WAN, DHCP, STA and AP settings together.
                string+="hlkATat+RDhcpc=0"+" \r\n";
                string+="hlkATat+WANIp="+m_edWanIp.getText().toString()+"\r\n";
                string+="hlkATat+WANIpMask="+m_edWanZi.getText().toString()+"\r\n";
                string+="hlkATat+SGw="+m_edWanWang.getText().toString()+"\r\n";
                string+="hlkATat+SDnsF="+m_edWanDNS.getText().toString()+"\r\n";
            }else {
                string+="hlkATat+RDhcpc=1"+" \r\n";
            }
            //dhcp部分
            if ((boolean)m_tvDHCP.getTag()){
                string+="hlkATat+Dhcpd=1"+" \r\n";
                //LocalIp 起始 0.100
                String[] strings=m_edLanIp.getText().toString().split("\\.");
                // Same check again; a short LAN IP aborts the commit for mode 4 as well.
                if (strings.length<4){
                    Toast.makeText(this,"LAN IP地址不完整",Toast.LENGTH_SHORT).show();
                    return;
                }
                String dhcpdIpStart=strings[0]+"."+strings[1]+"."+strings[2]+".100";
                String dhcpdIpStop=strings[0]+"."+strings[1]+"."+strings[2]+".250";
                string+="hlkATat+DhcpdIpStart="+dhcpdIpStart+" \r\n";
                //LocalIp 停止 0.250
                string+="hlkATat+DhcpdIpStop="+dhcpdIpStop+" \r\n";
                string+="hlkATat+DhcpdTime=86400"+" \r\n";
            }else {
                string+="hlkATat+Dhcpd=0"+" \r\n";
            }
            //STA名称
            string+="hlkATat+STASsid="+m_edStaMing.getText().toString()+"\r\n";
            //STA加密模式
            string+="hlkATat+STAEncType="+m_edStaJia.getTag()+"\r\n";
            //STA密码
            string+="hlkATat+STAPasswd="+m_edStaMi.getText().toString()+"\r\n";
            //AP显示名称
            string+="hlkATat+APSsid="+m_edApMing.getText().toString()+"\r\n";
            //AP加密模式
            string+="hlkATat+APEncType="+m_edApJia.getTag()+"\r\n";
            //AP密码
            string+="hlkATat+APPasswd="+m_edApMi.getText().toString()+"\r\n";
        }

        //网口0部分
        //波特率
        string+="hlkATat+SBaud0="+m_edBtl1.getText().toString()+"\r\n";
        //数据位
        string+="hlkATat+SWidth0="+m_edSjw1.getText().toString()+"\r\n";
        //校验位
        string+="hlkATat+SPari0="+m_edJyw1.getTag()+"\r\n";
        //停止位
        string+="hlkATat+SStop0="+m_edTzw1.getText().toString()+"\r\n";
        //网络协议
        string+="hlkATat+NProType0="+m_edLei1.getTag()+" \r\n";
        // The tag holds an Integer, so it is turned into text and back to int; 0 sends only
        // NProType0, 1 or 3 adds local port and NTcpTo0, 2 or 4 adds remote IP, remote port, local
        // port and NTcpTo0.
        if (Integer.parseInt(m_edLei1.getTag()+"")!=0){
            // Types 1 and 3 send identical lines; only NProType0 above tells them apart.
            if (Integer.parseInt(m_edLei1.getTag()+"")==1){
                //本地端口
                string+="hlkATat+NLPort0="+m_edBenDuan1.getText().toString()+" \r\n";
                string+="hlkATat+NTcpTo0=0"+" \r\n";
            }else if (Integer.parseInt(m_edLei1.getTag()+"")==3){
                //本地端口
                string+="hlkATat+NLPort0="+m_edBenDuan1.getText().toString()+" \r\n";
                string+="hlkATat+NTcpTo0=0"+" \r\n";
            }else if ((Integer.parseInt(m_edLei1.getTag()+"")==2)||(Integer.parseInt(m_edLei1.getTag()+"")==4)) {
                //远端IP
                string += "hlkATat+NDomain0=" + m_edYuanIP1.getText().toString() + " \r\n";
                //远端端口
                string += "hlkATat+NRPort0=" + m_edYuanDuan1.getText().toString() + " \r\n";
                //本地端口
                string+="hlkATat+NLPort0="+m_edBenDuan1.getText().toString()+" \r\n";
                string+="hlkATat+NTcpTo0=0"+" \r\n";
            }
        }


        //网口1部分
        //波特率
        string+="hlkATat+SBaud1="+m_edBtl2.getText().toString()+"\r\n";
        //数据位
        string+="hlkATat+SWidth1="+m_edSjw2.getText().toString()+"\r\n";
        //校验位
        string+="hlkATat+SPari1="+m_edJyw2.getTag()+"\r\n";
        //停止位
        string+="hlkATat+SStop1="+m_edTzw2.getText().toString()+"\r\n";
        //网络协议
        string+="hlkATat+NProType1="+m_edLei2.getTag()+" \r\n";
        // Same protocol branching for port 1, read from m_edLei2's tag and port 2's fields.
        if (Integer.parseInt(m_edLei2.getTag()+"")!=0){
            // Types 1 and 3 again send only the local port and NTcpTo1.
            if (Integer.parseInt(m_edLei2.getTag()+"")==1){
                //本地端口
                string+="hlkATat+NLPort1="+m_edBenDuan2.getText().toString()+" \r\n";
                string+="hlkATat+NTcpTo1=0"+" \r\n";
            }else if (Integer.parseInt(m_edLei2.getTag()+"")==3){
                //本地端口
                string+="hlkATat+NLPort1="+m_edBenDuan2.getText().toString()+" \r\n";
                string+="hlkATat+NTcpTo1=0"+" \r\n";
            }else if ((Integer.parseInt(m_edLei2.getTag()+"")==2)||(Integer.parseInt(m_edLei2.getTag()+"")==4)) {
                //远端IP
                string += "hlkATat+NDomain1=" + m_edYuanIP2.getText().toString() + " \r\n";
                //远端端口
                string += "hlkATat+NRPort1=" + m_edYuanDuan2.getText().toString() + " \r\n";
                //本地端口
                string+="hlkATat+NLPort1="+m_edBenDuan2.getText().toString()+" \r\n";
                string+="hlkATat+NTcpTo1=0"+" \r\n";
            }
        }

        //结束指令
        string+="hlkATat+Save=1"+" \r\n";
        // Save and Apply come last so they follow every setting in the batch.
        string+="hlkATat+Apply=1"+" \r\n";

        //日志中隐去密码
        Log.e(TAG+"，CommitData","发送命令："+string.replaceAll("(Passwd=)[^\\r\\n]*","$1***"));
        // Sent without a stage number; the log line above masks each Passwd= value, e.g.
        // "APPasswd=abc" is logged as "APPasswd=***".
        controlDevice.commandByAT(this,handler,nowDeviceInfo.getIp(),string);
    }
}
