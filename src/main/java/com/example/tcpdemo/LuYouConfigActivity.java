/*
 * Screen that sends a router SSID and password to a module. Tapping refresh shows the loading
 * dialog and posts findRunnable, which repeats a FindWifiListByModel scan every 2 s. Replies come
 * back through handler, which logs them; the first non-empty SSID list that arrives while the
 * dialog is showing stops the repeats and fills list_arr for the selection pop-up. After
 * confirmation, submit records the current Wi-Fi in m_sOldID and starts AKey08kConfiguration.
 * mBroadcastReceiver, registered in onCreate and unregistered in onDestroy, shows the current SSID
 * and ends the configuration once the phone leaves that Wi-Fi.
 */
package com.example.tcpdemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import mediatek.android.IoTManager.LoadingDialog;

public class LuYouConfigActivity extends BaseActivity implements IAkeyConfigView {
	EditText m_etSSID, m_etPassWord;
	RadioGroup rb_group;
	/**
	 * Keeps its last value between getAuthMode calls; it starts at 9, the same code as
	 * AuthModeWPA1PSKWPA2PSK.
	 */
	private byte mAuthMode = 9;

	private TextView tv_wifi, tv_updatewifi;

	private String sAuthMode = "";
	private String custom = "";
	/**
	 * SSID, without quotes, that the phone was on when configuration started; mBroadcastReceiver
	 * compares it with the text of tv_wifi.
	 */
	private String m_sOldID = "";
	private byte AuthModeOpen = 0; // Ndis802_11AuthModeOpen
	private byte AuthModeWPA = 3; // Ndis802_11AuthModeWPA
	private byte AuthModeWPAPSK = 4; // Ndis802_11AuthModeWPAPSK
	private byte AuthModeWPA2 = 6; // Ndis802_11AuthModeWPA2
	private byte AuthModeWPA2PSK = 7; // Ndis802_11AuthModeWPA2PSK
	private byte AuthModeWPA1WPA2 = 8; // Ndis802_11AuthModeWPA1WPA2
	private byte AuthModeWPA1PSKWPA2PSK = 9; // Ndis802_11AuthModeWPA1PSKWPA2PSK

	private LinearLayout m_llParent, m_llSetPwd;
	private Button m_btnAdapter;
	private WifiManager mWifiManager;
	private Spinner wps = null;
	private ImageView m_imgSelect;
	private TextView m_tvLog;
	private ListView m_lvWifi;
	private PopupWindow m_pwWifiSelect, m_pwWifiExcep;
	private View popupWindowWifi;
	private View viewWifiExcep;
	/**
	 * Stopped, when set, on a 555 message, when the phone leaves the configuration Wi-Fi, and in
	 * onDestroy.
	 */
	private AKeyConfiguration aKeym30;
	private LoadingDialog loadingDialog;

