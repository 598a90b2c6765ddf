/*
 * Sends one UTF-8 UDP datagram to the device address on port 988, waits up to two seconds for a
 * single reply, and reports the outcome to the caller's Handler. Constructing the object starts
 * the thread, so run() executes once per instance with no further call. On a reply, the handler
 * gets what 666888 with a Bundle in obj holding the reply text, the index and the sent text. On
 * any IOException, including a timeout or an unknown host, it gets what 111444 with no data.
 */
package com.example.tcpdemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MyThread extends Thread {

    private int iNumber = -1;
    private String strSendData = "";
    private final int DEFAULT_PORT = 988;
    private DatagramSocket udpSocket;
    private Handler handler;
    private String deviceIp;

    public MyThread(int index, String strSendData, Handler handler, String deviceIp) {
        this.iNumber = index;
        this.strSendData = strSendData;
        this.handler = handler;
        this.deviceIp = deviceIp;
        // start() comes last so every field above is already set when run() begins on the new
        // thread.
        start();
    }

    @Override
    public void run() {
        super.run();
        try {
            if (udpSocket == null) {
                udpSocket = new DatagramSocket();
            }
            InetAddress serverIp = InetAddress.getByName(deviceIp);
            Log.e("MyThread", "发送数据：" + strSendData + "----" + iNumber);
            byte[] data = strSendData.getBytes("utf8");//把字符串转换为byte数组
            DatagramPacket packet = new DatagramPacket(data, data.length, serverIp, DEFAULT_PORT);

            udpSocket.send(packet);  //发送数据

            byte[] data2 = new byte[256];
            DatagramPacket packet2 = new DatagramPacket(data2, data2.length);
            // A missing reply raises SocketTimeoutException, which is an IOException, so it ends
            // in the 111444 branch.
            udpSocket.setSoTimeout(2000);
            udpSocket.receive(packet2);                 //接收返回数据
            // Offset and length limit the string to the bytes actually received, not the whole
            // 256-byte buffer.
            String strReDate = new String(packet2.getData(), packet2.getOffset(),
                    packet2.getLength());

            String ip = packet2.getAddress().getHostAddress();  //获取IP

            Log.e("MyThread", "返回数据：\n" + strReDate + "----" + iNumber);

            Bundle b = new Bundle();
            b.putString("DEVICE_DATA", strReDate);
            b.putInt("DEVICE_NUMBER",iNumber);
            b.putString("DEVICE_NOW_DATA",strSendData);

            Message msg = new Message();
            msg.what = 666888;
            msg.obj = b;
            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 111444;
            handler.sendMessage(msg);
        } finally {
            // The socket is closed after one exchange, so an instance cannot send again.
            if (udpSocket != null) {
                udpSocket.close();
            }
        }
    }
}
