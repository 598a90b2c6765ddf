/*
 * Sends text commands over UDP to a device on port 988 and reports how each exchange ended. The
 * two commandByAT overloads each start a worker thread that opens its own socket, sends the UTF-8
 * command to the given IP, waits for one reply of up to 256 bytes and posts a Message to the
 * caller's Handler. Success posts 888999, or 666888 with a Bundle of the reply and query count;
 * any IOException, timeouts included, posts 111444. M30Brocast does the same send on the calling
 * thread, with a 500 ms wait and no result. The private helpers read gateway and local addresses
 * from WifiManager.
 */
package com.example.smartlink_android.helper;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * 使用AT指令控制设备
 */

public class ControlDeviceByATMethod {
    private byte[] buffer;
    private static final int MAX_DATA_PACKET_LENGTH = 40;
    /**
     * Every command in this class is sent to this same UDP port.
     */
    private final int DEFAULT_PORT = 988;
    /**
     * Overwritten by every commandByAT call, so it holds the most recent caller's Context; the
     * worker threads do not read it.
     */
    private Context con;
    public ControlDeviceByATMethod() {
        buffer = new byte[MAX_DATA_PACKET_LENGTH];
    }

    /**
     * wifi直接连接方式 查询设备信息
     * @param con
     * @param handler
     * @param strData
     */
    public void commandByAT(final Context con, final Handler handler,final String deviceIp,final String strData) {
        this.con = con;
        // Runs on the calling thread before the worker starts and only logs the gateway; the
        // returned string is dropped and the send still goes to deviceIp.
        getWifiRouteIPAddress(this.con);
        //发送UDP时，需要开一条线程
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call has its own socket, closed when it ends, so overlapping calls read
                // only their own replies.
                try (DatagramSocket udpSocket = new DatagramSocket()) {

                    // An unresolvable name throws UnknownHostException, which the catch below
                    // turns into the 111444 message.
                    InetAddress dest = InetAddress.getByName(deviceIp);

                    byte[] msg_bytes = strData.getBytes("utf8");

                    DatagramPacket dp = new DatagramPacket(msg_bytes, msg_bytes.length, dest,
                            DEFAULT_PORT);

                    udpSocket.send(dp);

                    //接收回传信息
                    byte[] receivebuffer = new byte[256];
                    DatagramPacket receiveDp = new DatagramPacket (receivebuffer,receivebuffer.length);
                    // If nothing arrives within 5 s, receive throws SocketTimeoutException, an
                    // IOException, so the handler gets 111444 instead of 888999.
                    udpSocket.setSoTimeout(5000);
                    //开始接收
                    udpSocket.receive(receiveDp);
                    // Uses only the received length, so a 3-byte reply gives a 3-character string
                    // rather than 256. Bytes past 256 are cut off by the socket, and decoding uses
                    // the platform default charset, not UTF-8.
                    String deviceDetailData = new String(receiveDp.getData(), receiveDp.getOffset(), receiveDp.getLength());
                    // The sender's address is not checked, so any datagram reaching this socket is
                    // taken as the device's reply.
                    Log.e("FindDeviceIP", "返回数据：\n" + deviceDetailData);

                    Message msg = new Message();
                    // Signals success only; the reply text is logged but not passed to the
                    // handler.
                    msg.what = 888999;
                    handler.sendMessage(msg);

                }
                catch(IOException e)
                {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.what = 111444;
                    handler.sendMessage(msg);
                }
            }
        });
        t.start();
    }

    /**
     * 获取wifi的路由器IP
     * @param context
     * @return
     */
    private String getWifiRouteIPAddress(Context context) {
        WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        String routeIP = Formatter.formatIpAddress(dhcpInfo.gateway);
        Log.e("getWifiRouteIPAddress", "wifi route ip：" + routeIP);
        return routeIP;
    }

    /**
     * 使用UDP发送指令并返回设备数据
     * @param con
     * @param handler
     * @param strData
     * @param QueryCount
     */
    public void commandByAT(final Context con, final Handler handler, final String deviceIp, final String strData, final int QueryCount) {
        this.con = con;

        //发送UDP时，需要开一条线程
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket udpSocket = new DatagramSocket()) {

                    InetAddress dest = InetAddress.getByName(deviceIp);

                    Log.e("ControlDeviceByATMethod","发送数据：" + strData);

                    byte[] msg_bytes = strData.getBytes("utf8");

                    DatagramPacket dp = new DatagramPacket(msg_bytes, msg_bytes.length, dest,
                            DEFAULT_PORT);

                    udpSocket.send(dp);

                    //接收回传信息
                    byte[] receivebuffer = new byte[256];
                    DatagramPacket receiveDp = new DatagramPacket (receivebuffer,receivebuffer.length);
                    // Shorter wait than the other overload: 2 s before the failure message is
                    // posted.
                    udpSocket.setSoTimeout(2000);
                    //开始接收
                    udpSocket.receive(receiveDp);
                    String deviceDetailData = new String(receiveDp.getData(), receiveDp.getOffset(), receiveDp.getLength());
                    Log.e("FindDeviceIP", "返回数据：\n" + deviceDetailData + "----" + QueryCount);

                    Bundle data = new Bundle();
                    data.putString("DEVICE_DATA",deviceDetailData);
                    // Echoes the caller's QueryCount, so a handler running several queries at once
                    // can match the reply to its query; query 3 arrives with DEVICE_NUMBER 3.
                    data.putInt("DEVICE_NUMBER",QueryCount);

                    Message msg = new Message();
                    msg.what = 666888;
                    // The Bundle travels in obj, not setData, so the handler must cast msg.obj to
                    // read it.
                    msg.obj = data;

                    handler.sendMessage(msg);

                }
                catch(IOException e)
                {
                    e.printStackTrace();

                    // The failure message has no obj, so a handler must check what before casting
                    // obj.
                    Message msg = new Message();
                    msg.what = 111444;
                    handler.sendMessage(msg);
                }
            }
        });
        t.start();
    }

    /**
     * 向M30设备发送广播开关命令
     * @param deviceIP M30设备地址
     * @param str 开关命令
     */
    public void M30Brocast(String deviceIP,String str)
    {
        byte[] receiveData = new byte[512];//接受的数据

        DatagramPacket dpReceive = new DatagramPacket(receiveData,
                receiveData.length);//接收数据报

        MulticastSocket udpServe = null;//multicast  socket;

        try {
            // A unicast send despite the socket type; the calling thread waits up to 500 ms in
            // receive.
            udpServe = new MulticastSocket();

            InetAddress dest = InetAddress.getByName(deviceIP);

            // Encodes with the platform default charset, unlike the UTF-8 used by commandByAT.
            byte msg_bytes[] = str.getBytes();

            DatagramPacket dp = new DatagramPacket(msg_bytes, msg_bytes.length, dest,
                    DEFAULT_PORT);

            udpServe.send(dp);

            udpServe.setSoTimeout(500);

            // The reply is not read; callers get no result, and timeouts are only printed.
            udpServe.receive(dpReceive);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Null only when the socket constructor itself threw; otherwise the socket is closed
            // whether resolution, send or receive failed.
            if (udpServe != null) {
                udpServe.close();
            }
        }
    }

    //Get UDP service IP so that we know where to send data
    private String getUdpServiceIP(Context context)
    {
        String sbIP = "";

        String mlocalIP = getIP(context);
        // With no Wi-Fi address the method returns null instead of a broadcast string.
        if(mlocalIP == null)
            return mlocalIP;
        if(mlocalIP != null)
        {
            String[] sp = mlocalIP.split("\\.");
            for(int i = 0;i < sp.length - 1;i++)
            {
                sbIP = sbIP + sp[i] + ".";
            }
            sbIP = sbIP + "255";
        }
        return sbIP;
    }

    private String getIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // WifiInfo reports 0 when no IPv4 address is assigned, and that case maps to null here.
        if (ipAddress == 0) return null;
        return  intToIp(ipAddress);
    }

    private String intToIp(int i) {
        // The first octet sits in the lowest byte, so bytes are read from low to high; 0x1701A8C0
        // gives 192.168.1.23. The mask after each shift drops sign extension.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }
}
