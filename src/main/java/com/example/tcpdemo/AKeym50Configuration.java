/*
 * Sends five CRLF-terminated AT commands one after another by UDP to port 988 of the Wi-Fi
 * gateway, confirming each one through an echoed fragment of it in the reply. runnableTimeSend, on
 * the handler's thread, sends sendDatas[cmdIndex] every 2 seconds up to five times. Each send
 * starts a listener thread that shows every reply through the view. When a reply contains an entry
 * of callBackDatas, that thread posts a step that moves cmdIndex past the entry and resets the
 * count. The last command has no echo entry, so the sequence ends after its five sends.
 */
package com.example.tcpdemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class AKeym50Configuration {

	private static DhcpInfo dhcpInfo;
	String strip = "";
	String str = "";
	String ssidv = "";
	String strparam = "";
	String strpdw = "";
	int ip = 0;

	WifiManager wifiManager;
	private Context context;
	/**
	 * 参数为 ssid 和密码，以及 WifiManager
	 */
	public AKeym50Configuration(String ssid, String strpdw, WifiManager wifiManager ) {
		this.ssidv = ssid;
		this.strpdw = strpdw;
		this.wifiManager = wifiManager;
	 }

	IAkeyConfigView iAkeyConfigView;
	/**
	 * 参数为 ssid 和密码，以及 WifiManager、Context 和界面回调
	 */
	public AKeym50Configuration(String ssid, String strpdw, WifiManager wifiManager ,Context context, IAkeyConfigView iAkeyConfigView) {
		this.ssidv = ssid;
		this.strpdw = strpdw;
		this.wifiManager = wifiManager;
		this.context = context;
		this.iAkeyConfigView = iAkeyConfigView;
	}
	String[] sendDatas;
	String[] callBackDatas;

	private boolean IsFive;
	private int sendCount = 0;

	/**
	 * Counts the try on the handler thread, then sends sendDatas[cmdIndex] from a new thread;
	 * createData must have run first, since both arrays are null before it.
	 */
	private void sendData() {
		sendCount++;

		final String command = sendDatas[cmdIndex];
		Log.e("AKeyConfiguration", "发送AT命令：" + command);
		if (iAkeyConfigView != null)
			iAkeyConfigView.setSendText(command);

		new Thread(new Runnable() {

			@Override
			public void run() {
				String ip = getWifiRouteIPAddress(context);
				try {
					if (udpSocket == null) {
						udpSocket = new DatagramSocket();
					}
					InetAddress local = InetAddress.getByName(ip);
					byte[] sendBytes = command.getBytes("utf8");
					DatagramPacket sendUdpPacket = new DatagramPacket(
							sendBytes, sendBytes.length, local, 988);
					udpSocket.send(sendUdpPacket);

					Message message = new Message();
					message.what = 111;
					message.obj = command;
					handler.sendMessage(message);

					// Keeps reading until 20 s pass without a datagram or stopSend closes the
					// socket, so threads from earlier tries may share the socket and each take
					// some of the replies.
					while(true){
						byte[] receiveBuffer = new byte[256];
						DatagramPacket udpPacket = new DatagramPacket(receiveBuffer,
								receiveBuffer.length);
						int timeout = 20 * 1000;// 20s
						udpSocket.setSoTimeout(timeout);

						udpSocket.receive(udpPacket);
						String callStr = new String(udpPacket.getData(),
								udpPacket.getOffset(), udpPacket.getLength());
						String ipAdr = udpPacket.getAddress().getHostAddress();

						Log.e("AKeyConfiguration", "返回数据：\n" + callStr);
						Message message1 = Message.obtain();
						message1.what = 0;
						message1.obj = callStr;
						handler.sendMessage(message1);
						// 收到某条命令的回显后，在主线程切换到下一条命令，重新计数
						for(int i = 0; i < callBackDatas.length; i++){
							if(callStr.indexOf(callBackDatas[i]) != -1){
								final int next = i + 1;
								handler.post(() -> {
									cmdIndex = next;
									sendCount = 0;
									handler.removeCallbacks(runnableTimeSend);
									handler.post(runnableTimeSend);
								});
								break;
							}
						}

					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Only what 0 reaches the view, either as reply text or as the failure text from
			// runnableTimeSend.
			if(msg.what == 0){
				String callStr = (String) msg.obj;
				if (iAkeyConfigView != null)
					iAkeyConfigView.setAcceptText(callStr);
			}
		}
	};

	/**
	 * 每隔2秒发送一次当前条目，每条最多发送5次；仍无回显则配置失败，结束后关闭UDP
	 */
	Runnable runnableTimeSend = new Runnable() {

		@Override
		public void run() {
			// With no echo, tries go out at 0, 2, 4, 6 and 8 s, and the run at 10 s ends the
			// sequence.
			if(sendCount  < 5){
				sendData();
				handler.postDelayed(this, 2000);//每两秒发送一次 共5次
			} else {
				// Failure is reported only while a command with an echo entry is pending; after
				// the five sends of the final reboot command it stops silently.
				if (cmdIndex < callBackDatas.length)
					handler.sendMessage(handler.obtainMessage(0, "配置失败，请重试！"));
				stopSend();
			}

		}
	};

	private DatagramSocket udpSocket;


	private int cmdIndex = 0;

	public void startConfiguration() {
		createData();
		handler.post(runnableTimeSend);
	}

	private void createData(){
		// With ssid "Home", the second command is "hlkATat+Sssid=Home\r\n" and its expected echo
		// is "at+Sssid=Home"; four echoes cover the first four commands.
		sendDatas = new String[]{"hlkATat+WA=0\r\n", "hlkATat+Sssid="+ ssidv +"\r\n", "hlkATat+Spw="+ strpdw +"\r\n", "hlkATat+SAVE=1\r\n", "hlkATat+Rb=1\r\n"};
		callBackDatas = new String[]{"at+WA=0","at+Sssid="+ ssidv,"at+Spw="+ strpdw, "at+SAVE=1"};
		cmdIndex = 0;
	}


	public void stopSend(){
		Log.e("APConfigSw04", "停止发送AT指令！！！！！");
		// Removing pending runs stops further tries, and closing the socket ends blocked listener
		// threads.
		handler.removeCallbacks(runnableTimeSend);
		if (udpSocket != null)
			udpSocket.close();
	}

	/**
	 * Reads the gateway from DHCP; the context argument is not used.
	 */
	@SuppressLint("NewApi")
	private String getWifiRouteIPAddress(Context context) {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		String ipAddress = Formatter.formatIpAddress(dhcpInfo.gateway);
		Log.e("getWifiRouteIPAddress", "wifi route ip：" + ipAddress);

		return ipAddress;
	}


	private String getSelfIP(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int wifi = wifiInfo.getIpAddress();
		if (wifi == 0) {
			return null;
		}
		return intToIp(wifi);
	}

	private String intToIp(int wifi) {

		return (wifi & 0xFF) + "." + ((wifi >> 8) & 0xFF) + "." + ((wifi >> 16) & 0xFF)
				+ "." + (wifi >> 24 & 0xFF);
	}


	public class SendPost extends Thread {

		private String url = "";
		private byte[] byteCommand;

		public SendPost(String url, byte[] byteCommand) {
			super();
			this.url = url;
			this.byteCommand = byteCommand;
		}

		public void run() {
			try (Socket socket = new Socket(url, 80)) {
				InputStream is = new ByteArrayInputStream(byteCommand);
				OutputStream os = socket.getOutputStream();
				int len = -1;
				byte[] buf = new byte[80];
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}







}
