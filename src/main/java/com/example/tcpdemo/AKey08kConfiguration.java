/*
 * Builds one block of eight CRLF-terminated AT commands carrying the SSID, the encryption type and
 * the password. It sends the block as a single UDP datagram to port 988 of the Wi-Fi gateway on a
 * background thread. That thread waits up to 20 seconds for one reply and passes it, or a failure
 * text, as a what-0 message to the handler, which runs on the constructing thread and forwards the
 * text to the optional view callback. Nothing is retried, so each startConfiguration call is one
 * send and one receive.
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

public class AKey08kConfiguration {

	private static DhcpInfo dhcpInfo;
	String strip = "";
	String str = "";
	String ssidv = "";
	String strparam = "";
	String strwps = "";
	String strpdw = "";
	/**
	 * Fixed at 6 and sent as the STAEncType value; no constructor sets it.
	 */
	int iWps = 6;
	int ip = 0;

	WifiManager wifiManager;
	private Context context;
	/**
	 * 参数为 ssid、strwps、密码和 WifiManager
	 */
	public AKey08kConfiguration(String ssid, String strwps,String strpdw, WifiManager wifiManager ) {
		this.ssidv = ssid;
		this.strwps = strwps;
		this.strpdw = strpdw;
		this.wifiManager = wifiManager;
	 }

	/**
	 * Stays null with the four-argument constructor, and then sent and received text only reach
	 * the log.
	 */
	IAkeyConfigView iAkeyConfigView;
	/**
	 * 参数为 ssid 和密码，以及 WifiManager、Context 和界面回调
	 */
	public AKey08kConfiguration(String ssid, String strpdw, WifiManager wifiManager ,Context context, IAkeyConfigView iAkeyConfigView) {
		this.ssidv = ssid;
		this.strpdw = strpdw;
		this.wifiManager = wifiManager;
		this.context = context;
		this.iAkeyConfigView = iAkeyConfigView;
	}
	String sendData = "";
	public void startConfiguration() {
		// Cleared first so that a second call rebuilds the block instead of appending to the
		// previous one.
		sendData = "";
		sendData += "hlkATat+Netmode=2\r\n";
		sendData += "hlkATat+Dhcpd=0 \r\n";
		sendData += "hlkATat+Dhcpc=1 \r\n";
		sendData += "hlkATat+STASsid=" + ssidv + "\r\n";
		sendData += "hlkATat+STAEncType=" + iWps + "\r\n";
		sendData += "hlkATat+STAPasswd=" + strpdw + "\r\n";
		sendData += "hlkATat+Save=1 \r\n";
		sendData += "hlkATat+Apply=1 \r\n";

		Log.e("AKeyConfiguration", "发送AT命令：" + sendData);
		if (iAkeyConfigView != null)
			iAkeyConfigView.setSendText(sendData);

		new Thread(new Runnable() {

			@Override
			public void run() {
				String ip = getWifiRouteIPAddress(context);
				// try-with-resources closes the socket after the single reply, a timeout or a send
				// error.
				try (DatagramSocket udpSocket = new DatagramSocket()) {
					InetAddress local = InetAddress.getByName(ip);
					byte[] sendBytes = sendData.getBytes("utf8");
					DatagramPacket sendUdpPacket = new DatagramPacket(
							sendBytes, sendBytes.length, local, 988);
					udpSocket.send(sendUdpPacket);

					byte[] receiveBuffer = new byte[256];
					DatagramPacket udpPacket = new DatagramPacket(receiveBuffer,
							receiveBuffer.length);
					int timeout = 20 * 1000;// 20s
					// Set before receive; if no datagram arrives within 20 s, receive throws
					// SocketTimeoutException, which is an IOException, so the catch below reports
					// failure.
					udpSocket.setSoTimeout(timeout);

					udpSocket.receive(udpPacket);
					// Decodes only the received bytes; a reply longer than the 256-byte buffer is
					// cut to 256 bytes.
					String callStr = new String(udpPacket.getData(),
							udpPacket.getOffset(), udpPacket.getLength());
					String ipAdr = udpPacket.getAddress().getHostAddress();

					Log.e("AKeyConfiguration", "返回数据：\n" + callStr);
					Message message = Message.obtain();
					message.what = 0;
					message.obj = callStr;
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					// Sent as what 0 so the failure text takes the same path to the view as a real
					// reply.
					handler.sendMessage(handler.obtainMessage(0, "配置失败，请重试！"));
				}
			}
		}).start();

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread with a Looper, such as the main thread, or it throws.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				String callStr = (String) msg.obj;
				if (iAkeyConfigView != null)
					iAkeyConfigView.setAcceptText(callStr);
			}
		}
	};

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
