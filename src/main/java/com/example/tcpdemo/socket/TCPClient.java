/*
 * Connects to one module on a background thread and relays everything it reads as broadcasts
 * tagged with the MAC. Outgoing data goes through a single-thread executor that waits on a latch
 * for the connection. Writes therefore keep their order, and data queued before connecting is sent
 * once connected. The volatile closed flag, set by close, tells the reader thread not to report an
 * error when its socket was closed on purpose.
 */
package com.example.tcpdemo.socket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veldara.iot.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 一个设备的TCP连接：收到的数据以 RETURN_MESSAGE 广播，连接失败或断开广播 CONNECT_DEVICE_ERROR
 */
public class TCPClient {
    private final Context mContext;
    private final String mac;
    private final Socket socket = new Socket();
    /**
     * Released once on connecting and again when the reader ends, so senders stop waiting if the
     * connection fails; a second countDown on a zero latch has no effect.
     */
    private final CountDownLatch connected = new CountDownLatch(1);
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile boolean closed = false;

    public TCPClient(Context context, String mac, final String ip, final int port) {
        this.mContext = context;
        this.mac = mac;
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive(ip, port);
            }
        }).start();
    }

    private void receive(String ip, int port) {
        try {
            // Waits at most 5000 ms for the connection.
            socket.connect(new InetSocketAddress(ip, port), 5000);
            connected.countDown();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                Intent intent = new Intent("RETURN_MESSAGE");
                // Each read is sent as it arrived, up to 1024 bytes, so one device frame may be
                // split across broadcasts or several frames joined in one.
                intent.putExtra("DEVICE_DATA", HexUtil.byteArrayToHex(Arrays.copyOf(buffer, len)));
                intent.putExtra("DEVICE_MAC", mac);
                send(intent);
            }
        } catch (IOException e) {
            Log.e("TCPClient", "连接异常：" + e);
        }
        connected.countDown();
        if (!closed) {
            send(new Intent("CONNECT_DEVICE_ERROR"));
        }
    }

    private void send(Intent intent) {
        // Limits the broadcast to this app's receivers.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * 在后台线程发送，连接建立前的数据等连接好再发
     */
    public void sendHexText(final byte[] data) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The await result is not checked; if the socket never connected, the write
                    // fails and is logged.
                    connected.await(5, TimeUnit.SECONDS);
                    socket.getOutputStream().write(data);
                } catch (IOException | InterruptedException e) {
                    Log.e("TCPClient", "发送失败：" + e);
                }
            }
        });
    }

    public void close() {
        // Set before closing the socket so that the reader, woken by the close, skips
        // CONNECT_DEVICE_ERROR.
        closed = true;
        // Queued sends still run; a sendHexText after this is rejected by the executor.
        sender.shutdown();
        try {
            socket.close();
        } catch (IOException e) {
            Log.e("TCPClient", "关闭失败：" + e);
        }
    }
}
