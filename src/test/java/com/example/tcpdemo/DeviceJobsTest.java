/*
 * Runs the app's screens under Robolectric against HlkModule servers on loopback addresses. It
 * covers search and storage of modules, the splash screen, control over TCP, saved commands and
 * the M50 demo panel. Each test starts its modules through module, which records them so
 * stopModules shuts them all down afterwards. Screens are opened through open, which checks the
 * intent the previous screen started and builds the next screen from it, so extras pass through as
 * they do in the app. Answers arrive from other threads, so checks wait through TestEnv.waitFor.
 */
package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.stubs.HlkModule;
import com.example.tcpdemo.smartlink.FindDeviceInfoHLK;
import com.example.udp_tcp_demo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 4: find modules and work one over TCP, against stand-in modules on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Holds every module started in a test, so stopModules can free them even after a failed
     * assertion.
     */
    private final List<HlkModule> modules = new ArrayList<>();

    @After
    public void stopModules() throws Exception {
        for (HlkModule module : modules) {
            module.stop();
        }
    }

    private HlkModule module(String ip, String name, String mac, String model) throws Exception {
        HlkModule module = new HlkModule(ip, name, mac, model);
        module.start();
        modules.add(module);
        return module;
    }

    /**
     * Building from the started intent carries its extras, such as DEVICE and DEVICE_MAC, into the
     * new screen.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The device list after its first search has listed count modules. */
    private static DeviceListActivity deviceList(int count) throws Exception {
        // setup runs onCreate, which starts the first search.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lvDevice);
        TestEnv.waitFor(count + " modules listed", () -> rows.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void searchListsModulesAndStoredOnesOnceAndTakesANewAddress() throws Exception {
        TestEnv.wifi("127.0.0.3");
        module("127.0.0.3", "HLK-RM58S", "ACCF23000003", "M30");
        HlkModule moving = module("127.0.0.4", "HLK-RM58S_M50", "ACCF23000004", "M50");
        SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication(), SQLiteHelper.DB_NAME, null, 1).getWritableDatabase();
        // A stored module that no search will find, written to the citys table before the screen
        // opens.
        db.execSQL("INSERT INTO citys(ip, name, mac) VALUES ('127.0.0.9', 'HLK-RM58S', 'ACCF23000009')");
        db.close();

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lvDevice);
        // Stored rows show straight away and first, before any search answer is handled.
        assertTrue(TestEnv.rows(rows).startsWith("HLK-RM58S 127.0.0.9\n"));
        // Three rows: the stored one plus the two modules found.
        TestEnv.waitFor("both modules listed", () -> rows.getAdapter().getCount() == 3);
        String shown = TestEnv.rows(rows);
        assertTrue(shown, shown.contains("HLK-RM58S 127.0.0.3\n"));
        assertTrue(shown, shown.contains("HLK-RM58S_M50 127.0.0.4\n"));

        // The M50 comes back on another address: a new search moves its row and adds nothing.
        moving.stop();
        // Same MAC, new address.
        module("127.0.0.5", "HLK-RM58S_M50", "ACCF23000004", "M50");
        list.findViewById(R.id.tvSearch).performClick();
        TestEnv.waitFor("the new address", () -> TestEnv.rows(rows).contains("HLK-RM58S_M50 127.0.0.5\n"));
        // Still three rows, because the answer matched on MAC and only the IP changed.
        assertEquals(3, rows.getAdapter().getCount());

        // What a search found is stored: it shows when the screen opens again.
        DeviceListActivity again = Robolectric.buildActivity(DeviceListActivity.class).create().get();
        // The rows of a freshly created screen carry the new IP, so the handler wrote it to the
        // table.
        String stored = TestEnv.rows(again.findViewById(R.id.lvDevice));
        assertTrue(stored, stored.contains("HLK-RM58S_M50 127.0.0.5\n"));
        assertEquals(3, ((ListView) again.findViewById(R.id.lvDevice)).getAdapter().getCount());

        // A reply that names the module but holds no MAC is passed over.
        assertNull(new FindDeviceInfoHLK().parseDeviceInfo("HLK-RM58S", "127.0.0.3"));
        // The device table's columns can be renamed.
        SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication(), SQLiteHelper.DB_NAME, null, 1);
        SQLiteDatabase renamed = helper.getWritableDatabase();
        helper.updateColumn(renamed, "name", "title", "text");
        // The renamed column keeps its place among the others.
        assertEquals(Arrays.asList("_id", "ip", "title", "mac"), Arrays.asList(renamed.rawQuery("SELECT * FROM citys", null).getColumnNames()));
        renamed.close();
    }

    @Test
    public void backDuringTheSplashOpensNoDeviceList() throws Exception {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Thread.sleep(300);
        // The splash is torn down 300 ms after setup; then two seconds of main-looper time let any
        // delayed task come due.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Nothing may have been started by then.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void aTappedModuleIsWorkedOverTcpAndShowsOfflineWhenItGoesAway() throws Exception {
        TestEnv.wifi("127.0.0.6");
        HlkModule module = module("127.0.0.6", "HLK-RM58S", "ACCF23000006", "M30");
        DeviceListActivity list = deviceList(1);
        // Tapping the row opens a TCP connection to the module and starts the control screen.
        shadowOf((ListView) list.findViewById(R.id.lvDevice)).performItemClick(0);
        ControlDeviceActivity control = open(list, ControlDeviceActivity.class);
        TextView log = control.findViewById(R.id.tvInfo);
        // The study button stays hidden for a module named HLK-RM58S; the M50 test expects it
        // shown for HLK-RM58S_M50.
        assertEquals(View.GONE, control.findViewById(R.id.btn_study_model).getVisibility());

        ListView commands = control.findViewById(R.id.cmd_list);
        // The first command's frame goes to the module, which answers.
        shadowOf(commands).performItemClick(0);
        TestEnv.waitFor("the module's answer in the log", () -> log.getText().toString().contains("接收数据：aa01000100ff0000ff0000ff0000ff000064f5bb"));
        // Each log line is a time, a space, a label and the data, ending in CRLF; (?s) lets .*
        // cross lines inside the answer.
        assertTrue(log.getText().toString(), log.getText().toString().matches(
                "(?s)\\d\\d:\\d\\d:\\d\\d 发送数据：aa01000100ff0000ff0000ff0000ff000064f5bb\r\n\\d\\d:\\d\\d:\\d\\d 接收数据：.*MAC:ACCF23000006\r\n"));

        // Auto-reply sends back what arrives; the stand-in echoes, so it keeps coming back.
        Button auto = control.findViewById(R.id.btnAutoReturn);
        auto.performClick();
        assertEquals("自动回复：已开启", auto.getText().toString());
        shadowOf(commands).performItemClick(1);
        // Two sends of this frame split the log into three pieces, so more than two pieces means
        // at least one send came from the auto-reply.
        TestEnv.waitFor("the answer sent back", () -> log.getText().toString().split("发送数据：aa01000101").length > 2);
        auto.performClick();
        assertEquals("自动回复：已关闭", auto.getText().toString());
        // Lets echoes still in flight arrive before the clear, so the empty log below is not
        // refilled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        control.findViewById(R.id.tvClear).performClick();
        assertEquals("", log.getText().toString());

        // Stopping the module ends the connection, and the screen must show offline.
        module.stop();
        TestEnv.waitFor("离线", () -> ((TextView) control.findViewById(R.id.tvState)).getText().toString().equals("离线"));
    }

    @Test
    public void commandsAreSavedListedAgainAndDeleted() throws Exception {
        TestEnv.wifi("127.0.0.7");
        // The screen is opened directly with the extras the device list would pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlDeviceActivity.class)
                .putExtra("DEVICE", device("HLK-RM58S", "127.0.0.7", "ACCF23000007")).putExtra("DEVICE_MAC", "ACCF23000007");
        ActivityController<ControlDeviceActivity> controller = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup();
        ControlDeviceActivity control = controller.get();
        ListView commands = control.findViewById(R.id.cmd_list);
        // Eight rows before any command is saved.
        assertEquals(8, commands.getAdapter().getCount());

        control.findViewById(R.id.btn_cmd).performClick();
        CreateCommandActivity create = open(control, CreateCommandActivity.class);
        // The MAC passes from the control screen to the create screen.
        assertEquals("ACCF23000007", create.getIntent().getStringExtra("DEVICE_MAC"));
        create.findViewById(R.id.btnSave).performClick();
        assertEquals("指令名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.edName)).setText("风扇开");
        create.findViewById(R.id.btnSave).performClick();
        // With a name but no data the second check fires, and the screen stays open.
        assertEquals("指令数据不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.edData)).setText("aa0300bb");
        create.findViewById(R.id.btnSave).performClick();
        assertTrue(create.isFinishing());
        // Runs the UPDATE_CMD broadcast so the control list reloads.
        shadowOf(Looper.getMainLooper()).idle();
        ListView shown = control.findViewById(R.id.cmd_list);
        assertEquals(9, shown.getAdapter().getCount());
        // The saved command is now the first of nine rows.
        assertTrue(TestEnv.rows(shown).startsWith("风扇开 aa0300bb\n"));
        controller.pause().stop().destroy();

        // A new screen still shows it, so it was stored and not just kept in memory.
        ControlDeviceActivity reopened = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup().get();
        ListView again = reopened.findViewById(R.id.cmd_list);
        assertTrue(TestEnv.rows(again).startsWith("风扇开 aa0300bb\n"));
        again.getOnItemLongClickListener().onItemLongClick(again, again.getChildAt(0), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the delete removes the command from the list and the table.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, again.getAdapter().getCount());
        ControlDeviceActivity third = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup().get();
        // A third screen no longer lists it.
        assertFalse(TestEnv.rows(third.findViewById(R.id.cmd_list)).contains("风扇开"));
    }

    /**
     * Builds the device extra by hand, as DeviceListActivity would pass it.
     */
    private static com.example.tcpdemo.smartlink.DeviceInfoCache device(String name, String ip, String mac) {
        com.example.tcpdemo.smartlink.DeviceInfoCache device = new com.example.tcpdemo.smartlink.DeviceInfoCache();
        device.setName(name);
        device.setIp(ip);
        device.setMac(mac);
        return device;
    }

    @Test
    public void theM50DemoPanelReadsItsSensorsDrivesTheMotorAndBlinksOnAnObstacle() throws Exception {
        TestEnv.wifi("127.0.0.8");
        HlkModule module = module("127.0.0.8", "HLK-RM58S_M50", "ACCF23000008", "M50");
        // Collects the hex of every RETURN_MESSAGE the app sends, from any connection.
        List<String> frames = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                frames.add(intent.getStringExtra("DEVICE_DATA"));
            }
        }, new IntentFilter("RETURN_MESSAGE"), Context.RECEIVER_NOT_EXPORTED);
        DeviceListActivity list = deviceList(1);
        shadowOf((ListView) list.findViewById(R.id.lvDevice)).performItemClick(0);
        ControlDeviceActivity control = open(list, ControlDeviceActivity.class);
        View study = control.findViewById(R.id.btn_study_model);
        // The study button is shown for the M50 module.
        assertEquals(View.VISIBLE, study.getVisibility());
        study.performClick();
        ShowDemoActivity demo = open(control, ShowDemoActivity.class);

        TextView light = demo.findViewById(R.id.tvGuang);
        // Waits for the first reading; the other two are checked once it has shown.
        TestEnv.waitFor("the light level", () -> light.getText().toString().equals("光强度：120cd"));
        assertEquals("温度：25.3℃", ((TextView) demo.findViewById(R.id.tvWen)).getText().toString());
        assertEquals("湿度：45.5%RH", ((TextView) demo.findViewById(R.id.tvShi)).getText().toString());
        // Another module's frames are not this panel's readings.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("RETURN_MESSAGE").setPackage(demo.getPackageName())
                .putExtra("DEVICE_DATA", "cc06ff0000000000000000dd").putExtra("DEVICE_MAC", "ACCF23000099"));
        // Handles the frame from the other MAC; the reading must not change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("光强度：120cd", light.getText().toString());

        // Each motor frame is answered with the direction and PWM it carried, which moves the bar.
        SeekBar bar = demo.findViewById(R.id.seekBar);
        // The bar is set, the button sends the frame, then the bar goes back to 0, so only the
        // module's answer can bring it back to 30.
        bar.setProgress(30);
        demo.findViewById(R.id.btnZheng).performClick();
        bar.setProgress(0);
        TestEnv.waitFor("forward at 30", () -> bar.getProgress() == 30);
        bar.setProgress(10);
        demo.findViewById(R.id.btnFan).performClick();
        bar.setProgress(0);
        // Waits both for the bar and for the answer frame in the list.
        TestEnv.waitFor("reverse at 10", () -> bar.getProgress() == 10 && frames.contains("cc01013c00000000000000dd"));
        bar.setProgress(40);
        // Releasing the bar sends its value without a direction button.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        bar.setProgress(0);
        TestEnv.waitFor("the bar's PWM", () -> bar.getProgress() == 40 && frames.contains("cc01015a00000000000000dd"));
        demo.findViewById(R.id.btnStop).performClick();
        TestEnv.waitFor("the stop frame's answer", () -> frames.contains("cc01020000000000000000dd"));
        // The stop frame leaves the bar where it was.
        assertEquals(40, bar.getProgress());

        View panel = demo.findViewById(R.id.rlParent);
        TextView obstacle = demo.findViewById(R.id.tvZhangAi);
        // With an obstacle reported, the text changes and the background alternates between
        // led_red and led_off.
        module.setObstacle(true);
        TestEnv.waitFor("the alarm", () -> obstacle.getText().toString().equals("有障碍物！"));
        TestEnv.waitFor("the blink", () -> shadowOf(panel.getBackground()).getCreatedFromResId() == R.drawable.led_red);
        TestEnv.waitFor("the blink", () -> shadowOf(panel.getBackground()).getCreatedFromResId() == R.drawable.led_off);
        module.setObstacle(false);
        TestEnv.waitFor("the alarm to stop", () -> obstacle.getText().toString().equals("无障碍物"));
        // After two seconds with no obstacle the panel must rest on led_off, so the blinking has
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.led_off, shadowOf(panel.getBackground()).getCreatedFromResId());
    }
}