	/**
	 * One instance is shared by every scan run; each startFindCommand call opens its own socket,
	 * so overlapping runs share no socket.
	 */
	private FindWifiListByModel findWifiListByModel = new FindWifiListByModel();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Codes: 666 shows a toast; 555 stops aKeym30 and shows a failure toast; 111 and 222
		// append sent and received text to the log; 1 carries an SSID list; -1 carries an error
		// string. 666 is tested in its own if, so it skips the else-if chain.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 666) {
				Toast.makeText(LuYouConfigActivity.this, "AT指令已全部发送完成！", Toast.LENGTH_SHORT).show();
			}

			if (msg.what == 555) {
				if (null != aKeym30)
					aKeym30.stopSend();
				Toast.makeText(LuYouConfigActivity.this, "配置失败，请重试！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 111) {
				String cmd = (String) msg.obj;
				String oldCmd = m_tvLog.getText().toString();
				m_tvLog.setText(oldCmd + "\n发送：" + cmd);
			} else if (msg.what == 222) {
				String cmd = (String) msg.obj;
				String oldCmd = m_tvLog.getText().toString();
				m_tvLog.setText(oldCmd + "\n接收：：：：：" + cmd);
			} else if (msg.what == 1) {
				// 当前状态是否显示
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					handler.removeCallbacks(findRunnable);
					@SuppressWarnings("unchecked")
					List<String> list = (List<String>) msg.obj;
					Toast.makeText(LuYouConfigActivity.this, "搜索到：" + list.size() + "个热点！",
							Toast.LENGTH_SHORT).show();
					updateWifiList(list);
				}
			} else if (msg.what == -1) {
				// Ends the refresh the same way as a found list, but leaves list_arr unchanged.
				loadingDialog.dismiss();
				handler.removeCallbacks(findRunnable);
				String error = (String) msg.obj;
				Toast.makeText(LuYouConfigActivity.this, "刷新错误：" + error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Starts a new scan every 2 s until removed; each run adds a thread with its own socket that
	 * lives about 5 s past its last reply.
	 */
	Runnable findRunnable = new Runnable() {
		@Override
		public void run() {
			findWifiListByModel.startFindCommand(mContext, handler);
			handler.postDelayed(this, 2000);
		}
	};
	/**
	 * Rows for the selection pop-up, each a map with the key ssid; updateWifiList fills this list
	 * in place.
	 */
	List<HashMap<String, Object>> list_arr = new ArrayList<HashMap<String, Object>>();
	private OnClickListener netSelect = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The pop-up view and window are created once and reused; the adapter and item
			// listener are rebuilt on every tap, so the list always reads the current list_arr.
			if (null == popupWindowWifi) {
				LayoutInflater layoutInflater = LayoutInflater.from(LuYouConfigActivity.this);
				popupWindowWifi = layoutInflater.inflate(R.layout.popup_window_wifi, null);
				m_lvWifi = (ListView) popupWindowWifi.findViewById(R.id.lvModer);
			}
			if (null == m_pwWifiSelect) {
				// 构建一个popupwindow的布局
				// 声明一个弹出框并赋值
				m_pwWifiSelect = new PopupWindow(popupWindowWifi, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}

			((TextView) popupWindowWifi.findViewById(R.id.titles)).setText("选择路由");
			popupWindowWifi.findViewById(R.id.popup_parent_bg).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_pwWifiSelect.dismiss();
				}
			});

			SimpleAdapter simplead = new SimpleAdapter(LuYouConfigActivity.this, list_arr, R.layout.dialog_list,
					new String[] { "ssid" }, new int[] { R.id.ssid });
			m_lvWifi.setAdapter(simplead);
			m_lvWifi.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
					m_etSSID.setText(map.get("ssid").toString());
					m_pwWifiSelect.dismiss();
					Toast.makeText(LuYouConfigActivity.this, "你选择的网络是:" + map.get("ssid").toString(),
							Toast.LENGTH_SHORT).show();
				}
			});

			// 设置focusable为true后，返回键可以关闭pop
			m_pwWifiSelect.setFocusable(true);
			// showAtLocation没有偏移
			m_pwWifiSelect.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) LuYouConfigActivity.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						// On SDK versions above 13, quote characters are stripped, so "Home" in
						// quotes becomes Home and can match m_sOldID, which is stored without
						// quotes.
						String ssid = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
								.getConnectionInfo().getSSID();
						if (getAndroidSDKVersion() > 13) {
							ssid = ssid.replaceAll("\"", "");
						}
						Log.e("网络监测", "当前网络为wifi，ssid=" + ssid);
						tv_wifi.setText(ssid);
					} else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
						Log.e("网络监测", "当前网络2G");
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						Log.e("网络监测", "当前网络3G");
					}

					// m_sOldID is the Wi-Fi the phone was on when the configuration was sent; while
					// the phone stays on it the configuration runs, and leaving it ends it once with
					// a toast.
					if (info.getType() == ConnectivityManager.TYPE_WIFI && tv_wifi.getText().toString().equals(m_sOldID)) {
						isNetWork = true;
					} else {
						if (isNetWork) {
							if (aKeym30 != null) {
								aKeym30.stopSend();
							}
							Toast.makeText(LuYouConfigActivity.this, "配置结束！", Toast.LENGTH_SHORT).show();
							isNetWork = false;
						}
					}
				} else {
					// Having no usable network counts as leaving the configuration Wi-Fi, so the
					// configuration ends here too.
					if (isNetWork) {
						if (aKeym30 != null) {
							aKeym30.stopSend();
						}
						Toast.makeText(LuYouConfigActivity.this, "配置结束！", Toast.LENGTH_SHORT).show();
						isNetWork = false;
					}
				}
			}
		}
	};
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUi must run before registerReceiver, because the receiver writes to tv_wifi as soon
		// as a broadcast arrives.
		setContentView(R.layout.activity_luyou_config);
		initUi();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * 更新热点
	 * 
	 * @param list
	 */
	private void updateWifiList(List<String> list) {
		// Clears and refills the same list object, so the next pop-up shows these names; each name
		// becomes one row under the key ssid.
		list_arr.clear();
		for (String name : list) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ssid", name);
			list_arr.add(map);
		}
	}

	Bundle b = new Bundle();
	String ssid = "", pwd = "";

	/**
	 * 初始化界面
	 */
	private void initUi() {
		loadingDialog = new LoadingDialog(mContext, R.style.dialog_style);
		findViewById(R.id.imgbtn_top_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LuYouConfigActivity.this.finish();
			}
		});
		findViewById(R.id.tvClear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_tvLog.setText("发送日志：");
			}
		});
		findViewById(R.id.tvRefresh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's visibility decides whether what 1 messages are handled, so it is
				// shown before the first scan is posted.
				loadingDialog.show();
				handler.post(findRunnable);
			}
		});
		rb_group = (RadioGroup) findViewById(R.id.rb_type);
		m_tvLog = (TextView) findViewById(R.id.tvLog);
		tv_wifi = (TextView) findViewById(R.id.tv_wifi);
		tv_updatewifi = (TextView) findViewById(R.id.tv_updatewifi);
		tv_updatewifi.setOnClickListener(v -> {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LuYouConfigActivity.this.startActivity(intent);
		});
		tv_updatewifi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		m_llSetPwd = (LinearLayout) findViewById(R.id.llSetPwd);
		wps = (Spinner) findViewById(R.id.wps);
		m_llParent = (LinearLayout) findViewById(R.id.llContext);
		m_llParent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Tapping the empty background hides the soft keyboard.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		m_etSSID = (EditText) findViewById(R.id.tvSSID);
		m_etPassWord = (EditText) findViewById(R.id.etPWD);

		m_imgSelect = (ImageView) findViewById(R.id.imgSelectSSID);
		m_imgSelect.setOnClickListener(netSelect);

		m_btnAdapter = (Button) findViewById(R.id.submit);
		m_btnAdapter.setOnClickListener(AKeyAdapter);

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
	}

	/**
	 * 获取wifi列表
	 */
	private void getWifiList() {
		// 搜索
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on first if it is off; getScanResults then returns whatever results
		// the system currently holds.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		List<ScanResult> scanResults = wifiManager.getScanResults();

		// Assigns a new list instead of clearing the old one; a pop-up opened later still sees it,
		// because its adapter is built on each tap from the current field.
		list_arr = new ArrayList<HashMap<String, Object>>();
		for (ScanResult resultScan : scanResults) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ssid", resultScan.SSID);
			map.put("capabilities", resultScan.capabilities);
			list_arr.add(map);
		}
	}

	public void hidePop(View v) {
		if (null != m_pwWifiSelect)
			m_pwWifiSelect.dismiss();
	}

	private OnClickListener AKeyAdapter = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog dialog = new AlertDialog.Builder(LuYouConfigActivity.this).setTitle("系统提示")
					.setMessage("请确保手机已经连接该模块的热点")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", (di,i)->{
						// The ssid and pwd fields keep the raw text, but only the trimmed copies
						// go to the configuration, so "Home " is sent as Home.
						ssid = m_etSSID.getText().toString();
						pwd = m_etPassWord.getText().toString();
						if (ssid.trim().equals("")) {
							Toast.makeText(LuYouConfigActivity.this, "请选择网络", Toast.LENGTH_SHORT).show();
							return;
						}
						String SSID = ssid.trim();
						String Password = pwd.trim();

						WifiManager wifiManager = (WifiManager) getApplicationContext()
								.getSystemService(Context.WIFI_SERVICE);

						int nSel = rb_group.getCheckedRadioButtonId();
						// Only the rb_08k choice starts configuration. m_sOldID and isNetWork are
						// set before starting, so the receiver treats any later switch away from
						// this Wi-Fi as the end of configuration.
						if (nSel == R.id.rb_08k) {
							m_sOldID = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
							isNetWork = true;
							AKey08kConfiguration aKey08kConfig = new AKey08kConfiguration(SSID, Password,
									wifiManager, LuYouConfigActivity.this, LuYouConfigActivity.this);
							aKey08kConfig.startConfiguration();
						} else {
							Toast.makeText(LuYouConfigActivity.this, "请选择型号", Toast.LENGTH_SHORT).show();
							return;
						}
					})
					.create();
			dialog.show();

		}
	};

	/**
	 * Takes the first scan result whose SSID matches exactly and checks its capabilities in this
	 * order: WEP, both PSK types, WPA2-PSK, WPA-PSK, both EAP types, WPA2-EAP, WPA-EAP. For
	 * example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives 9. If no listed type is found, later results
	 * with the same SSID are still checked. If Wi-Fi is off or nothing matches, mAuthMode keeps
	 * its previous value.
	 */
	private String getAuthMode(String SSID) {
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			List<ScanResult> mScanResults = mWifiManager.getScanResults();
			for (int i = 0, cnt = mScanResults.size(); i < cnt; i++) {
				ScanResult result = mScanResults.get(i);
				if (result.SSID.equals(SSID)) {
					boolean bHasWPAPSK = result.capabilities.contains("WPA-PSK");
					boolean bHasWPA2PSK = result.capabilities.contains("WPA2-PSK");
					boolean bHasWPAEAP = result.capabilities.contains("WPA-EAP");
					boolean bHasWPA2EAP = result.capabilities.contains("WPA2-EAP");
					// WEP is tested first and maps to the open code 0, even when WPA types are
					// also listed.
					if (result.capabilities.contains("WEP")) {
						mAuthMode = AuthModeOpen;
						sAuthMode = "WEP";
						break;
					}
					if (bHasWPAPSK && bHasWPA2PSK) {
						mAuthMode = AuthModeWPA1PSKWPA2PSK;
						sAuthMode = "WPA-PSK、WPA2-PSK";
						break;
					}
					if (bHasWPA2PSK) {
						mAuthMode = AuthModeWPA2PSK;
						sAuthMode = "WPA2-PSK";
						break;
					}
					if (bHasWPAPSK) {
						mAuthMode = AuthModeWPAPSK;
						sAuthMode = "WPA-PSK";
						break;
					}
					if (bHasWPAEAP && bHasWPA2EAP) {
						mAuthMode = AuthModeWPA1WPA2;
						sAuthMode = "WPA-EAP、WPA2-EAP";
						break;
					}
					if (bHasWPA2EAP) {
						mAuthMode = AuthModeWPA2;
						sAuthMode = "WPA2-EAP";
						break;
					}
					if (bHasWPAEAP) {
						mAuthMode = AuthModeWPA;
						sAuthMode = "WPA-EAP";
						break;
					}
				}
			}
		}
		// Returns the numeric code as text, for example "7" for WPA2-PSK, while sAuthMode holds
		// the readable name.
		return String.valueOf(mAuthMode);
	}

	/**
	 * True from submit until the receiver sees the phone leave m_sOldID's network; it lets the
	 * end-of-configuration toast show only once.
	 */
	private boolean isNetWork = false;

	/*
	 * 获取 Android sdk版本号
	 */
	private int getAndroidSDKVersion() {
		// Build.VERSION.SDK is a string; a non-numeric value leaves version at 0, which skips the
		// quote stripping.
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
		// Stops configuration and removes findRunnable before unregistering, so no further scans
		// are scheduled.
		if (null != aKeym30)
			aKeym30.stopSend();
		handler.removeCallbacks(findRunnable);
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Appends to the log the same way as handler code 111, but writes m_tvLog directly, so it must
	 * be called on the main thread.
	 */
	public void setSendText(String cmd) {
		String oldCmd = m_tvLog.getText().toString();
		m_tvLog.setText(oldCmd + "\n发送：" + cmd);
	}

	/**
	 * Works like setSendText but with the received label, matching code 222 with a shorter prefix.
	 */
	public void setAcceptText(String cmd) {
		String oldCmd = m_tvLog.getText().toString();
		m_tvLog.setText(oldCmd + "\n接收：" + cmd);
	}
}
