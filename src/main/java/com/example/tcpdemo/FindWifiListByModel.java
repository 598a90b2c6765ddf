/*
 * Sends a scan request over UDP from a background thread and reports each reply through a Handler.
 * startFindCommand gets a target address from the phone's Wi-Fi IP through getIP, intToIp and
 * getUdpServiceIP, sends the request to DEFAULT_PORT, then reads replies until a receive fails.
 * Each sent and received text goes to the handler as what 111. Any reply that anlysisWifiInfo
 * turns into a non-empty list is also sent, as what 1.
 */
package com.example.tcpdemo;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * 搜索UDP.. ...
 */

public class FindWifiListByModel {

	private final int DEFAULT_PORT = 988;// 默认UDP端口
	private static final int MAX_DATA_PACKET_LENGTH = 40;
	private byte buffer[] = new byte[MAX_DATA_PACKET_LENGTH];
	private Context con;

	/**
	 * context为全局或者内容context
	 * 
	 * @param context
	 * @param handler
	 */
	public void startFindCommand(Context context, final Handler handler) {
		con = context;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Null when the phone has no Wi-Fi address; the broadcast address below is then
				// used instead.
				String str = getUdpServiceIP(con);
				// Each call has its own socket, closed when its search ends, so each thread reads
				// only the replies to its own request.
				try (DatagramSocket udpSocket = new DatagramSocket()) {
					String sendStr = "hlkATat+ScanSSID=?\r\n";
					if (str == null) {
						str = "255.255.255.255";
					}
					byte[] sendData = sendStr.getBytes("utf8");
					InetAddress addr = InetAddress.getByName(str);
					// 建立数据包
					DatagramPacket sPacket = new DatagramPacket(sendData,
							sendData.length, addr, DEFAULT_PORT);
					Log.e("FindWifiListByModel", "发送数据：" + sendStr + "+" + str);
					Message info1 = new Message();
					info1.what = 111;
					info1.obj = sendStr;
					// The request text reaches the handler before send runs, so the log shows it
					// even if sending fails.
					handler.sendMessage(info1);
					udpSocket.send(sPacket);// 发送Packet

					// The loop ends only through an IOException: setSoTimeout makes receive throw
					// after 5 s without a reply, which closes the socket and ends the thread.
					while (true) {
						byte[] getBuf = new byte[10240];// 接收的内容
						DatagramPacket rPacket = new DatagramPacket(getBuf,
								getBuf.length);
						udpSocket.setSoTimeout(5000);
						udpSocket.receive(rPacket);// 从UDPSocket中接收数据

						// Decodes only the received bytes, using the platform default charset, not
						// the whole 10240-byte buffer.
						String rStr = new String(rPacket.getData(),
								rPacket.getOffset(), rPacket.getLength());
						Log.e("FindWifiListByModel", "返回数据：" + rStr + "+"
								+ rPacket.getAddress().getHostAddress());
						Message info = new Message();
						info.what = 111;
						info.obj = rStr;
						handler.sendMessage(info);
						ArrayList<String> list = anlysisWifiInfo(rStr);
						if (list.size() > 0) {
							Message info11 = new Message();
							info11.what = 1;
							info11.obj = list;
							handler.sendMessage(info11);
						}
					}
				} catch (IOException e) {
					Log.e("FindWifiListByModel", "返回数据,异常：" + e.toString());
				}

			}
		});
		thread.start();
	}

	/**
	 * Returns an empty list unless the reply holds "at+RScanSSID="; otherwise everything after the
	 * first "=" split on commas. Example: "at+RScanSSID=a,b" gives [a, b].
	 */
	private ArrayList<String> anlysisWifiInfo(String msg) {
		ArrayList<String> list = new ArrayList<String>();
		if (msg.indexOf("at+RScanSSID=") < 0) {
			return list;
		}
		msg = msg.substring(msg.indexOf("=") + 1);
		String[] sArrays = msg.split(",");
		for (String s : sArrays) {
			list.add(s);
		}
		return list;
	}

	/** 得到udpService的地址 **/
	private String getUdpServiceIP(Context con) {
		String tmpStr = "";
		String str = getIP(con);
		if (str == null) {
			return str;
		}
		if (str != null) {
			String s[] = str.split("\\.");
			for (int i = 0; i < s.length - 1; i++) {
				tmpStr += s[i] + ".";
			}
			tmpStr += "255";
		}
		return tmpStr;
	}

	/** 获取ip地址 **/
	private String getIP(Context context) {
		// An address of 0 is treated as no connection and mapped to null.
		int ip = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return null;
		} else {
			return intToIp(ip);
		}
	}

	private String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
}
