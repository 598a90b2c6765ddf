package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 6: one-key configuration through the module's hotspot; the phone's gateway is the
 * stand-in module.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyJobsTest {
    private HlkModule module;

    @Before
    public void grantLocation() {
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
        return Robolectric.buildActivity(APConfigActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static String log(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvLog)).getText().toString();
    }

    /** Picks a router in the screen's Wi-Fi popup. */
    private static void pickRouter(Activity screen, int position) {
        screen.findViewById(R.id.imgSelectSSID).performClick();
        ListView routers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvModer);
        shadowOf(routers).performItemClick(position);
    }

    /** 确定, then 确定 in the hotspot reminder. */
    private static void submit(Activity screen) {
        screen.findViewById(R.id.submit).performClick();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确保手机已经连接该模块的热点", shadowOf(reminder).getMessage().toString());
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
        TestEnv.waitFor("the module's answer", () -> log(screen).contains("\n接收：ok"));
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
        assertEquals("请选择网络", ShadowToast.getTextOfLatestToast());
        ((RadioButton) screen.findViewById(R.id.rb_08k)).setChecked(false);
        ((android.widget.RadioGroup) screen.findViewById(R.id.rb_type)).clearCheck();
        ((EditText) screen.findViewById(R.id.tvSSID)).setText("HomeRouter");
        submit(screen);
        assertEquals("请选择型号", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals("HLK-STA", module.get("STASsid"));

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
        APConfigActivity ap = apConfig("127.0.0.35", "08K", "Router1", "Router2");
        ap.findViewById(R.id.tvLuYou).performClick();
        LuYouConfigActivity screen = Robolectric.buildActivity(LuYouConfigActivity.class, shadowOf(ap).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.tvRefresh).performClick();
        TestEnv.waitFor("the module's SSIDs", () -> "搜索到：2个热点！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(log(screen), log(screen).contains("\n发送：hlkATat+ScanSSID=?"));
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
}
