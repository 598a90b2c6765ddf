/*
 * Waits on a UDP port for any datagram and reports each one to a Handler, choosing the message
 * code by listenerType. run is meant for its own thread and loops until setUdpLife(false). The
 * socket wakes every 500 ms, so a stop is seen within that time. On exit it always sends a final
 * code before clearing lifeMsg, which callers can poll to learn that the loop has ended.
 */
package com.example.smartlink_android.helper;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * 监听模块配置成功后发来的UDP通知。监听类型0（Elian）收到数据发 666999，类型1（AirKiss）发 6668881；
 * 结束后发 -666999
 */
public class UdpServer implements Runnable {
    /**
     * The address is used only in the log; binding listens on every local address.
     */
    private String ip = "255.255.255.255";
    private int port = 10000;
    private Handler handler;
    private int listenerType = 0;
    private volatile boolean udpLife = true;
    private volatile boolean lifeMsg = true;

    public UdpServer(Handler handler) {
        this.handler = handler;
    }

    public UdpServer(String ip, int port, Handler handler) {
        this.ip = ip;
        this.port = port;
        this.handler = handler;
    }

    public void setListenerType(int listenerType) {
        this.listenerType = listenerType;
    }

    public int getListenerType() {
        return listenerType;
    }

    public void setUdpLife(boolean udpLife) {
        this.udpLife = udpLife;
    }

    public boolean getLifeMsg() {
        return lifeMsg;
    }

    @Override
    public void run() {
        DatagramSocket socket = null;
        try {
            // 广播地址的数据要在所有本地地址上监听；端口复用让第二个服务也能启动
            socket = new DatagramSocket(null);
            // Reuse has to be set before bind, which is why the socket is created unbound.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            socket.setSoTimeout(500);
            Log.e("UdpServer", "开始监听：" + ip + ":" + port);
            byte[] buffer = new byte[1024];
            while (udpLife) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                Log.e("UdpServer", "收到数据：" + packet.getAddress().getHostAddress());
                // The packet's contents are not read; any arrival counts.
                handler.sendEmptyMessage(listenerType == 0 ? 666999 : 6668881);
            }
        } catch (IOException e) {
            Log.e("UdpServer", "监听异常：" + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
            handler.sendEmptyMessage(-666999);
            // lifeMsg is cleared after the final message, so a false value means that message was
            // already queued.
            lifeMsg = false;
        }
    }
}
