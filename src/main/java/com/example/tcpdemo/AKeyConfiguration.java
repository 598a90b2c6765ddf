/*
 * Walks a device through a chain of single AT commands, sent by UDP to port 988 of the Wi-Fi
 * gateway one at a time. createData moves sendData one step along a fixed chain from empty to
 * "END". runnableTimeSend, run on the handler's thread, sends the current command every 2 seconds
 * and reports each send as message 111. Each send starts a listener thread that reports every
 * reply as 222 and, on a reply containing "ok", posts a step to the next command. setHandler must
 * be called before startConfiguration, because the handler both schedules the sends and receives
 * all messages.
 */
package com.example.tcpdemo;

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

public class AKeyConfiguration {
	private Context context;
	String strip = "";
	String str = "";
	String ssidv = "";
	String strparam = "";
	String strpdw = "";
	int ip = 0;
	/**
	 * Supplied by setHandler; its thread runs runnableTimeSend and createData, and it receives
	 * codes 111 (sent), 222 (reply), 555 (failed) and 666 (finished).
	 */
	Handler handler;
	WifiManager wifiManager;

	/**
	 * 参数为 ssid 和密码，以及 WifiManager
	 */
	public AKeyConfiguration(String ssid, String strpdw, WifiManager wifiManager) {
		this.ssidv = ssid;
		this.strpdw = strpdw;
		this.wifiManager = wifiManager;
		this.sendData = "";
	}
	/**
	 * 参数为 ssid 和密码，以及 WifiManager 和 Context
	 */
	public AKeyConfiguration(String ssid, String strpdw, WifiManager wifiManager ,Context context) {
		this.ssidv = ssid;
		this.strpdw = strpdw;
		this.wifiManager = wifiManager;
		this.context = context;
		this.sendData = "";
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}


	private static DhcpInfo dhcpInfo;

	Runnable runnableTimeSend = new Runnable(){
		@Override
		public void run() {
			// 重启命令或全部命令之后仍无回复算完成，其他命令5次无回复算失败
			if(sendCount >= 5 && (sendData.equals("END") || sendData.equals("hlkATat+Rb=1\r"))){
				Message message = new Message();
				message.what = 666;
				handler.sendMessage(message);
				stopSend();
				return;
			}
			// sendCount rises once per send, so a command sent at 0, 2, 4, 6 and 8 s with no "ok"
			// fails on the run at 10 s. The "END" marker also goes through the else branch, so 666
			// comes only after five more rounds.
			if(sendCount == 5 && !sendData.equals("hlkATat+Rb=1\r")){
				Message message = new Message();
				message.what = 555;
				handler.sendMessage(message);
				stopSend();
			}else {
				Message message = new Message();
				message.what = 111;
				message.obj = sendData;
				handler.sendMessage(message);
				sendCount ++;
				sendData();
				// Reschedules itself; the advance step removes this pending run before posting a
				// fresh one, so only one timer chain exists.
				handler.postDelayed(runnableTimeSend, 2000);//每两秒发送一次 共5次
			}
		}
	};

	private int sendCount = 0;
	String sendData = "";
	private void sendData() {

		Log.e("AKeyConfiguration", "发送AT命令：" + sendData);
		// Copied because the handler thread may advance sendData before this thread reads it.
		final String data = sendData;

		new Thread(new Runnable() {

			@Override
			public void run() {
				String ip = getWifiRouteIPAddress(context);
				try {
					if (udpSocket == null) {
						udpSocket = new DatagramSocket();
					}
					InetAddress local = InetAddress.getByName(ip);
					byte[] sendBytes = data.getBytes("utf8");
					DatagramPacket sendUdpPacket = new DatagramPacket(
							sendBytes, sendBytes.length, local, 988);
					udpSocket.send(sendUdpPacket);

					// Keeps receiving until 20 s pass without a datagram or stopSend closes the
					// socket, so listener threads from earlier sends can still be reading the
					// shared socket.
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

						Message message = new Message();
						message.what = 222;
						message.obj = callStr;
						handler.sendMessage(message);
						// 在主线程切换到下一条命令
						if(callStr.indexOf("ok") >= 0){
							// Each datagram containing "ok" advances exactly one step on the
							// handler thread, cancelling the pending retry and sending the next
							// command at once.
							handler.post(() -> {
								handler.removeCallbacks(runnableTimeSend);
								createData();
								handler.post(runnableTimeSend);
							});
						}

					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void startConfiguration() {
		sendData = "";
		createData();
		handler.post(runnableTimeSend);
	}

	private void createData(){

		// Each branch matches the current command by rebuilding it from ssidv and strpdw; "END"
		// and any unmatched value stay as they are. With ssid "Home", "hlkATat+Sssid=Home\r" is
		// followed by "hlkATat+Sssidl=4\r".
		if(sendData.equals("")){
			sendData = "hlkATat+WM=2\r";
		}else if(sendData.equals("hlkATat+WM=2\r")){
			sendData = "hlkATat+WA=0\r";
		}else if(sendData.equals("hlkATat+WA=0\r")){
			sendData = "hlkATat+Sssid="+ ssidv +"\r";
		}else if(sendData.equals("hlkATat+Sssid="+ ssidv +"\r")){
			sendData = "hlkATat+Sssidl="+ ssidv.length() +"\r";
		}else if(sendData.equals("hlkATat+Sssidl="+ ssidv.length() +"\r")){
			sendData = "hlkATat+Sam=9\r";
		}else if(sendData.equals("hlkATat+Sam=9\r")){
			sendData = "hlkATat+Spw="+ strpdw +"\r";
		}else if(sendData.equals("hlkATat+Spw="+ strpdw +"\r")){
			sendData = "hlkATat+Spwl="+ strpdw.length() +"\r";
		}else if(sendData.equals("hlkATat+Spwl="+ strpdw.length() +"\r")){
			sendData = "hlkATat+dhcp=1\r";
		}else if(sendData.equals("hlkATat+dhcp=1\r")){
			sendData = "hlkATat+Rb=1\r";
		}else if(sendData.equals("hlkATat+Rb=1\r")){
			sendData = "END";
		}
		// Every step, even one that leaves sendData unchanged, restarts the five-try count.
		sendCount = 0;

	}


	public void stopSend(){
		// Closing the socket makes any blocked receive throw, which ends the listener threads.
		handler.removeCallbacks(runnableTimeSend);
		if (udpSocket != null)
			udpSocket.close();
	}



	private DatagramSocket udpSocket;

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
