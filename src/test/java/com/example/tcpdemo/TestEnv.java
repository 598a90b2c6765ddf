package com.example.tcpdemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tcpdemo.socket.SocketThreadManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Puts Robolectric's Wi-Fi on this machine's loopback and waits for the app's threads.
 */
final class TestEnv {
    /** The phone's Wi-Fi address: its searches go to 127.255.255.255, the loopback broadcast. */
    static final String PHONE_IP = "127.255.255.1";

    private TestEnv() {
    }

    /** Wi-Fi on loopback with the given gateway (the module whose hotspot the phone is on). */
    static WifiManager wifi(String gateway, String... scanSsids) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_IP));
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ipInt(PHONE_IP);
        dhcp.gateway = ipInt(gateway);
        dhcp.netmask = ipInt("255.0.0.0");
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        List<ScanResult> scan = new ArrayList<>();
        for (String ssid : scanSsids) {
            scan.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412));
        }
        shadowOf(wifiManager).setScanResults(scan);
        // A fresh application per test: the manager must not keep the last test's context.
        Field instance = SocketThreadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return wifiManager;
    }

    /** Android's form: the first byte of the address in the lowest byte. */
    static int ipInt(String ip) throws Exception {
        byte[] b = InetAddress.getByName(ip).getAddress();
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /** The text of each row of a list, a line a row, its text views joined by spaces. */
    static String rows(ListView list) {
        // Lays out the rows, so getChildCount sees them without a real layout pass.
        shadowOf(list).populateItems();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every child of a row must be a TextView, or the cast throws ClassCastException.
                out.append(((TextView) row.getChildAt(j)).getText()).append(j + 1 < row.getChildCount() ? " " : "\n");
            }
        }
        return out.toString();
    }

    /** Runs the main looper, about as fast as real time, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // After 20 s, fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Real sleep lets the app's threads run. Advancing the looper by the same 10 ms runs
            // whatever they posted to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
