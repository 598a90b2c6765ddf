/*
 * Sends the text "HLK" by UDP to port 988 at the local Wi-Fi subnet's broadcast address, then
 * listens on a background thread for device replies. startFindCommand gets the target from
 * getUdpServiceIP, which takes the Wi-Fi address from getIP and intToIp and replaces its last
 * octet with 255. Each reply that contains "HLK-RM58S" is turned into a DeviceInfoCache by
 * parseDeviceInfo and posted to the caller's Handler. The socket is created once, kept in a field
 * and reused by later calls.
 */
package com.example.tcpdemo.smartlink;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 此类用于通过UDP广播查找HLK模块的逻辑
 *
 */
public class FindDeviceInfoHLK {

  private static final int MAX_DATA_PACKET_LENGTH = 40;// 给它40个字节的长度空间
  private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
  private final int DEFAULT_PORT = 988; // UDP命令发送到的设备端口

  private DatagramSocket udpSocket;
  private Context con;

  public FindDeviceInfoHLK() {
  }

  public void startFindCommand(final Context con, final Handler handler) {
    this.con = con;
    new Thread(new Runnable() {
      public void run() {
        try {
          String ip = getUdpServiceIP(FindDeviceInfoHLK.this.con);

            // getUdpServiceIP returns null when Wi-Fi reports no address, so the limited broadcast
            // address is used instead.
            if (ip == null)
              ip = "255.255.255.255";
            Log.e("FindDeviceInfoHLK", "UDP的IP：" + ip);
          if (udpSocket == null)
            udpSocket = new DatagramSocket();

          byte[] bytes = "HLK".getBytes("utf8");
              InetAddress mIP = InetAddress.getByName(ip);
              DatagramPacket gp = new DatagramPacket(bytes, bytes.length, mIP,
                      DEFAULT_PORT);
          udpSocket.send(gp);

          // 持续接收设备回复，直到接收超时抛出异常
          for (;;) {
            byte[] buffer = new byte[1024];
            final DatagramPacket packet = new DatagramPacket(buffer,
                buffer.length);
            // After 5000 ms without a reply, receive throws SocketTimeoutException, an
            // IOException, which ends the loop and the thread.
            udpSocket.setSoTimeout(5000);
            udpSocket.receive(packet);
            // Only the bytes actually received are decoded, using the platform default charset.
            String temp = new String(packet.getData(), packet.getOffset(),
                packet.getLength());
            String ipAddr = packet.getAddress().getHostAddress();

                Log.e("FindDeviceInfoHLK", "返回数据：" + temp + "+" + ipAddr);

                // Replies without this model string are dropped.
                if (temp.indexOf("HLK-RM58S") != -1) {
              DeviceInfoCache devices = parseDeviceInfo(temp, ipAddr);
              if (devices != null) {
                Bundle bundle = new Bundle();
                // A handler must read the device under this exact key, spelling included.
                bundle.putSerializable("DEVIEC_INFO", devices);
                Message msg = new Message();
                msg.what = -123654;
                msg.obj = bundle;
                handler.sendMessage(msg);
              }
            }
          }

        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }).start();
  }

  /**
   * 转化数据到DeviceInfo
   */
  public DeviceInfoCache parseDeviceInfo(String temp, String ipAddr) {

    DeviceInfoCache devices = new DeviceInfoCache();
    // A reply without "(" and a later ")" holds no MAC and is passed over.
    if (temp.indexOf("(") == -1 || temp.indexOf(")") < temp.indexOf("("))
      return null;
    // For a reply such as "HLK-RM58S(AB12)", name is the text before the first "(", here
    // "HLK-RM58S".
    String name = temp.substring(0, temp.indexOf("("));
    String vertype = temp.substring(temp.indexOf("(") + 1, temp.indexOf(")"));
    String mac = temp.substring(temp.indexOf("(") + 1, temp.indexOf(")"));

    devices.setName(name);
    devices.setIp(ipAddr);
    devices.setVerType(vertype);
    devices.setMac(mac);

    return devices;
  }

    private String getUdpServiceIP(Context context) {
        String udpIP = "";
        String ip = getIP(context);
        if (ip == null) return ip;
        if (ip != null) {
            String[] strs = ip.split("\\.");
            for (int i = 0; i < strs.length - 1; i++) {
                udpIP += strs[i] + ".";
            }
            udpIP += "255";
        }
        return udpIP;
    }

    private String getIP(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // A zero address is taken to mean there is no Wi-Fi connection.
        if (ipAddress == 0)
            return null;

        return intToIp(ipAddress);
    }

    private String getUDPIP() {
        WifiManager mWifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = mWifiManager.getDhcpInfo();
        // Setting every host bit, which are the bits clear in the netmask, gives the subnet
        // broadcast address in the byte order intToIp reads.
        int broadCastIp = ~info.netmask | info.ipAddress;
        return intToIp(broadCastIp);
    }

    private String intToIp(int i) {
        // The int holds the lowest byte as the first octet, so 0x1701A8C0 becomes 192.168.1.23.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }
}
