/*
 * Tests reading and writing a module's parameters over its AT command channel from the three
 * screens a long press in the device list offers. open sets the phone's Wi-Fi, starts an HlkModule
 * and waits for the device list to show it. It then long-presses the only row, picks a dialog item
 * (0 for ATControlActivity, 1 for EditM30Paramter, 2 for EditM50Activity), builds that screen from
 * the started intent and keeps its controller. Each screen queries on opening; tests wait for the
 * answer, edit fields or pick popup values, commit, compare what module.get holds, and query again
 * to see the values come back.
 */
package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.stubs.HlkModule;
import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.udp_tcp_demo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Issue 5: a module's parameters read and set by AT command, each screen opened as the device
 * list's long press opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterJobsTest {
    private HlkModule module;
    /**
     * Kept from open so a test can drive the screen's lifecycle through to destroy.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void stopModule() throws Exception {
        if (module != null) {
            module.stop();
        }
    }

    /** A stand-in module, the device list that finds it, and the screen its long press opens. */
    private <T extends Activity> T open(String ip, String name, String model, int item, Class<T> screen) throws Exception {
        TestEnv.wifi(ip);
        module = new HlkModule(ip, name, "ACCF2300" + ip.replace(".", "").substring(3), model);
        module.start();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lvDevice);
        // Exactly one row, so the long press at position 0 is on this module.
        TestEnv.waitFor("the module listed", () -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        // The listener is called directly with the first row's view, as a long press would call
        // it; populateItems has already laid the rows out.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The intent carries the module's DeviceInfoCache under the key Device, and its address
        // must be the module's.
        assertEquals(ip, ((DeviceInfoCache) intent.getSerializableExtra("Device")).getIp());
        // The screen starts its first query while being set up, since the tests wait for its
        // answer without tapping anything.
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        controller = opened;
        return opened.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A tap, then the main thread runs what it posted (ButterKnife's debouncing takes a post). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a value in the screen's picker popup. */
    private static void pick(View opener, int position) {
        click(opener);
        // The picker is the latest PopupWindow, and its lvSelect list holds the choices by
        // position.
        ListView values = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvSelect);
        shadowOf(values).performItemClick(position);
    }

    /** Sets parameters on the module as another AT client would. */
    private static void set(String ip, String commands) throws Exception {
        // A fresh socket sends all the lines in one packet to port 988. The 200 ms pause lets the
        // module apply them before the screen queries.
        try (DatagramSocket client = new DatagramSocket()) {
            byte[] data = commands.getBytes(StandardCharsets.UTF_8);
            client.send(new DatagramPacket(data, data.length, new InetSocketAddress(ip, 988)));
        }
        Thread.sleep(200);
    }

    /** The live java.util.Timer threads. */
    private static Set<Thread> timers() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, so this set holds every
        // live Timer thread in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    private static void waitForToast(String text) throws InterruptedException {
        TestEnv.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void atControlQueriesEveryFieldAndCommitsPickedValuesInOnePacket() throws Exception {
        ATControlActivity screen = open("127.0.0.21", "HLK-RM58S", "M30", 0, ATControlActivity.class);
        // The opening query fills every field. STA mode shows llSTA, and a TCP server port shows
        // its local port row but not the remote address row.
        waitForToast("查询成功！");
        View port1 = screen.findViewById(R.id.layoutPortOne);
        View port2 = screen.findViewById(R.id.layoutPortTwo);
        // The selected mode's view carries the tag true.
        assertEquals(true, screen.findViewById(R.id.tvMode2).getTag());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSTA).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llAP).getVisibility());
        assertEquals("192.168.16.254", text(screen, R.id.edLanIp));
        assertEquals("HLK-AP", text(screen, R.id.edApMingCheng));
        assertEquals("NONE", text(screen, R.id.edApJiaMi));
        assertEquals("HLK-STA", text(screen, R.id.edStaMingCheng));
        assertEquals("WPA2_AES", text(screen, R.id.edStaJiaMi));
        assertEquals("192.168.1.100", text(screen, R.id.edWanIp));
        assertEquals("TCP服务器", text(port1, R.id.edLei));
        assertEquals(View.VISIBLE, port1.findViewById(R.id.rlBenDuan).getVisibility());
        assertEquals(View.GONE, port1.findViewById(R.id.rlYuanIp).getVisibility());
        assertEquals("8080", text(port1, R.id.edBenDuan));
        assertEquals("115200", text(port1, R.id.edBtl));
        assertEquals("无", text(port2, R.id.edLei));
        assertEquals("9600", text(port2, R.id.edBtl));

        // Popup positions map to stored values: baud index 3 is stored as 9600, and parity index 1
        // is stored as 1 and shown as EVEN on the next query. Type index 2 is stored as 2, a TCP
        // client, which shows the remote address row.
        pick(port1.findViewById(R.id.imgBtl), 3);
        pick(port1.findViewById(R.id.imgJyw), 1);
        pick(port2.findViewById(R.id.imgLei), 2);
        assertEquals(View.VISIBLE, port2.findViewById(R.id.rlYuanIp).getVisibility());
        ((EditText) port2.findViewById(R.id.edYuanIp)).setText("192.168.1.50");
        ((EditText) port2.findViewById(R.id.edYuanDuan)).setText("9000");
        ((EditText) port2.findViewById(R.id.edBenDuan)).setText("9001");
        ((EditText) screen.findViewById(R.id.edStaMingCheng)).setText("MyRouter");
        ShadowToast.reset();
        click(screen.findViewById(R.id.btnCommit));
        waitForToast("操作成功！");
        assertEquals("9600", module.get("SBaud0"));
        assertEquals("1", module.get("SPari0"));
        assertEquals("2", module.get("NProType1"));
        assertEquals("192.168.1.50", module.get("NDomain1"));
        assertEquals("MyRouter", module.get("STASsid"));

        ((EditText) port1.findViewById(R.id.edBtl)).setText("");
        // Cleared because the first query left the same success toast, which would satisfy the
        // wait at once.
        ShadowToast.reset();
        click(screen.findViewById(R.id.tvQuery));
        waitForToast("查询成功！");
        // The emptied baud field is filled again from the module, showing that the commit stored
        // 9600.
        assertEquals("9600", text(port1, R.id.edBtl));
        assertEquals("EVEN", text(port1, R.id.edJyw));
        assertEquals("TCP客户端", text(port2, R.id.edLei));
        assertEquals("192.168.1.50", text(port2, R.id.edYuanIp));
        assertEquals("MyRouter", text(screen, R.id.edStaMingCheng));
    }

    @Test
    public void atControlKeepsItsFieldsOnAReplyWithTheWrongLineCountAndToastsWithNoModule() throws Exception {
        ATControlActivity screen = open("127.0.0.22", "HLK-RM58S", "M30", 0, ATControlActivity.class);
        waitForToast("查询成功！");
        View port2 = screen.findViewById(R.id.layoutPortTwo);
        Bundle reply = new Bundle();
        reply.putInt("DEVICE_NUMBER", 3);
        reply.putString("DEVICE_DATA", "1\r\n2\r\n3\r\n4\r\n5\r\n6\r\n7\r\n8\r\n9\r\n10\r\n11\r\n12");
        // A reply that claims 3 devices but carries 12 lines is handed to the screen's handler
        // under what 666888, and the fields must stay as they were.
        screen.handler.sendMessage(Message.obtain(screen.handler, 666888, reply));
        // hasMessages turns false once the message has been taken from the queue for handling.
        TestEnv.waitFor("the reply handled", () -> !screen.handler.hasMessages(666888));
        assertEquals("9600", text(port2, R.id.edBtl));
        assertEquals("8080", text(screen.findViewById(R.id.layoutPortOne), R.id.edBenDuan));

        // Static WAN address ticked in STA mode, then RJ45 mode, which shows it unticked.
        click(screen.findViewById(R.id.tvJingIP));
        click(screen.findViewById(R.id.tvMode1));
        ShadowToast.reset();
        click(screen.findViewById(R.id.btnCommit));
        waitForToast("操作成功！");
        // Committing in RJ45 mode stores Netmode 1 and Dhcpc 1, so the tick made in STA mode is
        // not carried over.
        assertEquals("1", module.get("Netmode"));
        assertEquals("1", module.get("Dhcpc"));

        click(screen.findViewById(R.id.tvMode0));
        ((EditText) screen.findViewById(R.id.edLanIp)).setText("");
        click(screen.findViewById(R.id.btnCommit));
        // An empty LAN IP in mode 0 is refused with a toast at once, so no wait is needed.
        assertEquals("LAN IP地址不完整", ShadowToast.getTextOfLatestToast());

        // The field is nulled so @After does not stop the module twice. The next query goes
        // unanswered, ends with the network failure toast, and the fields keep their values.
        module.stop();
        module = null;
        ShadowToast.reset();
        click(screen.findViewById(R.id.tvQuery));
        waitForToast("操作失败，请检查网络！");
        assertEquals("9600", text(port2, R.id.edBtl));
    }

    @Test
    public void editM30ShowsTheModuleRefusesAnEmptyFieldAndCommitsTheRest() throws Exception {
        // Snapshot of the Timer threads before the screen exists, compared once the screen is
        // destroyed.
        Set<Thread> timersBefore = timers();
        EditM30Paramter screen = open("127.0.0.23", "HLK-RM58S", "M30", 1, EditM30Paramter.class);
        // This screen fills its fields as single answers arrive, and edTzw is filled by the last
        // query, so its value 1 marks the end.
        TestEnv.waitFor("the last query's answer", () -> text(screen, R.id.edTzw).equals("1"));
        assertTrue(((RadioButton) screen.findViewById(R.id.rbMode)).isChecked());
        assertFalse(((RadioButton) screen.findViewById(R.id.rbMode2)).isChecked());
        assertEquals("HLK-STA", text(screen, R.id.edStaMingCheng));
        assertEquals("WPA/WPA2_AES", text(screen, R.id.edStaJiaMi));
        // A ticked tvJingIP hides the WAN address row.
        assertTrue(((CheckBox) screen.findViewById(R.id.tvJingIP)).isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.rlWanIp).getVisibility());
        assertEquals("TCP服务器", text(screen, R.id.edLei));
        assertEquals("NONE", text(screen, R.id.edJyw));
        assertEquals("115200", text(screen, R.id.edBtl));

        ((EditText) screen.findViewById(R.id.edStaMingCheng)).setText("NewNet");
        ((EditText) screen.findViewById(R.id.edWanZi)).setText("");
        click(screen.findViewById(R.id.btnCommit));
        assertEquals("子网掩码不能为空", ShadowToast.getTextOfLatestToast());
        // An empty mask is refused before anything is sent: after half a second the module still
        // holds the old Sssid.
        Thread.sleep(500);
        assertEquals("HLK-STA", module.get("Sssid"));

        ((EditText) screen.findViewById(R.id.edWanZi)).setText("255.255.0.0");
        pick(screen.findViewById(R.id.imgBtl), 3);
        // A TCP server has no remote address: its hidden row may be empty.
        ((EditText) screen.findViewById(R.id.edYuanIp)).setText("");
        click(screen.findViewById(R.id.btnCommit));
        waitForToast("数据发送完成");
        // Values come from the form: Sssidl is the length of NewNet, 6; baud index 3 is 9600; UIp
        // keeps the address the query read.
        assertEquals("192.168.1.10", module.get("UIp"));
        assertEquals("NewNet", module.get("Sssid"));
        assertEquals("6", module.get("Sssidl"));
        assertEquals("255.255.0.0", module.get("mask"));
        assertEquals("9600", module.get("Ub"));

        ((EditText) screen.findViewById(R.id.edStaMingCheng)).setText("");
        ((EditText) screen.findViewById(R.id.edTzw)).setText("");
        click(screen.findViewById(R.id.tvQuery));
        TestEnv.waitFor("the new query's last answer", () -> text(screen, R.id.edTzw).equals("1"));
        // Both cleared fields are filled again by the new query with the committed values.
        assertEquals("NewNet", text(screen, R.id.edStaMingCheng));
        assertEquals("9600", text(screen, R.id.edBtl));

        ((EditText) screen.findViewById(R.id.edStaJiaMi)).setText("");
        click(screen.findViewById(R.id.btnCommit));
        assertEquals("加密方式不能为空", ShadowToast.getTextOfLatestToast());

        // After pause, stop and destroy, no Timer thread may be alive that was not alive before
        // opening, so the screen's timers end with it.
        controller.pause().stop().destroy();
        TestEnv.waitFor("the screen's timers to end", () -> timersBefore.containsAll(timers()));
    }

    @Test
    public void editM30InApModeKeepsDhcpOffAndRefusesAnEmptyEncryption() throws Exception {
        EditM30Paramter screen = open("127.0.0.25", "HLK-RM58S", "M30", 1, EditM30Paramter.class);
        TestEnv.waitFor("the first query's last answer", () -> text(screen, R.id.edTzw).equals("1"));
        set("127.0.0.25", "hlkATat+WA=1\r\nhlkATat+dhcp=1\r\n");
        ((EditText) screen.findViewById(R.id.edTzw)).setText("");
        // set has put the module in AP mode with dhcp 1, and edTzw was cleared so that its refill
        // marks the end of this query.
        click(screen.findViewById(R.id.tvQuery));
        TestEnv.waitFor("the AP query's last answer", () -> text(screen, R.id.edTzw).equals("1"));
        // AP mode checks rbMode2, unticks tvJingIP and shows the WAN row.
        assertTrue(((RadioButton) screen.findViewById(R.id.rbMode2)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.tvJingIP)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlWanIp).getVisibility());

        ((EditText) screen.findViewById(R.id.edStaJiaMi)).setText("");
        click(screen.findViewById(R.id.btnCommit));
        assertEquals("加密方式不能为空", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        // Aam still 0 after half a second shows the refused commit sent nothing.
        assertEquals("0", module.get("Aam"));

        // Encryption at popup position 4 is stored as Aam 7, and dhcp is committed as 0 in AP mode
        // even though the module held 1.
        pick(screen.findViewById(R.id.imgStaJiaMi), 4);
        click(screen.findViewById(R.id.btnCommit));
        waitForToast("数据发送完成");
        assertEquals("7", module.get("Aam"));
        assertEquals("0", module.get("dhcp"));
    }

    @Test
    public void editM50ReadsTheEchoFormAndCommitsTheModeAndValues() throws Exception {
        // Dialog item 2 opens the M50 screen, whose query answers echo the command before the
        // value.
        EditM50Activity screen = open("127.0.0.24", "HLK-RM58S_M50", "M50", 2, EditM50Activity.class);
        // edBenDuan, the local port, is filled last, so 8080 marks the end of the first query.
        TestEnv.waitFor("the last query's answer", () -> text(screen, R.id.edBenDuan).equals("8080"));
        assertTrue(((RadioButton) screen.findViewById(R.id.rbMode)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSTA).getVisibility());
        assertEquals("HLK-STA", text(screen, R.id.edStaMingCheng));
        assertEquals("HLK-AP", text(screen, R.id.edApMingCheng));
        assertEquals("6", text(screen, R.id.edApXindao));
        assertEquals("NONE", text(screen, R.id.edJyw));
        assertEquals("TCP服务器", text(screen, R.id.edLei));

        ((EditText) screen.findViewById(R.id.edBtl)).setText("");
        click(screen.findViewById(R.id.btnCommit));
        // An empty baud rate is refused with a toast before anything is sent.
        assertEquals("波特率不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edBtl)).setText("57600");
        ((RadioButton) screen.findViewById(R.id.rbMode1)).setChecked(true);
        // Checking rbMode1 switches to AP mode and shows the AP panel, whose name is committed as
        // Assid along with WA 1.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llAP).getVisibility());
        ((EditText) screen.findViewById(R.id.edApMingCheng)).setText("M50-AP");
        click(screen.findViewById(R.id.btnCommit));
        waitForToast("数据发送完成");
        assertEquals("1", module.get("WA"));
        assertEquals("M50-AP", module.get("Assid"));
        assertEquals("57600", module.get("Ub"));

        ((RadioButton) screen.findViewById(R.id.rbMode)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edBtl)).setText("");
        // rbMode was checked and the baud cleared on screen only, so the query brings back the
        // module's AP mode and 57600.
        click(screen.findViewById(R.id.tvQuery));
        TestEnv.waitFor("the new query", () -> text(screen, R.id.edBtl).equals("57600"));
        assertTrue(((RadioButton) screen.findViewById(R.id.rbMode1)).isChecked());
        assertEquals("M50-AP", text(screen, R.id.edApMingCheng));
    }
}
