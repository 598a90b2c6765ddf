/*
 * Holds at most one TCPClient per MAC in a single app-wide instance. startTCPClient adds a client
 * and deleteTCPClient closes and removes it.
 */
package com.example.tcpdemo.socket;

import android.content.Context;

import java.util.HashMap;

/**
 * 管理每个设备（按MAC）的TCP连接
 */
public class SocketThreadManager {
    /**
     * 模块透传数据的TCP端口
     */
    public static final int TCP_PORT = 8080;

    private static SocketThreadManager instance;
    private final Context mContext;
    public HashMap<String, TCPClient> socketMap = new HashMap<>();

    private SocketThreadManager(Context context) {
        mContext = context;
    }

    public static synchronized SocketThreadManager sharedInstance(Context context) {
        if (instance == null) {
            // The application context is used, not the caller's activity, which may be destroyed
            // while this instance lives on.
            instance = new SocketThreadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 连接设备，已有的同一MAC连接先关闭
     */
    public void startTCPClient(String mac, String ip) {
        // Closing first keeps one connection per MAC, so the old client does not linger beside the
        // new one.
        deleteTCPClient(mac);
        socketMap.put(mac, new TCPClient(mContext, mac, ip, TCP_PORT));
    }

    public void deleteTCPClient(String mac) {
        TCPClient client = socketMap.remove(mac);
        if (client != null) {
            client.close();
        }
    }
}
