/*
 * Drives the SmartLink screen under Robolectric, reached from the device list with Wi-Fi on
 * loopback, and checks Elian sending, AirKiss sending and the UDP listener that ends them. open()
 * prepares Wi-Fi and the activity. announce() plays a configured module by broadcasting one
 * datagram to port 10000. The AirKiss test binds a socket on port 10001 and feeds the lengths of
 * the datagrams it gets to decodeAirKiss, which rebuilds the SSID and password using crc8. The
 * controller and airKiss fields are shared with close(), which tears down whatever a test left
 * open.
 */
package com.example.tcpdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.udp_tcp_demo.R;
import com.mediatek.demo.smartconnection.JniLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 7: SmartLink by Elian (the JniLoader stand-in) and by AirKiss, and the UDP listener that
 * hears a configured module's announcement on port 10000.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartLinkJobsTest {
    /**
     * Kept so close() can finish the activity; a test that destroys it itself sets this to null so
     * close() does not destroy it twice.
     */
    private ActivityController<SmartLinkActivity> controller;
    /**
     * Bound only by the AirKiss test; stays null in the others.
     */
    private DatagramSocket airKiss;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (airKiss != null) {
            airKiss.close();
        }
    }

    /** The SmartLink screen, opened from the device list. */
    private SmartLinkActivity open() throws Exception {
        TestEnv.wifi("127.0.0.41");
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.btnSmartLink).performClick();
        // Builds SmartLinkActivity from the intent the device list started, so the screen gets the
        // same extras the button click put there.
        controller = Robolectric.buildActivity(SmartLinkActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        SmartLinkActivity screen = controller.get();
        assertEquals("HomeWiFi", ((TextView) screen.findViewById(R.id.tvSSID)).getText().toString());
        return screen;
    }

    /** What a configured module sends: a datagram to the phone's broadcast address, port 10000. */
    private static void announce() throws IOException {
        // Binding to port 0 takes a free ephemeral port; try-with-resources closes the socket
        // right after its single send.
        try (DatagramSocket module = new DatagramSocket(new InetSocketAddress("127.0.0.42", 0))) {
            byte[] hello = "HLK-RM58S".getBytes(StandardCharsets.UTF_8);
            module.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("127.255.255.255"), 10000));
        }
    }

    /**
     * ShadowDialog keeps every dialog shown in the test, so the size of this list counts how many
     * success hints appeared in total.
     */
    private static List<Dialog> hints() {
        List<Dialog> hints = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AreaAddWindowHint) {
                hints.add(dialog);
            }
        }
        return hints;
    }

    @Test
    public void elianNeedsAVersionThenSendsAndAnAnnouncementShowsSuccessOnce() throws Exception {
        SmartLinkActivity screen = open();
        screen.findViewById(R.id.tvOne).performClick();
        screen.findViewById(R.id.tvConfig).performClick();
        // With no version chosen the click shows a warning dialog; reset() clears it so the later
        // null checks prove that no new dialog appeared.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请至少选择一个版本", shadowOf(warning).getMessage().toString());
        ShadowAlertDialog.reset();

        ((RadioButton) screen.findViewById(R.id.checkbox_v4)).setChecked(true);
        ((EditText) screen.findViewById(R.id.et_v1v4_interval)).setText(".");
        // "." must be rejected as an interval with a toast, leaving the button enabled; the field
        // is then emptied so the next click gets past the interval check.
        screen.findViewById(R.id.tvConfig).performClick();
        assertEquals("间隔时间格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.tvConfig).isEnabled());
        ((EditText) screen.findViewById(R.id.et_v1v4_interval)).setText("");

        ((EditText) screen.findViewById(R.id.edPwd)).setText("pass1234");
        screen.findViewById(R.id.tvConfig).performClick();
        // Sending state: indicator shown, Config disabled, Stop enabled.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sending_indicator).getVisibility());
        assertFalse(screen.findViewById(R.id.tvConfig).isEnabled());
        assertTrue(screen.findViewById(R.id.tvStop).isEnabled());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        announce();
        // Toasts by now are the format error, the first success and one from the second
        // announcement, hence the wait for at least 3; the hint dialog still counts 1, so it
        // appears only once.
        TestEnv.waitFor("配置成功", () -> "配置成功！！".equals(ShadowToast.getTextOfLatestToast()));
        announce();
        TestEnv.waitFor("the second announcement", () -> ShadowToast.shownToastCount() >= 3);
        assertEquals(1, hints().size());
        assertEquals("模块配置成功！", ((TextView) hints().get(0).findViewById(R.id.tvHintMessage)).getText().toString());

        screen.findViewById(R.id.tvStop).performClick();
        // Stop must restore the idle state without showing any dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.sending_indicator).getVisibility());
        assertTrue(screen.findViewById(R.id.tvConfig).isEnabled());
        assertFalse(screen.findViewById(R.id.tvStop).isEnabled());

        // Leaving the screen while Elian sends stops the sending.
        screen.findViewById(R.id.tvConfig).performClick();
        // Destroying while sending; the field is cleared so close() skips its teardown.
        controller.pause().stop().destroy();
        controller = null;
        // Reads the private loader by reflection; the test expects StopSmartConnection to return
        // -1 once the activity's own teardown has run.
        Field loader = SmartLinkActivity.class.getDeclaredField("loader");
        loader.setAccessible(true);
        assertEquals(-1, ((JniLoader) loader.get(screen)).StopSmartConnection());
    }

    /** Lengths of the datagrams sent to port 10001 until they decode, or null after 1500 of them. */
    private String[] receiveAirKiss() throws IOException {
        // The 1500 cap bounds the loop; each receive also throws SocketTimeoutException after the
        // 2000 ms set on the socket.
        List<Integer> lengths = new ArrayList<>();
        byte[] buffer = new byte[1024];
        while (lengths.size() < 1500) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // AirKiss carries its data in datagram lengths, so only getLength() is kept and the
            // contents are ignored.
            airKiss.receive(packet);
            lengths.add(packet.getLength());
            // Each call decodes the whole list from the start, so a round is found as soon as its
            // last datagram arrives.
            String[] decoded = decodeAirKiss(lengths);
            if (decoded != null) {
                return decoded;
            }
        }
        return null;
    }

    @Test
    public void airKissSendsTheEncodedCredentialsUntilAnAnnouncementOrStop() throws Exception {
        // 0xA1 is the published CRC-8/MAXIM check value for "123456789", which confirms crc8
        // before it is used for decoding.
        assertEquals(0xA1, crc8("123456789".getBytes(StandardCharsets.US_ASCII)));
        SmartLinkActivity screen = open();
        // Created unbound so SO_REUSEADDR is set before bind, where it takes effect.
        airKiss = new DatagramSocket(null);
        airKiss.setReuseAddress(true);
        airKiss.bind(new InetSocketAddress(10001));
        airKiss.setSoTimeout(2000);
        screen.findViewById(R.id.tvTwo).performClick();
        ((EditText) screen.findViewById(R.id.edPwd)).setText("pass1234");
        screen.findViewById(R.id.tvConfig).performClick();
        assertFalse(screen.findViewById(R.id.tvConfig).isEnabled());
        String[] credentials = receiveAirKiss();
        assertNotNull("no decodable AirKiss sequence", credentials);
        assertEquals("HomeWiFi", credentials[0]);
        assertEquals("pass1234", credentials[1]);

        // The announcement must end AirKiss on its own: buttons back, success toast, one hint,
        // then silence on port 10001.
        announce();
        TestEnv.waitFor("the buttons back", () -> screen.findViewById(R.id.tvConfig).isEnabled());
        assertEquals("配置成功！！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.tvStop).isEnabled());
        assertEquals(1, hints().size());
        assertStopsSending();

        screen.findViewById(R.id.tvConfig).performClick();
        // One received datagram proves that the second run is sending before Stop is pressed.
        airKiss.receive(new DatagramPacket(new byte[1024], 1024));
        screen.findViewById(R.id.tvStop).performClick();
        TestEnv.waitFor("the buttons back", () -> screen.findViewById(R.id.tvConfig).isEnabled());
        assertStopsSending();
    }

    /**
     * Drains datagrams until 300 ms pass with none, then restores the 2000 ms timeout for later
     * receives.
     */
    private void assertStopsSending() throws IOException {
        airKiss.setSoTimeout(300);
        try {
            while (true) {
                airKiss.receive(new DatagramPacket(new byte[1024], 1024));
            }
        } catch (SocketTimeoutException stopped) {
            airKiss.setSoTimeout(2000);
        }
    }

    @Test
    public void theServerButtonsKeepOneListenerAndANewOneFollowsTheChosenTab() throws Exception {
        SmartLinkActivity screen = open();
        screen.findViewById(R.id.tvTwo).performClick();
        screen.findViewById(R.id.tvStartServer).performClick();
        assertEquals("开启UDP服务...", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tvStopServer).performClick();
        // The sleep and idle let the stopped listener finish, so any toast after the announcement
        // could only come from a listener still running.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int before = ShadowToast.shownToastCount();
        announce();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("no listener is left", before, ShadowToast.shownToastCount());

        // A new listener hears for AirKiss, the chosen tab: success ends the AirKiss sending.
        screen.findViewById(R.id.tvStartServer).performClick();
        Thread.sleep(300);
        ((EditText) screen.findViewById(R.id.edPwd)).setText("pass1234");
        screen.findViewById(R.id.tvConfig).performClick();
        assertFalse(screen.findViewById(R.id.tvConfig).isEnabled());
        announce();
        TestEnv.waitFor("the AirKiss end", () -> screen.findViewById(R.id.tvConfig).isEnabled());
        assertEquals("配置成功！！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * AirKiss, as a module reads it: magic (total length, SSID CRC), prefix (password length and
     * its CRC), then sequences (CRC, index, up to four bytes). Returns {ssid, password} once every
     * sequence of one round has come with a good CRC, else null.
     */
    static String[] decodeAirKiss(List<Integer> lengths) {
        // -1 and null mean that the magic or prefix field has not been seen yet.
        int total = -1, ssidCrc = -1, pwdLength = -1;
        byte[][] sequences = null;
        for (int i = 0; i + 3 < lengths.size(); i++) {
            int a = lengths.get(i), b = lengths.get(i + 1), c = lengths.get(i + 2), d = lengths.get(i + 3);
            // Magic field: a value below 0x10, then three values with high nibbles 1, 2 and 3. For
            // "HomeWiFi" and "pass1234" the total is 8 + 1 + 8 = 17, so a = 1 and b = 0x11, giving
            // (1 << 4) | 1 = 17 and (17 + 3) / 4 = 5 sequences.
            if (total < 0 && a < 0x10 && b >> 4 == 1 && c >> 4 == 2 && d >> 4 == 3) {
                total = ((a == 8 ? 0 : a) << 4) | (b & 0xF);
                ssidCrc = (c & 0xF) << 4 | (d & 0xF);
                sequences = new byte[(total + 3) / 4][];
                i += 3;
            } else if (total >= 0 && a >> 4 == 4 && b >> 4 == 5 && c >> 4 == 6 && d >> 4 == 7) {
                int length = (a & 0xF) << 4 | (b & 0xF);
                if (crc8(new byte[]{(byte) length}) == ((c & 0xF) << 4 | (d & 0xF))) {
                    pwdLength = length;
                }
                i += 3;
            } else if (pwdLength >= 0 && a >= 0x80 && a < 0x100 && b >= 0x80 && b < 0x100) {
                int index = b & 0x7F;
                int count = Math.min(4, total - index * 4);
                if (index >= sequences.length || i + 1 + count >= lengths.size()) {
                    continue;
                }
                byte[] sequence = new byte[count + 1];
                sequence[0] = (byte) index;
                for (int k = 1; k <= count; k++) {
                    sequence[k] = (byte) (lengths.get(i + 1 + k) & 0xFF);
                }
                // The CRC covers the index byte plus the data. On a mismatch nothing is stored and
                // scanning resumes at the next value.
                if ((crc8(sequence) & 0x7F) == (a & 0x7F)) {
                    sequences[index] = Arrays.copyOfRange(sequence, 1, sequence.length);
                    i += 1 + count;
                }
            }
        }
        // Null until the magic, a valid prefix and every index have been seen.
        if (sequences == null || pwdLength < 0 || Arrays.asList(sequences).contains(null)) {
            return null;
        }
        byte[] data = new byte[total];
        for (int index = 0; index < sequences.length; index++) {
            System.arraycopy(sequences[index], 0, data, index * 4, sequences[index].length);
        }
        // The data holds the password, one byte, then the SSID. A bad SSID CRC fails the test here
        // rather than returning null.
        byte[] ssid = Arrays.copyOfRange(data, pwdLength + 1, total);
        assertEquals("SSID CRC", ssidCrc, crc8(ssid));
        return new String[]{new String(ssid, StandardCharsets.UTF_8), new String(data, 0, pwdLength, StandardCharsets.UTF_8)};
    }

    /** CRC-8/MAXIM, bit by bit. */
    static int crc8(byte[] data) {
        // Reflected CRC-8 with initial value 0: the polynomial 0x31 reversed is 0x8C, processed
        // low bit first.
        int crc = 0;
        for (byte value : data) {
            crc ^= value & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
            }
        }
        return crc;
    }
}
