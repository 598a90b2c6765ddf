/*
 * Runs a control screen for one TCP-connected device. It shows a list of hex command frames: those
 * CommandInfoDao loads, followed by eight built-in ones. Tapping an entry sends its frame over the
 * socket that SocketThreadManager keeps under the device's MAC, and each send or receive is added
 * to a scrolling log as a timestamped line. Other parts of the app reach this screen through
 * broadcasts handled by mBroadcastReceiver, which is registered in onCreate and unregistered in
 * onDestroy. Every log update rebuilds the whole text of m_tvInfo by concatenation.
 */
package com.example.tcpdemo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.mytt.dao.CommandInfoDao;
import com.example.tcpdemo.adapter.CmdListAdapter;
import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.tcpdemo.socket.SocketThreadManager;
import com.example.tcpdemo.socket.XlinkUtils;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;

/**
 * Implements OnClickListener so one onClick serves the clear label, the auto-reply toggle and the
 * study-mode button; clicks on the state label also reach it and fall into the default branch.
 */
public class ControlDeviceActivity extends BaseActivity implements OnClickListener {
    private LinearLayout m_llParent;
    private TextView m_tvName;
    private TextView m_tvState;
    private Button m_btnAutoReturn, m_btnStudyModel;
    private TextView m_tvInfo;
    /**
     * Shared with the adapter, so a list position indexes straight into it; the UPDATE_CMD
     * broadcast replaces it with a fresh list.
     */
    private ArrayList<CommandInfoCache> cmdBeans = new ArrayList<>();
    private CmdListAdapter adapter;
    private ListView cmd_Listview;
    private ScrollView mScrollView;
    /**
     * Key into SocketThreadManager's socketMap for every send, shown as the title and passed on to
     * CreateCommandActivity and ShowDemoActivity.
     */
    private String newDeviceMac;
    private DeviceInfoCache nowDevice = null;

