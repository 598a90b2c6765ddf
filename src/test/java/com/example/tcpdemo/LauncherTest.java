/*
 * Runs the app from its manifest's launcher intent, waits for the first screen to start the device
 * list, and checks that the list shows the module answering at the phone's Wi-Fi address. The
 * module is created with the test object but only started after TestEnv.wifi has set that address,
 * and the @After method stops it once the test ends, whatever the outcome.
 */
package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.stubs.HlkModule;
import com.example.udp_tcp_demo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: one stand-in module on 127.0.0.2, then the app's launcher activity started from its
 * launch intent, as Android starts it. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Its address matches the one passed to TestEnv.wifi, and its name is what the first row of
     * the device list must show.
     */
    private final HlkModule module = new HlkModule("127.0.0.2", "HLK-RM58S", "ACCF23000002", "M30");

    @After
    public void stopModule() throws Exception {
        module.stop();
    }

    @Test
    public void welcomeGivesWayToTheDeviceListThatShowsTheModule() throws Exception {
        TestEnv.wifi("127.0.0.2");
        module.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity and returns
        // null when there is none, which the next assert turns into a readable failure.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertNotNull("no launcher activity in the manifest", launch);
        Activity welcome = start(launch);
        System.out.println("screen: " + welcome.getClass().getSimpleName());

        // The first screen opens the next one later, not during setup, so the test polls. peek
        // leaves the intent queued, and getNextStartedActivity then takes it.
        TestEnv.waitFor("the splash to open the next screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = start(next);
        System.out.println("screen: " + list.getClass().getSimpleName());

        ListView rows = list.findViewById(R.id.lvDevice);
        TestEnv.waitFor("the module in the device list", () -> rows.getAdapter().getCount() > 0);
        // Robolectric gives a ListView no child views until populateItems lays them out, so
        // getChildAt would return null without it.
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tvDeviceName);
            TextView ip = rows.getChildAt(i).findViewById(R.id.tvDeviceIp);
            System.out.println("  row " + i + ": " + name.getText() + "  " + ip.getText());
        }
        assertEquals("HLK-RM58S", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDeviceName)).getText().toString());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The screen class is looked up from the intent's component name, so whatever the manifest
        // or the previous screen names is what gets built.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
