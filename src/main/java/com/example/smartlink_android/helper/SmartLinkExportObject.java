/*
 * Sends Wi-Fi credentials to a module that reads packet lengths. encode turns the SSID and
 * password into a list of lengths. The background thread started by connectWithSSID sends one
 * zero-filled UDP datagram of each length to the subnet broadcast address, repeating the list
 * until closeConnection clears the shared volatile sending flag. closeConnection also reports the
 * stop to the Handler that connectWithSSID stored, so connectWithSSID has to run first.
 */
package com.example.smartlink_android.helper;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * AirKiss配置：WiFi名称和密码编码在UDP包的长度里，反复广播到10001端口，直到 closeConnection
 */
public class SmartLinkExportObject {
    private static final int PORT = 10001;
    private Context mContext;
    private Handler handler;
    /**
     * The caller's thread writes this flag and the sender thread reads it, hence volatile.
     */
    private volatile boolean sending = false;

    public SmartLinkExportObject(Context context) {
        this.mContext = context;
    }

    public void connectWithSSID(final String ssid, final String pwd, Handler handler) {
        this.handler = handler;
        sending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Integer> lengths = encode(ssid.getBytes(StandardCharsets.UTF_8), pwd.getBytes(StandardCharsets.UTF_8));
                try (DatagramSocket socket = new DatagramSocket()) {
                    InetAddress address = InetAddress.getByName(getBroadcastIP());
                    while (sending) {
                        // Checking the flag inside the round lets a stop take effect in the middle
                        // of the list. With 5 ms per packet, a 595-length list takes at least
                        // 2.975 s per round.
                        for (int i = 0; i < lengths.size() && sending; i++) {
                            // Only the length carries information; the payload bytes are all zero.
                            socket.send(new DatagramPacket(new byte[lengths.get(i)], lengths.get(i), address, PORT));
                            Thread.sleep(5);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    Log.e("SmartLinkExportObject", "发送异常：" + e);
                }
            }
        }).start();
    }

    /**
     * 停止发送并发 -654123；没有在发送时什么也不做
     */
    public void closeConnection() {
        if (!sending) {
            return;
        }
        // Clearing the flag is what ends the sender thread. The handler is not null here because
        // sending is only true after connectWithSSID has set it.
        sending = false;
        handler.sendEmptyMessage(-654123);
    }

    /**
     * 引导码1-4，magic码（总长度和SSID的CRC8），每轮前缀码（密码长度和它的CRC8）加序列（序号、CRC8、4个字节）
     */
    private static List<Integer> encode(byte[] ssid, byte[] pwd) {
        // The layout is the password, one random byte in 33..126, then the SSID. For example, an
        // 8-byte password and a 2-byte SSID give 11 bytes.
        byte[] data = new byte[pwd.length + 1 + ssid.length];
        System.arraycopy(pwd, 0, data, 0, pwd.length);
        data[pwd.length] = (byte) (new Random().nextInt(94) + 33);
        System.arraycopy(ssid, 0, data, pwd.length + 1, ssid.length);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            for (int j = 1; j <= 4; j++) {
                out.add(j);
            }
        }
        int ssidCrc = crc8(ssid, 0, ssid.length);
        int[] magic = {(data.length >> 4) & 0xF, 0x10 | (data.length & 0xF), 0x20 | (ssidCrc >> 4), 0x30 | (ssidCrc & 0xF)};
        // When the total is under 16, the first magic code would be 0, a zero-length packet, so
        // 0x08 is sent instead; the 11-byte example falls into this case.
        if (magic[0] == 0) {
            magic[0] = 0x08;
        }
        for (int i = 0; i < 20; i++) {
            for (int code : magic) {
                out.add(code);
            }
        }
        // This CRC covers only the single byte that holds the password length.
        int pwdCrc = crc8(new byte[]{(byte) pwd.length}, 0, 1);
        for (int round = 0; round < 15; round++) {
            out.add(0x40 | (pwd.length >> 4) & 0xF);
            out.add(0x50 | pwd.length & 0xF);
            out.add(0x60 | pwdCrc >> 4);
            out.add(0x70 | pwdCrc & 0xF);
            // Data goes out in chunks of four bytes, the last one shorter. 11 bytes give indexes
            // 0, 1 and 2 with 4, 4 and 3 bytes, so a round has 4+6+6+5 = 21 lengths. Fifteen
            // rounds make 315, and with 200 guide and 80 magic lengths the list holds 595.
            for (int index = 0; index * 4 < data.length; index++) {
                int len = Math.min(4, data.length - index * 4);
                byte[] seq = new byte[len + 1];
                seq[0] = (byte) index;
                System.arraycopy(data, index * 4, seq, 1, len);
                // Each chunk's CRC covers its index byte and its data. It is masked to seven bits
                // so the length stays in 0x80..0xFF, like the index code.
                out.add(0x80 | crc8(seq, 0, seq.length) & 0x7F);
                out.add(0x80 | index);
                for (int k = 1; k <= len; k++) {
                    // Data bytes use lengths 0x100..0x1FF, above every control code.
                    out.add(0x100 | seq[k] & 0xFF);
                }
            }
        }
        return out;
    }

    /**
     * CRC-8/MAXIM（多项式0x31反射为0x8C）
     */
    private static int crc8(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            int b = data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                boolean mix = ((crc ^ b) & 1) != 0;
                crc >>= 1;
                if (mix) {
                    crc ^= 0x8C;
                }
                b >>= 1;
            }
        }
        return crc;
    }

    private String getBroadcastIP() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return "255.255.255.255";
        }
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + ".255";
    }
}