    protected static final int UPDATEUI = 98;
    /**
     * Built with no Looper argument, so it is bound to the main thread's looper; an UPDATEUI
     * message carries the complete log text in obj and replaces m_tvInfo's text rather than
     * appending to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATEUI) {
                String str = (String) msg.obj;
                m_tvInfo.setText(str);
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_log);
        // Registering before the views are found is harmless: this receiver is dispatched on the
        // main thread, so it can't run until onCreate has returned.
        reciverBand();
        // The caller must pass a "DEVICE" extra, since getName() is called on it below without a
        // null check.
        nowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("DEVICE");
        newDeviceMac = getIntent().getStringExtra("DEVICE_MAC");
        m_llParent = (LinearLayout) findViewById(R.id.llParent);
        m_tvName = (TextView) findViewById(R.id.tvName);
        m_tvState = (TextView) findViewById(R.id.tvState);
        m_tvInfo = (TextView) findViewById(R.id.tvInfo);
        m_btnAutoReturn = (Button) findViewById(R.id.btnAutoReturn);
        m_btnStudyModel = (Button) findViewById(R.id.btn_study_model);

        // indexOf returns -1 when "M50" is absent, so a name such as "AB-M50" shows the study-mode
        // button and "AB-M40" hides it.
        if(nowDevice.getName().indexOf("M50")<0){
            m_btnStudyModel.setVisibility(View.GONE);
        }else{
            m_btnStudyModel.setVisibility(View.VISIBLE);
        }
        // The tag holds the auto-reply state as a Boolean starting at false; onClick flips it and
        // the receiver reads it, so it must be set before either can run.
        m_btnAutoReturn.setTag(false);
        m_btnAutoReturn.setOnClickListener(this);
        m_btnStudyModel.setOnClickListener(this);
        mScrollView = ((ScrollView) findViewById(R.id.main_scroll));
        findViewById(R.id.tvDelete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tvClear).setOnClickListener(this);


        // Lets the log TextView scroll its own text.
        m_tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        m_tvState.setOnClickListener(this);
        m_tvName.setText(newDeviceMac);

        CommandInfoDao cmdDao=new CommandInfoDao(this);
        // Stored commands come first, so the built-in entries added next sit at the bottom of the
        // list.
        cmdBeans=cmdDao.featchDeviceByMac();
        cmdDao.closeDb();


        // Built-in entries carry id -1 and the current MAC; they exist only in memory and are
        // added again each time the list is rebuilt.
        cmdBeans.add(new CommandInfoCache(-1,"模拟指令1开",newDeviceMac,"aa01000100ff0000ff0000ff0000ff000064f5bb"));
        cmdBeans.add(new CommandInfoCache(-1,"模拟指令1关",newDeviceMac,"aa01000101ff0000ff0000ff0000ff000064f4bb"));
        cmdBeans.add(new CommandInfoCache(-1,"模拟指令2开",newDeviceMac,"aa01010100ff0000ff0000ff0000ff000064f4bb"));
        cmdBeans.add(new CommandInfoCache(-1,"模拟指令2关",newDeviceMac,"aa01010101ff0000ff0000ff0000ff000064f3bb"));
        cmdBeans.add(new CommandInfoCache(-1,"模拟指令3开",newDeviceMac,"aa01020100ff0000ff0000ff0000ff000064f3bb"));
        cmdBeans.add(new CommandInfoCache(-1,"模拟指令3关",newDeviceMac,"aa01020101ff0000ff0000ff0000ff000064f2bb"));

        cmdBeans.add(new CommandInfoCache(-1,"模拟指令全开",newDeviceMac,"aa01000100010100020100000000000000646bbb"));
        cmdBeans.add(new CommandInfoCache(-1,"模拟指令全关",newDeviceMac,"aa01000101010101020101000000000000646ebb"));

        adapter=new CmdListAdapter(this,cmdBeans);
        cmd_Listview=(ListView)findViewById(R.id.cmd_list);
        cmd_Listview.setAdapter(adapter);
        cmd_Listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes cmdBeans directly; this holds because the adapter was built
                // on this same list.
                String msg=cmdBeans.get(position).getData();
                Log.e("DeviceInfoCache", "发送数据：" + msg);
                String nowTime=BaseVolume.getTime();
                String str = m_tvInfo.getText().toString()+ nowTime+ "发送数据：" + msg +"\r\n";
                Message msgs = new Message();
                msgs.what = UPDATEUI;
                msgs.obj = str;
                // The text is posted to the main-thread handler instead of set here, so the update
                // and the scroll to the bottom run in one step. It is posted before the frame goes
                // out, so the module's answer can't reach the log ahead of it and be overwritten.
                handler.sendMessage(msgs);
                // Converts the hex text to bytes and sends it on the client registered under
                // newDeviceMac.
                SocketThreadManager.sharedInstance(ControlDeviceActivity.this).socketMap.get(newDeviceMac).sendHexText(XlinkUtils.hexStringToBytes(msg));
            }
        });

        // A long press asks for confirmation, then deletes the entry from the database and from
        // the list.
        cmd_Listview.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                AlertDialog.Builder builder=new AlertDialog.Builder(ControlDeviceActivity.this);
                builder.setMessage("确定要删除该指令吗？");
                builder.setTitle("系统提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CommandInfoDao cmdDao=new CommandInfoDao(ControlDeviceActivity.this);
                        // The database delete has to happen before the remove on the next lines,
                        // because it needs the object still held at that position.
                        cmdDao.deleteData(cmdBeans.get(position));
                        cmdDao.closeDb();
                        cmdBeans.remove(position);
                        // Passes the same, now shortened list back so the adapter redraws without
                        // the entry.
                        adapter.setCmds(cmdBeans);
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();
                // Returning true consumes the long press, so the item-click send does not also
                // fire.
                return true;
            }
        });

        //新增指令
        findViewById(R.id.btn_cmd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ControlDeviceActivity.this,CreateCommandActivity.class).putExtra("DEVICE_MAC",newDeviceMac));
            }
        });
    }

    private void reciverBand() {
        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("CONNECT_DEVICE_ERROR");
        filter.addAction("RETURN_MESSAGE");
        filter.addAction("UPDATE_CMD");
        filter.addAction("SEND_DATA");
        // From API 33 on, RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts;
        // older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClear:
                m_tvInfo.setText("");
                break;
            case R.id.btnAutoReturn:
                // Unboxing the tag is safe only because onCreate set it to false before attaching
                // this listener.
                if((boolean)m_btnAutoReturn.getTag()){
                    m_btnAutoReturn.setTag(false);
                    m_btnAutoReturn.setText("自动回复：已关闭");
                }else{
                    m_btnAutoReturn.setTag(true);
                    m_btnAutoReturn.setText("自动回复：已开启");
                }
                break;
            case R.id.btn_study_model:
                startActivity(new Intent(ControlDeviceActivity.this,ShowDemoActivity.class).putExtra("DEVICE_MAC",newDeviceMac));
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("CONNECT_DEVICE_ERROR")) {
                m_tvState.setText("离线");
            } else if (action.equals("RETURN_MESSAGE")) {
                String msg = intent.getStringExtra("DEVICE_DATA");
                String deviceMac = intent.getStringExtra("DEVICE_MAC");
                String nowTime=BaseVolume.getTime();
                String str = m_tvInfo.getText().toString()+ nowTime+ "接收数据：" + msg +"\r\nMAC:"+deviceMac+"\r\n";
                m_tvInfo.setText(str);
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                //自动回复
                if((Boolean)m_btnAutoReturn.getTag()){
                    Log.e("DeviceInfoCache", "发送数据：" + msg);
                    nowTime=BaseVolume.getTime();
                    str = m_tvInfo.getText().toString()+ nowTime+ "发送数据：" + msg +"\r\n";
                    Message msgs = new Message();
                    msgs.what = UPDATEUI;
                    msgs.obj = str;
                    handler.sendMessage(msgs);
                    SocketThreadManager.sharedInstance(ControlDeviceActivity.this).socketMap.get(newDeviceMac).sendHexText(XlinkUtils.hexStringToBytes(msg));
                }
            }else if(action.equals("UPDATE_CMD")){
                // Repeats onCreate's list building: reload from the database and append the eight
                // built-in frames. A new adapter is created because cmdBeans now refers to a
                // different list object.
                CommandInfoDao cmdDao=new CommandInfoDao(ControlDeviceActivity.this);
                cmdBeans=cmdDao.featchDeviceByMac();
                cmdDao.closeDb();


                cmdBeans.add(new CommandInfoCache(-1,"灯1开",newDeviceMac,"aa01000100ff0000ff0000ff0000ff000064f5bb"));
                cmdBeans.add(new CommandInfoCache(-1,"灯1关",newDeviceMac,"aa01000101ff0000ff0000ff0000ff000064f4bb"));
                cmdBeans.add(new CommandInfoCache(-1,"灯2开",newDeviceMac,"aa01010100ff0000ff0000ff0000ff000064f4bb"));
                cmdBeans.add(new CommandInfoCache(-1,"灯2关",newDeviceMac,"aa01010101ff0000ff0000ff0000ff000064f3bb"));
                cmdBeans.add(new CommandInfoCache(-1,"灯3开",newDeviceMac,"aa01020100ff0000ff0000ff0000ff000064f3bb"));
                cmdBeans.add(new CommandInfoCache(-1,"灯3关",newDeviceMac,"aa01020101ff0000ff0000ff0000ff000064f2bb"));

                cmdBeans.add(new CommandInfoCache(-1,"全开",newDeviceMac,"aa01000100010100020100000000000000646bbb"));
                cmdBeans.add(new CommandInfoCache(-1,"全关",newDeviceMac,"aa01000101010101020101000000000000646ebb"));

                adapter=new CmdListAdapter(ControlDeviceActivity.this,cmdBeans);
                cmd_Listview=(ListView)findViewById(R.id.cmd_list);
                cmd_Listview.setAdapter(adapter);
            }else if(action.equals("SEND_DATA")){
                // Unlike the item-click path, this one sends the frame first and logs it
                // afterwards.
                String msg = intent.getStringExtra("SEND_DATA_MSG");
                Log.e("DeviceInfoCache", "发送数据：" + msg);
                SocketThreadManager.sharedInstance(ControlDeviceActivity.this).socketMap.get(newDeviceMac).sendHexText(XlinkUtils.hexStringToBytes(msg));
                String nowTime=BaseVolume.getTime();
                String str = m_tvInfo.getText().toString()+ nowTime+ "发送数据：" + msg +"\r\n";
                Message msgs = new Message();
                msgs.what = UPDATEUI;
                msgs.obj = str;
                handler.sendMessage(msgs);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the device's TCP client from SocketThreadManager, then unregisters the receiver
        // that reciverBand registered in onCreate.
        SocketThreadManager.sharedInstance(this).deleteTCPClient(newDeviceMac);
        unregisterReceiver(mBroadcastReceiver);
    }

}
