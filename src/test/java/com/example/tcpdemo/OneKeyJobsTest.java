/*
 * Drives one-key Wi-Fi configuration of a module from the phone's side. Each test sets the phone's
 * Wi-Fi, starts an HlkModule at that address, opens the device list, taps through to
 * APConfigActivity and submits a router name and password for one model. Results are read from
 * both ends: from the screen's send/receive log and toasts, and from the keys the module stored,
 * read with module.get. The helpers keep the order the tests need: set the Wi-Fi before the module
 * and screens start, pick or type the network and model, then submit and confirm the reminder
 * before waiting on the answer.
 */
package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.stubs.HlkModule;
import com.example.udp_tcp_demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Issue 6: one-key configuration through the module's hotspot; the phone's gateway is the
 * stand-in module.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyJobsTest {
    /**
     * Set by apConfig, or by the test itself before anything else runs, and stopped after every
     * test.
     */
    private HlkModule module;

    @Before
    public void grantLocation() {
        // Fine location is granted before each test because Android ties Wi-Fi scan results to it,
        // and the router popup lists the phone's scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopModule() throws Exception {
        module.stop();
    }

    /** The module whose hotspot the phone is on, and the one-key screen the device list opens. */
    private APConfigActivity apConfig(String ip, String model, String... moduleSsids) throws Exception {
        TestEnv.wifi(ip, "HomeRouter", "Office");
        module = new HlkModule(ip, "HLK-RM58S", "ACCF230000" + ip.substring(ip.lastIndexOf('.') + 1), model, moduleSsids);
        module.start();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.btnAPConfig).performClick();
        // The one-key screen is built from the exact intent the device list started, so any extras
        // it carries reach APConfigActivity.
        return Robolectric.buildActivity(APConfigActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static String log(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvLog)).getText().toString();
    }

    /** Picks a router in the screen's Wi-Fi popup. */
    private static void pickRouter(Activity screen, int position) {
        screen.findViewById(R.id.imgSelectSSID).performClick();
        // The router list sits in a PopupWindow rather than a dialog, so it is found through the
        // application's shadow as the latest popup shown.
        ListView routers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvModer);
        shadowOf(routers).performItemClick(position);
    }

    /** 确定, then 确定 in the hotspot reminder. */
    private static void submit(Activity screen) {
        screen.findViewById(R.id.submit).performClick();
        // The reminder appears on every tap, before the fields are checked, which is why the
        // empty-field tests also go through it.
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确保手机已经连接该模块的热点", shadowOf(reminder).getMessage().toString());
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the confirm button posted, so validation toasts can be
        // asserted as soon as submit returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void check(Activity screen, int radio) {
        ((RadioButton) screen.findViewById(radio)).setChecked(true);
    }

    @Test
    public void the08kGetsItsPacketFromTheScanListsRouterAndTheLogShowsBothWays() throws Exception {
        APConfigActivity screen = apConfig("127.0.0.31", "08K");
        pickRouter(screen, 1);
        assertEquals("Office", ((EditText) screen.findViewById(R.id.tvSSID)).getText().toString());
        ((EditText) screen.findViewById(R.id.etPWD)).setText("pass1234");
        check(screen, R.id.rb_08k);
        submit(screen);
        // The module answers on another thread, so the test polls the log, where sent and received
        // lines carry different prefixes.
        TestEnv.waitFor("the module's answer", () -> log(screen).contains("\n接收：ok"));
        // The command is logged with its hlkAT prefix and CRLF ending.
        assertTrue(log(screen), log(screen).contains("\n发送：hlkATat+Netmode=2\r\n"));
        assertEquals("Office", module.get("STASsid"));
        assertEquals("pass1234", module.get("STAPasswd"));
        assertEquals("2", module.get("Netmode"));
    }

    @Test
    public void theM30StepsThroughItsCommandsOnEachOkToTheEnd() throws Exception {
        APConfigActivity screen = apConfig("127.0.0.32", "M30");
        ((EditText) screen.findViewById(R.id.tvSSID)).setText("HomeRouter");
        ((EditText) screen.findViewById(R.id.etPWD)).setText("pass1234");
        check(screen, R.id.rb_m30);
        submit(screen);
        TestEnv.waitFor("the end message", () -> "AT指令已全部发送完成！".equals(ShadowToast.getTextOfLatestToast()));
        String log = log(screen);
        // Each command waits for the previous ok. The lengths are derived from the inputs:
        // HomeRouter gives Sssidl=10 and pass1234 gives Spwl=8.
        for (String command : new String[]{"WM=2", "WA=0", "Sssid=HomeRouter", "Sssidl=10", "Sam=9", "Spw=pass1234", "Spwl=8", "dhcp=1", "Rb=1"}) {
            assertTrue(command + " in " + log, log.contains("\n发送：hlkATat+" + command + "\r"));
        }
        assertTrue(log, log.contains("\n接收：：：：：ok"));
        assertEquals("HomeRouter", module.get("Sssid"));
        assertEquals("pass1234", module.get("Spw"));
        assertEquals("1", module.get("Rb"));
    }

    @Test
    public void theM50StepsThroughItsFiveCommandsByTheModulesEchoes() throws Exception {
        APConfigActivity screen = apConfig("127.0.0.33", "M50");
        ((EditText) screen.findViewById(R.id.tvSSID)).setText("HomeRouter");
        ((EditText) screen.findViewById(R.id.etPWD)).setText("pass1234");
        check(screen, R.id.rb_m50);
        submit(screen);
        // The M50 moves on when its command comes back echoed. The test therefore waits for the
        // last command and then for the echo, which has the at+ form without the hlkAT prefix.
        TestEnv.waitFor("the last command", () -> log(screen).contains("发送：hlkATat+Rb=1"));
        TestEnv.waitFor("its echo", () -> log(screen).contains("接收：at+Rb=1"));
        assertTrue(log(screen), log(screen).contains("接收：at+Sssid=HomeRouter\r\nok"));
        assertEquals("HomeRouter", module.get("Sssid"));
        assertEquals("pass1234", module.get("Spw"));
        assertEquals("1", module.get("SAVE"));
    }

    @Test
    public void itAsksForANetworkAndAModelAndItsLinksOpenTheirScreens() throws Exception {
        APConfigActivity screen = apConfig("127.0.0.34", "08K");
        check(screen, R.id.rb_08k);
        submit(screen);
        // Nothing is typed in the SSID field, so confirming the reminder gives the
        // choose-a-network toast.
        assertEquals("请选择网络", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.tvSSID)).setText("   ");
        // Reset so the next assert sees a new toast rather than the one left from the first
        // submit.
        ShadowToast.reset();
        // An SSID of only spaces is refused the same way, so the field is checked after trimming.
        submit(screen);
        assertEquals("请选择网络", ShadowToast.getTextOfLatestToast());
        ((RadioButton) screen.findViewById(R.id.rb_08k)).setChecked(false);
        ((android.widget.RadioGroup) screen.findViewById(R.id.rb_type)).clearCheck();
        ((EditText) screen.findViewById(R.id.tvSSID)).setText("HomeRouter");
        // Both the radio button and its group are cleared so no model is selected, leaving only
        // the model check to fail.
        submit(screen);
        assertEquals("请选择型号", ShadowToast.getTextOfLatestToast());
        // The pause gives any send time to arrive. The module still holds its starting STASsid, so
        // nothing was sent after the refusal.
        Thread.sleep(300);
        assertEquals("HLK-STA", module.get("STASsid"));

        // Clearing the log leaves only its header line.
        screen.findViewById(R.id.tvClear).performClick();
        assertEquals("发送日志：", log(screen));
        screen.findViewById(R.id.tv_updatewifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.tvLuYou).performClick();
        Intent router = shadowOf(screen).getNextStartedActivity();
        assertEquals(LuYouConfigActivity.class.getName(), router.getComponent().getClassName());
    }

    @Test
    public void theRouterScreenListsTheModulesSsidsAndConfiguresAn08k() throws Exception {
        // The module is given two SSIDs of its own, which the router screen asks for with
        // ScanSSID=? and lists instead of the phone's scan.
        APConfigActivity ap = apConfig("127.0.0.35", "08K", "Router1", "Router2");
        ap.findViewById(R.id.tvLuYou).performClick();
        LuYouConfigActivity screen = Robolectric.buildActivity(LuYouConfigActivity.class, shadowOf(ap).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.tvRefresh).performClick();
        TestEnv.waitFor("the module's SSIDs", () -> "搜索到：2个热点！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(log(screen), log(screen).contains("\n发送：hlkATat+ScanSSID=?"));
        ((EditText) screen.findViewById(R.id.tvSSID)).setText("  ");
        check(screen, R.id.rb_08k);
        submit(screen);
        assertEquals("请选择网络", ShadowToast.getTextOfLatestToast());
        // Position 1 is Router2, the module's second SSID, not the phone's Office.
        pickRouter(screen, 1);
        assertEquals("Router2", ((EditText) screen.findViewById(R.id.tvSSID)).getText().toString());
        ((EditText) screen.findViewById(R.id.etPWD)).setText("secret99");
        check(screen, R.id.rb_08k);
        submit(screen);
        TestEnv.waitFor("the module's answer", () -> log(screen).contains("\n接收：ok"));
        assertTrue(log(screen), log(screen).contains("发送：hlkATat+Netmode=2\r\n"));
        assertEquals("Router2", module.get("STASsid"));
        assertEquals("secret99", module.get("STAPasswd"));
    }

    @Test
    public void theSendersBuiltWithoutAScreenConfigureTheModuleToo() throws Exception {
        WifiManager wifi = TestEnv.wifi("127.0.0.36");
        module = new HlkModule("127.0.0.36", "HLK-RM58S", "ACCF23000036", "M50");
        module.start();
        // The three senders run without any screen against one module whose model is M50. Each
        // check only reads the keys that sender writes.
        new AKey08kConfiguration("Router8", "6", "pass0008", wifi).startConfiguration();
        TestEnv.waitFor("the 08k's router", () -> "Router8".equals(module.get("STASsid")));
        AKeyConfiguration m30 = new AKeyConfiguration("Router3", "pass0003", wifi);
        // The M30 sender gets its Handler before startConfiguration; the other two run without
        // one.
        m30.setHandler(new Handler(Looper.getMainLooper()));
        m30.startConfiguration();
        TestEnv.waitFor("the M30's router", () -> "Router3".equals(module.get("Sssid")));
        m30.stopSend();
        // stopSend must leave the sender's UDP socket closed, read by reflection.
        assertTrue(socket(m30).isClosed());
        AKeym50Configuration m50 = new AKeym50Configuration("Router5", "pass0005", wifi);
        m50.startConfiguration();
        TestEnv.waitFor("the M50's save", () -> "Router5".equals(module.get("Sssid")) && "1".equals(module.get("SAVE")));
        m50.stopSend();
        assertTrue(socket(m50).isClosed());
    }

    /** A sender's UDP socket. */
    private static DatagramSocket socket(Object sender) throws Exception {
        // getDeclaredField sees only fields declared on the sender's own class, not inherited
        // ones, so each sender class must declare udpSocket itself.
        Field field = sender.getClass().getDeclaredField("udpSocket");
        field.setAccessible(true);
        return (DatagramSocket) field.get(sender);
    }

    @Test
    public void aModuleThatNeverAnswersEndsInFailureForEachModel() throws Exception {
        APConfigActivity screen = apConfig("127.0.0.37", "08K");
        // The phone moves to a hotspot where no module answers.
        TestEnv.wifi("127.0.0.47");
        ((EditText) screen.findViewById(R.id.tvSSID)).setText("HomeRouter");
        // Nothing listens at the new address, so each model's submit goes unanswered.
        for (int model : new int[]{R.id.rb_08k, R.id.rb_m30, R.id.rb_m50}) {
            check(screen, model);
            submit(screen);
        }
        TestEnv.waitFor("the M30's failure", () -> ShadowToast.showedToast("配置失败，请重试！"));
        // split with limit -1 keeps trailing empty pieces, so two failure lines, the 08k's and the
        // M50's, give three pieces even when the second ends the log.
        TestEnv.waitFor("the 08k's and the M50's failure", () -> log(screen).split("接收：配置失败，请重试！", -1).length == 3);
        assertFalse(ShadowToast.showedToast("AT指令已全部发送完成！"));
    }

    @Test
    public void theM50SendsEachCommandAgainUntilItsEchoComes() throws Exception {
        APConfigActivity screen = apConfig("127.0.0.38", "08K");
        // The phone moves to the hotspot of a module that loses the first copy of each command
        // and echoes the second.
        TestEnv.wifi("127.0.0.48");
        // A thread-safe list, because the receiving thread adds to it while the test thread reads
        // it.
        List<String> heard = new CopyOnWriteArrayList<>();
        // The socket takes the command port 988 at the new address. Closing it when the try block
        // ends makes receive throw, which ends the thread's loop.
        try (DatagramSocket lossy = new DatagramSocket(new InetSocketAddress("127.0.0.48", 988))) {
            new Thread(() -> {
                Set<String> seen = new HashSet<>();
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                        lossy.receive(packet);
                        String command = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                        heard.add(command);
                        // HashSet.add returns false on a repeat, so the first copy of each command
                        // is dropped and only the second is echoed.
                        if (!seen.add(command)) {
                            // The echo drops the hlkAT prefix and appends CRLF and ok, the same
                            // form the M50 test gets from the module.
                            byte[] echo = (command.substring("hlkAT".length()) + "\r\nok").getBytes(StandardCharsets.UTF_8);
                            lossy.send(new DatagramPacket(echo, echo.length, packet.getSocketAddress()));
                        }
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            }).start();
            ((EditText) screen.findViewById(R.id.tvSSID)).setText("HomeRouter");
            check(screen, R.id.rb_m50);
            submit(screen);
            // Rb=1 comes after SAVE=1, so hearing it means SAVE=1 was echoed and the sender moved
            // on.
            TestEnv.waitFor("the reboot command", () -> heard.contains("hlkATat+Rb=1"));
        }
        // Exactly two copies of SAVE=1: the lost first one and the echoed second, with no third
        // send after the echo.
        assertEquals(2, heard.stream().filter("hlkATat+SAVE=1"::equals).count());
    }

    /** The phone's network as Android announces it; null is no network. */
    private static void network(NetworkInfo info) {
        // Sets the active network on ConnectivityManager's shadow and broadcasts
        // CONNECTIVITY_ACTION. Idling the main looper delivers the broadcast to registered
        // receivers before the helper returns.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configurationEndsWhenThePhoneLeavesTheWifiItWasSentOn() throws Exception {
        APConfigActivity screen = apConfig("127.0.0.39", "08K");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        network(wifi);
        // Losing the network before any submit ends nothing, so the end toast must be absent.
        network(null);
        assertFalse(ShadowToast.showedToast("配置结束！"));
        network(wifi);
        ((EditText) screen.findViewById(R.id.tvSSID)).setText("HomeRouter");
        check(screen, R.id.rb_08k);
        submit(screen);
        // Once a configuration has been sent, losing the network shows the end toast.
        network(null);
        assertTrue(ShadowToast.showedToast("配置结束！"));
    }
}
