package com.pelbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.p2p.shake.DeviceResponder;
import com.p2p.shake.ShakeManager;
import com.pelbeto.activity.AddContactActivity;
import com.pelbeto.activity.AddContactNextActivity;
import com.pelbeto.activity.MainActivity;
import com.pelbeto.activity.ShakeActivity;
import com.pelbeto.data.Contact;
import com.pelbeto.entity.Account;
import com.pelbeto.entity.DeviceView;
import com.pelbeto.global.AccountPersist;
import com.pelbeto.global.FList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding a device by hand and by Wi-Fi set-up with the LAN radar (loopback only). */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Set only by the radar test; it is kept as a field so tearDown can destroy the activity even
     * when an assert fails first.
     */
    ActivityController<ShakeActivity> shake;

    @Before
    public void setUp() {
        P2PHandler.getInstance().reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
        wifi(app, "[ESS]");
        Account account = new Account();
        account.three_number = "10000001";
        AccountPersist.getInstance().setActiveAccount(app, account);
    }

    @After
    public void tearDown() {
        if (shake != null) shake.pause().stop().destroy();
        ShakeManager.getInstance().stopShaking();
        DeviceResponder.stopAll();
    }

    /** Connected to "Home" (with the given capabilities, beside another network); DHCP on loopback. */
    static void wifi(Context context, String caps) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(true);
        ShadowWifiManager wm = shadowOf(manager);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores the address lowest byte first, so this int reads as 127.0.0.1. An
        // all-ones netmask confines the subnet to that single address.
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1
        dhcp.netmask = 0xFFFFFFFF;
        wm.setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        wm.setConnectionInfo(info);
        // "Other" has the stronger signal and is listed first, so the auth mode must come from the
        // entry whose SSID matches the connection, "Home", whose capabilities are the caps
        // argument.
        wm.setScanResults(Arrays.asList(ShadowScanResult.newInstance("Other", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", caps, -40, 2437)));
    }

    static void idle() {
        // Advances the main looper's clock by 300 ms and runs the tasks due in that span. It does
        // not wait on real background threads, which is why the radar test also sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** MainActivity's add button opens AddContactActivity (radar page first). */
    static ActivityController<AddContactActivity> openAdd(MainActivity main, String caps) {
        main.findViewById(R.id.btn_main_add_device).performClick();
        ActivityController<AddContactActivity> add = Robolectric.buildActivity(AddContactActivity.class,
                shadowOf(main).getNextStartedActivity());
        wifi(add.get(), caps);
        add.setup();
        idle();
        return add;
    }

    /**
     * Fills all three fields and saves, then idles so toasts and activity starts posted by the
     * save have run before the caller asserts.
     */
    static void fill(Activity a, String id, String name, String pwd) {
        ((EditText) a.findViewById(R.id.et_contact_id)).setText(id);
        ((EditText) a.findViewById(R.id.et_contact_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_contact_pwd)).setText(pwd);
        a.findViewById(R.id.btn_manually_save).performClick();
        idle();
    }

    /**
     * Inserts a saved device into the FList singleton, with name "Saved" and password "111", so
     * the duplicate check and the radar's filtering both see it.
     */
    static Contact contact(String id) {
        Contact c = new Contact();
        c.contactId = id;
        c.contactName = "Saved";
        c.contactPassword = "111";
        FList.getInstance().insert(c);
        return c;
    }

    @Test
    public void manualAddListsDeviceOnMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddContactActivity add = openAdd(main, "[ESS]").get();
        add.findViewById(R.id.ll_manually).performClick();
        idle();
        EditText pwd = add.findViewById(R.id.et_contact_pwd);
        add.findViewById(R.id.ll_p).performClick(); // the eye shows the password, again hides it
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        add.findViewById(R.id.ll_p).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        fill(add, "1234567", "Hall", "123");
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        ListView devices = main.findViewById(R.id.lv_main_devices);
        // The list on the existing MainActivity now holds the new device without being rebuilt.
        assertEquals(1, devices.getCount());
        assertEquals("Hall", ((Contact) devices.getItemAtPosition(0)).contactName);
        assertEquals("123", FList.getInstance().isContact("1234567").contactPassword);
    }

    @Test
    public void manualFormRefusesEachBadEntry() {
        contact("7654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddContactActivity add = openAdd(main, "[ESS]").get();
        add.findViewById(R.id.ll_manually).performClick();
        idle();
        // Each row holds an id, a name, a password and the expected message: a blank id, a leading
        // zero, a 10-digit id, a non-digit id, an id saved by contact(), a blank name, a 10-digit
        // password and the password "0123".
        Object[][] cases = {
                {" ", "Hall", "", R.string.input_contact_id},
                {"0123456", "Hall", "", R.string.robot_id_not_first_with_zero},
                {"1234567890", "Hall", "", R.string.contact_id_too_long},
                {"12a4567", "Hall", "", R.string.contact_id_must_digit},
                {"7654321", "Hall", "", R.string.contact_already_exist},
                {"1234567", " ", "", R.string.input_contact_name},
                {"1234567", "Hall", "1234567890", R.string.contact_pwd_too_long},
                {"1234567", "Hall", "0123", R.string.contact_pwd_must_digit},
        };
        for (Object[] c : cases) {
            fill(add, (String) c[0], (String) c[1], (String) c[2]);
            // The assert message joins the three inputs, so a failure names the row that broke.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], add.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        // No row saves the device or leaves the screen.
        assertNull(FList.getInstance().isContact("1234567"));
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void radarPicksAuthModeFromCapabilities() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<AddContactActivity> add = openAdd(main, "[ESS]");
        // Each row pairs capabilities with an auth mode: both WPA-EAP and WPA2-EAP give 8,
        // WPA2-EAP alone 6, WPA-EAP-TKIP 3, WPA2-PSK 7, WPA-PSK-TKIP 4, and WEP or open give 0.
        Object[][] cases = {
                {"[WPA2-PSK-CCMP][ESS]", 7}, {"[WPA-PSK-TKIP][ESS]", 4}, {"[WPA-EAP-CCMP][WPA2-EAP-CCMP][ESS]", 8},
                {"[WPA2-EAP-CCMP][ESS]", 6}, {"[WPA-EAP-TKIP][ESS]", 3}, {"[WEP][ESS]", 0}, {"[ESS]", 0},
        };
        ((EditText) add.get().findViewById(R.id.edit_pwd)).setText("secret");
        for (Object[] c : cases) {
            wifi(add.get(), (String) c[0]);
            // The page reads the scan again on resume, and idle lets the refreshed layout settle.
            add.pause().resume();
            idle();
            // Only the open "[ESS]" network hides the password field, and it sends an empty
            // password even though "secret" is typed.
            boolean open = c[0].equals("[ESS]");
            assertEquals((String) c[0], open ? View.GONE : View.VISIBLE,
                    add.get().findViewById(R.id.layout_pwd).getVisibility());
            add.get().findViewById(R.id.btn_next).performClick();
            Intent next = shadowOf(add.get()).getNextStartedActivity();
            assertEquals((String) c[0], ((Integer) c[1]).byteValue(), next.getByteExtra("mAuthMode", (byte) -1));
            assertEquals(open ? "" : "secret", next.getStringExtra("wifiPwd"));
        }
        // After the open network, one the scan has not seen: its password is asked for and sent.
        shadowOf((WifiManager) add.get().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        add.pause().resume();
        idle();
        assertEquals(View.VISIBLE, add.get().findViewById(R.id.layout_pwd).getVisibility());
        add.get().findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(add.get()).getNextStartedActivity();
        // The default of 0 makes sure the -1 for an SSID that is not in the scan was actually
        // sent, not just defaulted.
        assertEquals(-1, next.getByteExtra("mAuthMode", (byte) 0));
        assertEquals("secret", next.getStringExtra("wifiPwd"));
    }

    static List<DeviceView> deviceViews(ViewGroup radar) {
        List<DeviceView> views = new ArrayList<>();
        // Keeps only direct children that are DeviceView instances and skips any other kind of
        // view in the radar.
        for (int i = 0; i < radar.getChildCount(); i++) {
            if (radar.getChildAt(i) instanceof DeviceView) views.add((DeviceView) radar.getChildAt(i));
        }
        return views;
    }

    @Test
    public void radarAddsDeviceFoundOnLoopback() throws Exception {
        contact("7654321");
        DeviceResponder.start("1234567", "cam", 1, 7);
        // Both responders answer on loopback, but 7654321 is already in FList from contact()
        // above.
        DeviceResponder.start("7654321", "saved", 1, 7); // already saved: not shown
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddContactActivity add = openAdd(main, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]").get();
        assertEquals("Home", ((TextView) add.findViewById(R.id.tv_ssid_radar)).getText().toString());
        ((EditText) add.findViewById(R.id.edit_pwd)).setText("secret");
        add.findViewById(R.id.btn_next).performClick();
        Intent send = shadowOf(add).getNextStartedActivity(); // the Wi-Fi that ShakeActivity sends
        assertEquals("Home", send.getStringExtra("ssidname"));
        assertEquals("secret", send.getStringExtra("wifiPwd"));
        // Mixed WPA and WPA2 PSK capabilities give 9, unlike the single-protocol PSK rows that
        // give 7 or 4.
        assertEquals(9, send.getByteExtra("mAuthMode", (byte) 0));
        shake = Robolectric.buildActivity(ShakeActivity.class, send);
        wifi(shake.get(), "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"); // loopback before it starts
        shake.setup();

        Thread.sleep(5500); // the search round's time (real time)
        idle();
        Thread.sleep(300); // the first tick of the add timer
        idle();
        ViewGroup radar = shake.get().findViewById(R.id.rl_radaring);
        List<DeviceView> views = deviceViews(radar);
        // Only the unsaved device 1234567 appears, so the saved one is filtered out.
        assertEquals(1, views.size());
        assertEquals("1234567", views.get(0).getDeviceid());

        views.get(0).getTv_devicename().performClick();
        ShadowActivity.IntentForResult request = shadowOf(shake.get()).getNextStartedActivityForResult();
        // Tapping the found device asks AddContactNextActivity to create its password.
        assertTrue(request.intent.getBooleanExtra("isCreatePassword", false));
        AddContactNextActivity next = Robolectric.buildActivity(AddContactNextActivity.class, request.intent).setup().get();
        assertEquals("1234567", ((TextView) next.findViewById(R.id.tx_add_next_id)).getText().toString());
        ((EditText) next.findViewById(R.id.et_add_next_name)).setText("Door");
        ((EditText) next.findViewById(R.id.et_add_next_pwd)).setText("456");
        next.findViewById(R.id.btn_add_next_save).performClick();
        idle();
        assertTrue(next.isFinishing());
        // Saving finishes with result_Yes and the device id, and stores password "456" in FList.
        assertEquals(ShakeActivity.result_Yes, shadowOf(next).getResultCode());
        assertEquals("1234567", shadowOf(next).getResultIntent().getStringExtra("RESULT_DEVICE_ID"));
        assertEquals("456", FList.getInstance().isContact("1234567").contactPassword);

        // The result is handed to the ShakeActivity by hand, since the two activities were built
        // separately.
        shadowOf(shake.get()).receiveResult(request.intent, ShakeActivity.result_Yes, shadowOf(next).getResultIntent());
        idle();
        // The added device leaves the radar, and the completion button shows add_complite.
        assertEquals(0, deviceViews(radar).size());
        Button done = shake.get().findViewById(R.id.btn_radar_adding_completed);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(shake.get().getString(R.string.add_complite), done.getText().toString());
        done.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(shake.get()).getNextStartedActivity().getComponent().getClassName());

        // the device itself now has the password set through the stand-in
        P2PHandler.getInstance().checkPassword("1234567", "999");
        idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Earlier broadcasts stay in the list, so the newest one is taken.
        Intent ack = sent.get(sent.size() - 1);
        assertEquals("com.nvas.ACK_RET_CHECK_PASSWORD", ack.getAction());
        assertEquals(9999, ack.getIntExtra("result", 0));
    }
}
