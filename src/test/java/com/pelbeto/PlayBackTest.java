/*
 * Robolectric tests of the playback flow: MainActivity's playback button opens a list of devices,
 * and tapping a row opens the recordings list for that device or shows a toast. setUp signs USER
 * in as the active account. device() stores contacts, record() makes recordings through the
 * P2PHandler, and answer() lets queued main-thread work run before a check. openDevices, tap and
 * openList are chained. Each one builds the activity that the previous one started, taken from
 * that activity's shadow as its next started intent.
 */
package com.pelbeto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeto.activity.MainActivity;
import com.pelbeto.activity.PlayBackLocalDeviceActivity;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;
import com.p2p.core.P2PHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Choose a device for playback, then list its recordings. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
    private static final String USER = "10000001";

    @Before
    public void setUp() {
        // P2PHandler is a singleton reached through getInstance, so it is reset before each test
        // instead of being built anew.
        P2PHandler.getInstance().reset();
        Account account = new Account();
        account.three_number = USER;
        // The account must be active before any activity is built, because MainActivity opens
        // registration when there is none (StartTest checks this).
        AccountPersist.getInstance().setActiveAccount(RuntimeEnvironment.getApplication(), account);
    }

    private static void answer() {
        // Robolectric's main looper is paused, so its clock is moved on 300 ms and every task due
        // by then runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void device(String user, String id, int type) {
        Contact c = new Contact();
        c.contactId = id;
        c.contactName = "Cam " + id;
        c.contactPassword = "123";
        c.contactType = type;
        c.activeUser = user;
        // The password "123" is the same one that record() and the wrong-password case compare
        // against.
        DataManager.insertContact(RuntimeEnvironment.getApplication(), c);
    }

    /** PlayBackLocalDeviceActivity as MainActivity's playback entry opens it, its rows laid out. */
    private static PlayBackLocalDeviceActivity openDevices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records the intent the click starts. The next activity has to be built
        // from that captured intent.
        main.findViewById(R.id.btn_main_playback).performClick();
        PlayBackLocalDeviceActivity a = Robolectric.buildActivity(PlayBackLocalDeviceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Without populateItems the ListView has no child rows, and getChildAt would return null.
        shadowOf((ListView) a.findViewById(R.id.lv_playback_device)).populateItems();
        return a;
    }

    /** Taps the row: the PlayBackListActivity it opens, or null after the "no playback" toast. */
    private static Intent tap(PlayBackLocalDeviceActivity a, int row) {
        // The toast history is cleared first, so the latest toast can only come from this tap.
        ShadowToast.reset();
        ((ListView) a.findViewById(R.id.lv_playback_device)).getChildAt(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) {
            assertEquals("This device does not support playback", ShadowToast.getTextOfLatestToast());
        } else {
            assertEquals(PlayBackListActivity.class.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    private static PlayBackListActivity openList(PlayBackLocalDeviceActivity a, int row) {
        return Robolectric.buildActivity(PlayBackListActivity.class, tap(a, row)).setup().get();
    }

    /** Recording switched on and off, as RemoteControlFrag2's record row does. */
    private static void record(String id) {
        // One on/off pair of recording modes, each followed by answer(), is expected to leave one
        // recording file.
        P2PHandler.getInstance().setRemoteRecord(id, "123", 1);
        answer();
        P2PHandler.getInstance().setRemoteRecord(id, "123", 0);
        answer();
    }

    @Test
    public void listsTheChosenDevicesRecordingsNewestFirst() throws Exception {
        device(USER, "1234567", 7);
        // This device belongs to another user, so it must not appear in USER's list (the count
        // check below expects 1).
        device("20000002", "7654321", 7);
        record("1234567");
        // This sleeps in real time, not looper time. Two recordings inside the same second would
        // get the same name.
        Thread.sleep(1100); // files are named by the wall-clock second
        record("1234567");
        PlayBackLocalDeviceActivity a = openDevices();
        ListView devices = a.findViewById(R.id.lv_playback_device);
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("1234567", ((TextView) devices.getChildAt(0).findViewById(R.id.tx_deviceid)).getText());

        PlayBackListActivity list = openList(a, 0);
        // The progress bar shows while the request is outstanding and is hidden once answer()
        // delivers the reply.
        assertEquals(View.VISIBLE, list.findViewById(R.id.pb_playback_files).getVisibility());
        answer();
        assertEquals(View.GONE, list.findViewById(R.id.pb_playback_files).getVisibility());
        ListView files = list.findViewById(R.id.lv_playback_files);
        shadowOf(files).populateItems();
        assertEquals(2, files.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.tx_playback_files_empty).getVisibility());
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            View row = files.getChildAt(i);
            names[i] = ((TextView) row.findViewById(R.id.tx_playback_file_name)).getText().toString();
            // A name has the form yyyy-MM-dd_HH-mm-ss.av with zero-padded fields.
            assertTrue(names[i], names[i].matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.av"));
            // Characters 0-9 are the date and 11-18 the time. Dashes in the time become colons, so
            // "yyyy-MM-dd_HH-mm-ss.av" must be shown as "yyyy-MM-dd HH:mm:ss".
            String d = names[i].substring(0, 10), t = names[i].substring(11, 19).replace('-', ':');
            assertEquals(d + " " + t, ((TextView) row.findViewById(R.id.tx_playback_file_time)).getText());
        }
        // Because every field has a fixed width, comparing the strings orders them by time, so the
        // row 0 name must be the later one.
        assertTrue(names[0] + " after " + names[1], names[0].compareTo(names[1]) > 0);
    }

    @Test
    public void emptyTextAndPasswordError() {
        device(USER, "1234567", 7);
        device(USER, "7654321", 2);
        // The handler now expects "999" while the stored contact says "123", so opening this
        // device is refused.
        P2PHandler.getInstance().setDevicePassword("7654321", "999");
        PlayBackLocalDeviceActivity a = openDevices();

        PlayBackListActivity empty = openList(a, 0);
        // The empty text stays hidden until the reply arrives, so an empty list is not shown while
        // it is still loading.
        assertEquals(View.GONE, empty.findViewById(R.id.tx_playback_files_empty).getVisibility());
        answer();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tx_playback_files_empty).getVisibility());
        // An empty list keeps the activity open, while a wrong password below finishes it.
        assertFalse(empty.isFinishing());

        PlayBackListActivity refused = openList(a, 1);
        answer();
        assertEquals("Wrong device password", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    /** checkPlayBack: empty id no; type 3 no; types 2 and 7 yes; others but 5 only for a number below 256. */
    @Test
    public void checkPlayBackRules() {
        device(USER, "", 7);
        device(USER, "12", 3);
        device(USER, "abc", 2);
        device(USER, "999", 7);
        device(USER, "255", 0);
        device(USER, "256", 1);
        device(USER, "12", 5);
        PlayBackLocalDeviceActivity a = openDevices();
        // Rows follow insertion order. "" is refused for having no id. "12" type 3 is refused.
        // "abc" type 2 and "999" type 7 open. "255" type 0 opens because 255 < 256. "256" type 1
        // fails that bound. "12" type 5 is refused.
        boolean[] opens = {false, false, true, true, true, false, false};
        for (int row = 0; row < opens.length; row++) {
            assertEquals("row " + row, opens[row], tap(a, row) != null);
        }
    }
}
