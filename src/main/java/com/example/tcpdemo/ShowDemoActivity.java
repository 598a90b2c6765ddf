/*
 * Drives the control screen for one device, chosen by the DEVICE_MAC extra, over a socket held by
 * SocketThreadManager. Buttons and the seek bar build 24-hex-digit command strings and send them
 * through SendData, and onCreate sends one request as soon as the screen opens. Replies arrive as
 * RETURN_MESSAGE broadcasts; text for this device is buffered, cut into frames that start with cc
 * and end with dd, and handed to dataAnalysis, which updates the views and may send a follow-up.
 * An obstacle report starts a 500 ms blink loop run by startRun and handler, which the next clear
 * report or onDestroy stops.
 */
package com.example.tcpdemo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.smartlink_android.helper.NetworkUtils;
import com.example.tcpdemo.socket.SocketThreadManager;
import com.example.tcpdemo.socket.XlinkUtils;
import com.example.udp_tcp_demo.R;

public class ShowDemoActivity extends Activity implements View.OnClickListener{

	private TextView m_tvName,m_tvWen,m_tvShi,m_tvGuang,m_tvJieMa,m_tvZhangAi,m_tvTanCe;
	private LinearLayout m_llZhangAi;
	private SeekBar m_sbPwm;
    private RelativeLayout m_rlParent;
    private String newDeviceMac;
    /**
     * startRun toggles this on each tick, and the handler reads it to choose between the red and
     * plain backgrounds.
     */
    private boolean IsRed = false;   
    /**
     * Flips IsRed, asks the handler to repaint, then reposts itself 500 ms later, so once posted
     * it runs until removeCallbacks is called.
     */
    Runnable startRun =new Runnable() {   
        @Override 
		public void run() {
        	if(IsRed)
        		IsRed = false;
        	else
        		IsRed = true;
			handler.sendEmptyMessage(111); 
            handler.postDelayed(this, 500); 
        }   
    };   
	Handler handler =new Handler(new Handler.Callback() {  
        @Override  
        public boolean handleMessage(Message msg) {  
        	// The message code is not checked; every message repaints from the current IsRed
        	// value.
        	if(IsRed)
        	{
        		m_llZhangAi.setBackgroundResource(R.drawable.view_border_red);
        		m_rlParent.setBackgroundResource(R.drawable.led_red);
        	}
        	else
        	{
        		m_llZhangAi.setBackgroundResource(R.drawable.view_border);
        		m_rlParent.setBackgroundResource(R.drawable.led_off);
        	}
            return false;  
        }  
    });   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showdemo);    
        newDeviceMac = getIntent().getStringExtra("DEVICE_MAC");
        initUI();
        // The receiver is registered here and unregistered in onDestroy, so broadcasts reach only
        // a live screen.
        reciverBand();
        SendData("aa02000000000000000002bb");
	}

	private void initUI()
	{
		findViewById(R.id.tvDelete).setOnClickListener(this);
		findViewById(R.id.img_top_right_edit).setOnClickListener(this);
		findViewById(R.id.btnOn).setOnClickListener(this);
		findViewById(R.id.btnOff).setOnClickListener(this);
		findViewById(R.id.btnZheng).setOnClickListener(this);
		findViewById(R.id.btnFan).setOnClickListener(this);
		findViewById(R.id.btnStop).setOnClickListener(this);
		findViewById(R.id.btnYanSe).setOnClickListener(this);
		findViewById(R.id.btnTouChuan).setOnClickListener(this);
		m_tvName = (TextView)findViewById(R.id.tvName);
		m_tvWen = (TextView)findViewById(R.id.tvWen);
		m_tvShi = (TextView)findViewById(R.id.tvShi);
		m_tvGuang = (TextView)findViewById(R.id.tvGuang);
		m_tvJieMa = (TextView)findViewById(R.id.tvJieMa);
		m_tvZhangAi = (TextView)findViewById(R.id.tvZhangAi);
		m_llZhangAi = (LinearLayout)findViewById(R.id.llZhangAi);
		m_sbPwm = (SeekBar)findViewById(R.id.seekBar);
		m_rlParent = (RelativeLayout)findViewById(R.id.rlParent);
		m_tvName.setText(newDeviceMac);
		m_sbPwm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {				
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Built from the remembered NowDianState and the speed byte; e.g. progress 10
				// gives 60, hex 3c, so with NowDianState 00 the frame is aa01003c00000000000000bb.
				String strSend = "aa01";
				strSend += NowDianState;
				// The seek bar value is raised by 50 before sending, mirroring the minus 50
				// applied when a reported value is shown.
				String str = Integer.toHexString(seekBar.getProgress() + 50);
				if(str.length() < 2)
					str = "0"+str;
				strSend += str;
				strSend += "00000000000000bb";
				SendData(strSend);
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});	
	}	
	//注册广播监听，监听socket的消息
	private void reciverBand() {
		IntentFilter intentFilter = new IntentFilter();
		//注册链接设备失败的广播
		intentFilter.addAction("CONNECT_DEVICE_ERROR");
		//注册接收到消息的广播
		intentFilter.addAction("RETURN_MESSAGE");
		registerReceiver(mBroadcastReceiver,intentFilter);
    }

	@Override
	public void onClick(View v) {
		String strSend = "";
		String str = "";
		switch (v.getId()) {
		case R.id.btnOn:
			SendData("aa00000000000000000000bb");
			break;
		case R.id.btnOff:
			SendData("aa00010000000000000001bb");
			break;
		case R.id.btnTouChuan:
			
			break;
		case R.id.btnYanSe:
			
			break;
		case R.id.tvDelete:
			finish();
			break;
		case R.id.img_top_right_edit:		
			SendData("aa02000000000000000002bb");
			break;
		case R.id.btnZheng:
			// Same layout as the seek bar frame, but with a fixed 00 in place of NowDianState;
			// btnFan below uses 01.
			strSend = "aa0100";
			str = Integer.toHexString(m_sbPwm.getProgress() + 50);
			if(str.length() < 2)
				str = "0"+str;
			strSend += str;
			strSend += "00000000000000bb";
			SendData(strSend);
			break;
		case R.id.btnFan:
			strSend = "aa0101";
			str = Integer.toHexString(m_sbPwm.getProgress() + 50);
			if(str.length() < 2)
				str = "0"+str;
			strSend += str;
			strSend += "00000000000000bb";
			SendData(strSend);
			break;
		case R.id.btnStop:
			// Stop sends a zero speed byte whatever the seek bar shows.
			strSend = "aa0102";
			strSend += "00";
			strSend += "00000000000000bb";
			SendData(strSend);
			break;
		default:
			break;
		}
	}
	private void StartAlarm(boolean brunok)
	{
		if(brunok)
		{
			// Removing first keeps a single blink loop when obstacle reports repeat.
			handler.removeCallbacks(startRun); 
			m_tvZhangAi.setText("有障碍物！");
			handler.post(startRun); 	
		}
		else
		{
			handler.removeCallbacks(startRun); 
			m_tvZhangAi.setText("无障碍物");
    		// The backgrounds are reset here because the loop may have stopped while showing red.
    		m_rlParent.setBackgroundResource(R.drawable.led_off);
    		m_llZhangAi.setBackgroundResource(R.drawable.view_border);
		}
	}
	/**
     * 发送消息
     */
	private void SendData(String strSend) {
		Log.e("ShowDemoActivity", "发送数据：" + strSend);
		// The device's socket is looked up by MAC on every send, and XlinkUtils.hexStringToBytes
		// turns the hex string into bytes.
		SocketThreadManager.sharedInstance(this).socketMap.get(newDeviceMac).sendHexText(XlinkUtils.hexStringToBytes(strSend));
	}
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
        	final String action = intent.getAction();
            if(action.equals("RETURN_MESSAGE")) {
            	String strMsg = intent.getStringExtra("DEVICE_DATA");
            	String deviceId = intent.getStringExtra("DEVICE_MAC");
            	// Only this screen's device is read; other devices' frames are not merged in.
            	if (!newDeviceMac.equals(deviceId)) {
            		return;
            	}
				Log.e("ShowDemoActivity", "收到数据：" + strMsg);
            	// Removing spaces makes each byte exactly two characters, so the fixed offsets
            	// below line up.
            	strMsg = strMsg.replace(" ", "");
            	// Appending lets a frame split across broadcasts be completed by later ones; fewer
            	// than 24 leftover characters wait for the next broadcast.
            	oldDataLan += strMsg; 
	            // A frame is 24 hex characters with cc first and dd at characters 22-23; on a
	            // mismatch one byte is dropped and the scan resumes. E.g. ab followed by
	            // cc03020000000000000000dd loses ab on the first pass, then the 24 remaining
	            // characters go to dataAnalysis and the buffer empties.
	            while(oldDataLan.length() >= 24)
	            {
	            	if(oldDataLan.substring(0, 2).equalsIgnoreCase("cc"))
	            	{
		            	if(oldDataLan.substring(22, 24).equalsIgnoreCase("dd"))
		            	{
		            		dataAnalysis(oldDataLan.substring(0, 24));
		            		oldDataLan = oldDataLan.substring(24);
		            	}
		            	else
		            	{
		            		oldDataLan = oldDataLan.substring(2);
		            	}
	            	}
	            	else
	            	{
	            		oldDataLan = oldDataLan.substring(2);
	            	}
	            }
            }
    	}
    };
    /**
     * Holds the last state byte from a type 01 frame; the seek bar command includes it so a speed
     * change keeps that state.
     */
    private String NowDianState = "00";
    private void dataAnalysis(String strData)
    {
    	Log.e("ShowDemoActivity", "有效数据：" + strData);
    	// Characters 2-3 select the frame type, and later fields are read at fixed character
    	// offsets, two per byte.
    	String strType = strData.substring(2, 4);
    	if(strType.equals("00"))
    	{
    		String where = strData.substring(4, 6);
    		if(where.equalsIgnoreCase("00"))
    		{

    		}
    	}
    	else if(strType.equals("01"))
    	{
    		String where = strData.substring(4, 6);
    		int pwm = Integer.parseInt(strData.substring(6, 8), 16);
    		// A state of 02 leaves the seek bar and NowDianState unchanged; otherwise the reported
    		// value minus 50 becomes the progress, e.g. 5a is 90, giving progress 40.
    		if(!where.equals("02"))
    		{
    			m_sbPwm.setProgress(pwm-50);
    			NowDianState = where;
    		}
    	}
    	else if(strType.equals("02"))
    	{
    		// Each reading is a whole byte and a fraction byte shown as whole.fraction; e.g. 3c 05
    		// 19 03 shows humidity 60.5 and temperature 25.3.
    		int ShiZheng = Integer.parseInt(strData.substring(4, 6), 16);
    		int ShiXiao = Integer.parseInt(strData.substring(6, 8), 16);
    		int WenZheng = Integer.parseInt(strData.substring(8, 10), 16);
    		int WenXiao = Integer.parseInt(strData.substring(10, 12), 16);	
    		m_tvWen.setText("温度："+WenZheng+"."+WenXiao+"℃");
    		m_tvShi.setText("湿度："+ShiZheng+"."+ShiXiao+"%RH");
    		// Every type 02 frame triggers this further command at once.
    		SendData("aa06000000000000000006bb");
    	}
    	else if(strType.equals("03"))
    	{		
    		boolean On = false;
    		String strOn = strData.substring(4, 6);
    		// Only 02 starts the blink loop; any other value stops it and shows the no-obstacle
    		// text.
    		if(strOn.equalsIgnoreCase("02"))
    			On = true;
    		StartAlarm(On);		
    	}
    	else if(strType.equals("04"))
    	{
    		// Characters 6-15 hold five bytes; 00 bytes are skipped, and the rest go one at a time
    		// to NetworkUtils.convertHexToString and are joined.
    		String strCode = strData.substring(6, 16);
    		String strNumber = "";
    		for(int i=0;i<5;i++)
    		{
    			String strTemp = strCode.substring(i*2, (i+1)*2);
    			if(!strTemp.equals("00"))
    			{
    				strNumber += NetworkUtils.convertHexToString(strTemp);
    			}
    		}
    		m_tvJieMa.setText("红外解码："+strNumber);
    	}
    	else if(strType.equals("05"))
    	{
    		
    	}
    	else if(strType.equals("06"))
    	{
    		// The value is a single byte, so the shown number runs from 0 to 255.
    		int guang = Integer.parseInt(strData.substring(4, 6), 16);
    		m_tvGuang.setText("光强度："+guang+"cd"); 		
    	}
    }
	private String oldDataWan = "";
	private String oldDataLan = "";
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the blink loop so it does not keep reposting after the screen is gone, then drops
		// the receiver registered in onCreate.
		handler.removeCallbacks(startRun);
		unregisterReceiver(mBroadcastReceiver);
	}
}
