/*
 * Robolectric tests for MainControlActivity, reached through the settings button on the first row
 * of MainActivity's device list. They cover page switching, screens opened from the menu, password
 * errors, the version dialog, firmware update, and the lighting and remote switch rows. `setUp`
 * resets P2PHandler, makes account 10000001 active and inserts one contact owned by it, so the
 * device list's first row is this device. Tests click views, run `idle()` for tasks already due,
 * and call `answer()` when the device's reply has to arrive. `assertSwitches` relies on row layout
 * by child position: the checkbox image is child 1 and the spinner is child 2.
 */
package com.pelbeto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelbeto.activity.AlarmCenterParameters;
import com.pelbeto.activity.DefenceAreaInnerActivity;
import com.pelbeto.activity.DeviceUpdateActivity;
import com.pelbeto.activity.MainActivity;
import com.pelbeto.activity.MainControlActivity;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.entity.Account;
import com.pelbeto.fragment.LightingControlFrag;
import com.pelbeto.fragment.MainControlFrag;
import com.pelbeto.fragment.RemoteControlFrag2;
import com.pelbeto.global.AccountPersist;
import com.p2p.core.P2PHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A device's settings, opened from MainActivity's settings button. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * The contact id that the extras checks below compare against.
     */
    private static final String ID = "1234567";
    /**
     * Light rows in the same order as the characters of `assertSwitches`' state strings. Index 2
     * is the bedroom light, so turning it on reads "00100000".
     */
    private static final int[] LIGHTS = {R.id.living_room_lights, R.id.the_balcony_lights, R.id.the_bedroom_light,
            R.id.corridor_lights, R.id.reception_mode, R.id.eating_patterns, R.id.theater_mode, R.id.sleep_mode};
    /**
     * Seven remote rows. Lock is index 0, deployment index 5 and video index 6, so switching those
     * three on reads "1000011".
     */
    private static final int[] REMOTES = {R.id.remote_lock, R.id.remote_control_tv,
            R.id.remote_control_air_conditioning, R.id.remote_control_home_appliances, R.id.wireless_alarm,
            R.id.remote_deployment, R.id.remote_video};

    @Before
    public void setUp() {
        P2PHandler.getInstance().reset();
        Account account = new Account();
        account.three_number = "10000001";
        AccountPersist.getInstance().setActiveAccount(RuntimeEnvironment.getApplication(), account);
        Contact c = new Contact();
        c.contactId = ID;
        c.contactName = "Hall";
        c.contactPassword = "123";
        c.contactType = 7;
        // The contact's active user matches the active account, so it is listed for that account
        // on the main screen.
        c.activeUser = "10000001";
        DataManager.insertContact(RuntimeEnvironment.getApplication(), c);
    }

    private static void idle() {
        // Runs only tasks already due, without moving the clock; replies that are posted with a
        // delay need `answer()`.
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the P2P stand-in answer. */
    private static void answer() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The settings as MainActivity's settings button of the device's row opens them. */
    private static MainControlActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView devices = main.findViewById(R.id.lv_main_devices);
        // Makes the ListView create its rows, so `getChildAt(0)` returns the device's row.
        shadowOf(devices).populateItems();
        devices.getChildAt(0).findViewById(R.id.btn_main_device_setting).performClick();
        // The started intent is captured and built by hand, because Robolectric does not launch
        // it.
        MainControlActivity a = Robolectric.buildActivity(MainControlActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    private static Object page(MainControlActivity a) {
        // Returns whichever fragment currently sits in the control container, which is how each
        // test tells which page is showing.
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_main_control);
    }

    private static Intent started(Activity a, Class<?> screen) {
        // Each call consumes one started intent and fails if it is for a different screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Each switch row shows its checkbox (1 on, 0 off) and no spinner. */
    private static void assertSwitches(Activity a, int[] rows, String states) {
        // Only as many rows as the string has characters are checked, starting from row 0.
        for (int i = 0; i < states.length(); i++) {
            ViewGroup row = a.findViewById(rows[i]);
            View img = row.getChildAt(1), pro = row.getChildAt(2);
            assertEquals("row " + i, View.VISIBLE, img.getVisibility());
            assertEquals("row " + i, View.GONE, pro.getVisibility());
            // `getCreatedFromResId` shows which mipmap the checkbox background was loaded from.
            assertEquals("row " + i, states.charAt(i) == '1' ? R.mipmap.ic_checkbox_on : R.mipmap.ic_checkbox_off,
                    shadowOf(img.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void menuSwitchesPagesOpensScreensAndGoesBack() {
        MainControlActivity a = openSettings();
        assertTrue(page(a) instanceof MainControlFrag);
        click(a, R.id.light_set);
        assertTrue(page(a) instanceof LightingControlFrag);
        // Back on a sub-page returns to the main page instead of finishing the activity.
        a.onBackPressed();
        idle();
        assertTrue(page(a) instanceof MainControlFrag);
        click(a, R.id.remote_set);
        assertTrue(page(a) instanceof RemoteControlFrag2);
        // The CONTROL_BACK broadcast returns to the main page in the same way.
        a.sendBroadcast(new Intent("com.nvas.CONTROL_BACK"));
        idle();
        assertTrue(page(a) instanceof MainControlFrag);
        // Entries whose pages the project does not hold open nothing.
        for (int id : new int[]{R.id.time_control, R.id.video_control, R.id.net_control, R.id.record_control,
                R.id.sd_card_control, R.id.security_control}) {
            click(a, id);
            // Time is allowed to pass after each tap, so a delayed page change or activity start
            // would show up in the checks below.
            answer();
        }
        assertTrue(page(a) instanceof MainControlFrag);
        assertNull(shadowOf(a).getNextStartedActivity());
        // The visitor password goes to this app only.
        Intent security = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Keeps the last broadcast with this action; its package restricts delivery to this
            // application.
            if ("com.nvas.REPLACE_SECURITY_CONTROL".equals(sent.getAction())) security = sent;
        }
        assertEquals(a.getPackageName(), security.getPackage());

        click(a, R.id.defenceArea_control);
        // The defence-area entry opens an alert dialog listing the eight group names.
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] names = shadowOf(groups).getItems();
        assertEquals(8, names.length);
        assertEquals("Area 1", names[0].toString());
        assertEquals("Area 8", names[7].toString());
        shadowOf(groups).clickOnItem(2);
        Intent area = started(a, DefenceAreaInnerActivity.class);
        // Item index 2 opens group 3: groups are numbered from 1 here, while the remote entry
        // below uses group 0.
        assertEquals(3, area.getIntExtra("group", -1));
        assertEquals(ID, area.getStringExtra("deviceID"));
        assertEquals(ID, ((Contact) area.getSerializableExtra("contact")).contactId);
        click(a, R.id.remote_control);
        assertEquals(0, started(a, DefenceAreaInnerActivity.class).getIntExtra("group", -1));
        click(a, R.id.alarm_control);
        Intent alarm = started(a, AlarmCenterParameters.class);
        assertEquals(ID, alarm.getStringExtra("contactId"));
        assertEquals("123", alarm.getStringExtra("password"));

        a.onBackPressed();
        // Back on the main page finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void passwordErrorShowsAndClosesTheSettings() {
        // The device now expects a different password, so the contact's stored one is rejected.
        P2PHandler.getInstance().setDevicePassword(ID, "999");
        MainControlActivity a = openSettings();
        click(a, R.id.light_set);
        answer();
        assertEquals("Wrong device password", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        idle();
        ShadowToast.reset();
        click(a, R.id.alarm_control);
        Robolectric.buildActivity(AlarmCenterParameters.class, started(a, AlarmCenterParameters.class)).setup();
        // The settings stay open until AlarmCenterParameters gets its reply; the password error
        // then closes them too.
        assertFalse(a.isFinishing());
        answer();
        assertEquals("Wrong device password", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void mainPageShowsNameHeaderAndDeviceInfo() throws Exception {
        MainControlActivity a = openSettings();
        assertEquals("Hall", text(a, R.id.contactName));
        ImageView header = a.findViewById(R.id.header_img);
        // The header image loads off the main thread. The loop waits up to 250 × 20 ms, five
        // seconds of real time, idling each round so the loaded image can be posted.
        for (int i = 0; i < 250 && header.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(R.mipmap.new_header_icon, shadowOf(header.getDrawable()).getCreatedFromResId());

        click(a, R.id.viewDeviceVersionBtn);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The version button first shows a loading dialog with its spinner; the reply replaces it
        // with a separate info dialog.
        assertEquals(View.VISIBLE, loading.findViewById(R.id.pb_ui1_dialog_loading).getVisibility());
        answer();
        assertFalse(loading.isShowing());
        Dialog info = ShadowDialog.getLatestDialog();
        assertNotSame(loading, info);
        assertTrue(info.isShowing());
        // The four versions are shown one per line.
        assertEquals("Firmware: 13.0.1.10\nUboot: 16\nKernel: 28\nRootfs: 6",
                ((TextView) info.findViewById(R.id.tx_ui1_dialog_content)).getText().toString());
        info.findViewById(R.id.btn_ui1_dialog_ok).performClick();
        assertFalse(info.isShowing());

        // Back on the loading dialog stops the request: no versions follow.
        click(a, R.id.viewDeviceVersionBtn);
        Dialog again = ShadowDialog.getLatestDialog();
        again.onBackPressed();
        answer();
        // Back on the loading dialog cancels it. No info dialog follows, so the latest dialog is
        // still the cancelled one.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertFalse(again.isShowing());
    }

    @Test
    public void checkUpdateEntryUpdatesTheFirmware() {
        MainControlActivity a = openSettings();
        click(a, R.id.check_device_update);
        Intent check = started(a, DeviceUpdateActivity.class);
        // Built from the captured intent; `answer()` lets the version check reply.
        DeviceUpdateActivity u = Robolectric.buildActivity(DeviceUpdateActivity.class, check).setup().get();
        answer();
        assertEquals("Current version: 13.0.1.10", text(u, R.id.tx_device_update_cur));
        assertEquals("Newest version: 13.0.2.6", text(u, R.id.tx_device_update_new));
        click(u, R.id.btn_device_update);
        // The state text shows progress until the device replies.
        assertEquals("Updating…", text(u, R.id.tx_device_update_state));
        answer();
        assertEquals("Update done.", text(u, R.id.tx_device_update_state));
        assertEquals("Current version: 13.0.2.6", text(u, R.id.tx_device_update_cur));

        // The same intent is used again, and the updated version is now current, so the update
        // button is hidden.
        DeviceUpdateActivity again = Robolectric.buildActivity(DeviceUpdateActivity.class, check).setup().get();
        answer();
        assertEquals("The device is up to date.", text(again, R.id.tx_device_update_state));
        assertEquals(View.GONE, again.findViewById(R.id.btn_device_update).getVisibility());
    }

    @Test
    public void lightingReadsTheEightStatesAndSwitches() {
        MainControlActivity a = openSettings();
        click(a, R.id.light_set);
        answer();
        assertSwitches(a, LIGHTS, "00000000");
        click(a, R.id.the_bedroom_light);
        // The tapped row shows its spinner until the device replies.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pro_the_bedroom_light).getVisibility());
        answer();
        assertSwitches(a, LIGHTS, "00100000");
        a.onBackPressed();
        idle();
        // Once the lighting page is left, no receiver for RET_CUSTOMCMD remains registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.nvas.RET_CUSTOMCMD")).isEmpty());
        click(a, R.id.light_set);
        answer();
        // The states are read from the device again, and the bedroom light is still on.
        assertSwitches(a, LIGHTS, "00100000");
        // A light read as on goes off with one tap.
        click(a, R.id.the_bedroom_light);
        answer();
        assertSwitches(a, LIGHTS, "00000000");
    }

    @Test
    public void lightingReplyRulesAndResendOn9998() {
        MainControlActivity a = openSettings();
        click(a, R.id.light_set);
        answer();
        // Two lost tries: the second 9998 is for the id the first resend got.
        P2PHandler.getInstance().failNextRequest(ID);
        P2PHandler.getInstance().failNextRequest(ID);
        click(a, R.id.living_room_lights);
        answer();
        answer();
        // After two resends the living-room light ends up on.
        assertSwitches(a, LIGHTS, "10000000");
        // Shorter than the 20-character header: ignored.
        a.sendBroadcast(new Intent("com.nvas.RET_CUSTOMCMD").putExtra("result", 2)
                .putExtra("datas", "ALERTOR_________000"));
        idle();
        assertSwitches(a, LIGHTS, "10000000");
        // A non-numeric state is skipped, the rest are shown.
        a.sendBroadcast(new Intent("com.nvas.RET_CUSTOMCMD").putExtra("result", 2)
                .putExtra("datas", "ALERTOR_________0001x_3_0_0_0_0_0_3"));
        idle();
        assertSwitches(a, LIGHTS, "11000001");
    }

    @Test
    public void remoteSwitchesCurtainArmAndRecord() {
        MainControlActivity a = openSettings();
        click(a, R.id.remote_set);
        answer();
        assertSwitches(a, REMOTES, "0000000");
        click(a, R.id.remote_lock);
        answer();
        click(a, R.id.remote_deployment);
        answer();
        click(a, R.id.remote_video);
        answer();
        assertSwitches(a, REMOTES, "1000011");
        click(a, R.id.remote_control_curtain);
        // The curtain entry opens a chooser instead of toggling a switch.
        assertEquals(View.VISIBLE, a.findViewById(R.id.control_curtain_choose).getVisibility());
        click(a, R.id.radio_open);
        answer();
        assertEquals("窗帘开", ShadowToast.getTextOfLatestToast());

        a.onBackPressed();
        idle();
        click(a, R.id.remote_set);
        answer();
        assertSwitches(a, REMOTES, "1000011");
        // Reopening the page keeps the curtain choice checked.
        assertTrue(((RadioButton) a.findViewById(R.id.radio_open)).isChecked());
        click(a, R.id.remote_lock);
        answer();
        // The lock was read as on, so one tap turns it off.
        assertSwitches(a, REMOTES, "0000011");
        // Shorter than the 24-character header (command, armed and recording state): ignored.
        a.sendBroadcast(new Intent("com.nvas.RET_CUSTOMCMD").putExtra("result", 2)
                .putExtra("datas", "ALERTOR_________00001_"));
        idle();
        assertSwitches(a, REMOTES, "0000011");
    }

    @Test
    public void remoteRepliesAnswerTheirOwnTaps() {
        MainControlActivity a = openSettings();
        click(a, R.id.remote_set);
        answer();
        // A second tap while the lock waits sends nothing; each reply answers its own command.
        click(a, R.id.remote_lock);
        // The repeated lock tap sends nothing. Each of the two replies toggles only its own row,
        // giving "1100000".
        click(a, R.id.remote_lock);
        click(a, R.id.remote_control_tv);
        answer();
        assertSwitches(a, REMOTES, "1100000");
        // A failed command ends its spinner and keeps the switch as it was.
        click(a, R.id.remote_control_air_conditioning);
        // A reply with result 0 is treated as a failure.
        a.sendBroadcast(new Intent("com.nvas.RET_CUSTOMCMD").putExtra("result", 0));
        idle();
        assertSwitches(a, REMOTES, "1100000");
        assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
    }
}
