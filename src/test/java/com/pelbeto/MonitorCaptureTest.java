/*
 * Tests MonitorActivity's screenshot, recording and preset-point features. The activity is reached
 * the way a user reaches it: a contact is saved for an active account, tapped in MainActivity's
 * device list, and MonitorActivity is built from the intent that tap starts. setUp clears the
 * P2PHandler singleton, sticky events and MonitorActivity's static fields, which outlive a single
 * test in the same JVM. It also registers a receiver that records where each preset move broadcast
 * sends the camera. Each test clicks the portrait or landscape bar and then checks toasts, files
 * under external storage, the screenshot strip, dialogs and popups. After steps that post work,
 * idle() advances the main looper by 300 ms.
 */
package com.pelbeto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbeto.activity.MainActivity;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;
import com.pelbeto.global.P2PListener;
import com.pelbeto.utils.Utils;
import com.p2p.core.P2PHandler;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Screenshots, recording and preset points while watching, opened from MainActivity's list. */
@RunWith(RobolectricTestRunner.class)
public class MonitorCaptureTest {
    /**
     * One device id is shared by the contact, the handler calls and the expected file names, which
     * all start with this id and an underscore.
     */
    static final String ID = "1234567";
    Application app;
    ActivityController<MonitorActivity> ctl;
    MonitorActivity m;
    /**
     * JUnit makes a new instance per test method, so this list starts empty in every test.
     */
    final List<Integer> wentTo = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        P2PHandler.getInstance().reset();
        // The password must equal the contact's saved password in open(); otherwise the monitor
        // would show its password error instead of the controls.
        P2PHandler.getInstance().setDevicePassword(ID, "123");
        EventBus.getDefault().removeAllStickyEvents();
        // Both fields are static, so a value left by an earlier test would carry over without
        // these resets.
        MonitorActivity.isRecoding = false;
        MonitorActivity.PrePointInfo = -1;
        // Captures and recordings need mounted storage. One test switches the state to removed
        // partway through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the byte at index 3 of the reply. The preset tests compare it with the
                // point index they chose, for example 3 after tapping the fourth slot.
                wentTo.add((int) intent.getByteArrayExtra("result")[3]);
            }
        }, new IntentFilter("com.nvas.RET_TOSEE_PRESETMOTOROS"));
    }

    void open() {
        Account a = new Account();
        a.three_number = "0810090";
        AccountPersist.getInstance().setActiveAccount(app, a);
        Contact c = new Contact();
        c.contactId = ID;
        c.contactName = "Door";
        c.contactPassword = "123";
        c.contactType = 7;
        // The contact's activeUser matches the active account's three_number set just above.
        c.activeUser = a.three_number;
        DataManager.insertContact(app, c);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taps the first row, which relies on this contact being the first entry in the list.
        shadowOf((ListView) main.findViewById(R.id.lv_main_devices)).performItemClick(0);
        // getNextStartedActivity consumes the intent MainActivity started, so it can be read only
        // once per tap.
        ctl = Robolectric.buildActivity(MonitorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        m = ctl.get();
        idle();
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    View v(int id) {
        return m.findViewById(id);
    }

    /**
     * Returns the resource id the ImageView's current drawable was inflated from. Tests compare it
     * with expected mipmap and drawable ids.
     */
    static int res(View iv) {
        return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
    }

    /** The strip's item views (the first is the placeholder). */
    ViewGroup strip() {
        // Digs two levels into the RecyclerView to reach the row of items. Because the first item
        // is a placeholder, the child count is the number of shots plus one: 2 after one shot and
        // 3 after two.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) v(R.id.recyclerview)).getChildAt(0)).getChildAt(0);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void turnLandscape() {
        // Copies the current configuration so that only the orientation changes, then idles so the
        // relayout and its posted work finish.
        Configuration c = new Configuration(m.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ctl.configurationChange(c);
        idle();
    }

    @Test
    public void screenshotsFromBothBarsIntoStripGalleryAndViewer() throws Exception {
        open();
        assertEquals(View.VISIBLE, v(R.id.ll_screenshot_empty).getVisibility());
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The gallery copy of a shot is expected at id 1 of the external image store. Its bytes
        // land in the gallery stream, so gallery.size() shows that something was written there.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        v(R.id.iv_monitor_screenshot).performClick();
        assertEquals(m.getString(R.string.capture_success), toast());
        List<String> shots = Utils.getScreenShotImagePath(ID, 1);
        assertEquals(1, shots.size());
        // The name is the id, an underscore, four digits, then five more two-digit groups joined
        // by underscores, ending in .jpg.
        assertTrue(new File(shots.get(0)).getName().matches(ID + "_\\d{4}(_\\d\\d){5}\\.jpg"));
        assertEquals(View.GONE, v(R.id.ll_screenshot_empty).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.recyclerview).getVisibility());
        assertEquals(2, strip().getChildCount());
        assertTrue(gallery.size() > 0);
        // The first insert into the image store must carry the same display name as the file kept
        // on disk.
        assertEquals(new File(shots.get(0)).getName(), resolver.getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // A real wait of over a second, so the second shot gets a different name and does not
        // overwrite the first.
        Thread.sleep(1100);
        v(R.id.iv_monitor_l_screemshot).performClick();
        assertEquals(3, strip().getChildCount());
        shots = Utils.getScreenShotImagePath(ID, 1);
        assertEquals(2, shots.size());
        // The strip puts the newest shot first after the placeholder, and it matches the first
        // path returned by getScreenShotImagePath.
        assertEquals(shots.get(0), strip().getChildAt(1).getTag());
        // a tap on the newest opens it; a delete there removes it from the strip and the disk
        strip().getChildAt(1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        viewer.findViewById(R.id.iv_delete_one).performClick();
        viewer.findViewById(R.id.iv_title_back).performClick();
        // The strip is refreshed only after the viewer is closed and posted work has run, so both
        // checks below come after idle().
        idle();
        assertFalse(viewer.isShowing());
        assertEquals(2, strip().getChildCount());
        assertFalse(new File(shots.get(0)).exists());
        // Once the newest shot is deleted, the older one moves up to position 1.
        assertEquals(shots.get(1), strip().getChildAt(1).getTag());
    }

    @Test
    public void recordingFromBothBarsTooShortAndNoStorage() throws Exception {
        open();
        v(R.id.iv_monitor_video).performClick();
        assertTrue(MonitorActivity.isRecoding);
        assertEquals(m.getString(R.string.recodering), toast());
        // Two seconds of looper time between start and stop is enough for the file to be kept.
        // Stopping at once, as below, is not.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        v(R.id.iv_monitor_video).performClick();
        assertFalse(MonitorActivity.isRecoding);
        assertEquals(m.getString(R.string.stop_recoding), toast());
        // Recordings are expected in a folder named videorecode under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "videorecode");
        String[] kept = dir.list();
        assertEquals(1, kept.length);
        assertTrue(kept[0].matches(ID + "_\\d{4}(_\\d\\d){5}\\.mp4"));
        // the landscape bar (a second later, as files are named by the second), stopped at once: nothing kept
        Thread.sleep(1100);
        v(R.id.iv_monitor_l_video).performClick();
        assertTrue(MonitorActivity.isRecoding);
        v(R.id.iv_monitor_l_video).performClick();
        assertEquals(m.getString(R.string.recode_time_short), toast());
        // Still one file, so the recording that was too short left nothing behind.
        assertEquals(1, dir.list().length);
        // no storage: nothing starts
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        v(R.id.iv_monitor_l_video).performClick();
        assertEquals(m.getString(R.string.sd_no_exist), toast());
        // With storage removed, the click only shows a toast and the recording flag stays false.
        assertFalse(MonitorActivity.isRecoding);
    }

    @Test
    public void setGoToAndDeletePresetPointsFromThePopup() throws Exception {
        // The device already holds point 3 (the fourth slot) before the monitor opens, so that
        // slot shows as set.
        P2PHandler.getInstance().setPresetMotorPos(ID, "123", 1, 3);
        open();
        assertEquals(1, MonitorActivity.PreFunctionMode);
        ((android.support.v4.view.ViewPager) v(R.id.monitor_control_viewPager)).setCurrentItem(2);
        idle();
        v(R.id.iv_preposition).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        View p = pop.getContentView();
        assertTrue(pop.isShowing());
        // an empty point is set: the device keeps it, a screenshot becomes its picture
        p.findViewById(R.id.rl_prepoint1).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Polls up to 100 times, sleeping 20 ms of real time and then running the looper, until
        // the loading dialog closes. The real sleep lets work that does not run on the looper
        // finish.
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(loading.isShowing());
        // The first slot is point 0, and its picture is saved at the prepoint path for index 0.
        assertTrue(new File(Utils.getPrepointPath(ID, 0)).isFile());
        assertTrue(((ImageView) p.findViewById(R.id.iv_prepoint_img1)).getDrawable() instanceof BitmapDrawable);
        // a set point: the camera turns to it
        p.findViewById(R.id.rl_prepoint4).performClick();
        idle();
        assertEquals(3, (int) wentTo.get(0));
        // delete: nothing chosen is refused; two chosen are counted, confirmed and removed
        p.findViewById(R.id.tx_prepoint_edit).performClick();
        p.findViewById(R.id.tx_prepoint_delete).performClick();
        assertEquals(m.getString(R.string.selecte_least_one), toast());
        p.findViewById(R.id.rl_prepoint1).performClick();
        p.findViewById(R.id.rl_prepoint4).performClick();
        p.findViewById(R.id.tx_prepoint_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text is the delete_this format filled with the number selected, here 2.
        assertEquals(String.format(m.getString(R.string.delete_this), 2),
                ((TextView) confirm.findViewById(R.id.tx_ui1_dialog_content)).getText().toString());
        confirm.findViewById(R.id.btn_ui1_dialog_ok).performClick();
        idle();
        // Deleted slots go back to the add icon.
        assertEquals(android.R.drawable.ic_input_add, res(p.findViewById(R.id.iv_prepoint_img1)));
        assertEquals(android.R.drawable.ic_input_add, res(p.findViewById(R.id.iv_prepoint_img4)));
        // Asks the device for its points again. Both set points (0 and 3) were deleted, so the
        // mask in the reply is 0.
        Utils.setPrePoints(ID, "123", 2, 0);
        idle();
        assertEquals(0, MonitorActivity.PrePointInfo);
    }

    @Test
    public void landscapeListShowsTheMaskBitsAndGoesToAPoint() {
        // Points 0 and 4 are set, so the landscape list has two rows.
        P2PHandler.getInstance().setPresetMotorPos(ID, "123", 1, 0);
        P2PHandler.getInstance().setPresetMotorPos(ID, "123", 1, 4);
        open();
        turnLandscape();
        assertEquals(View.VISIBLE, v(R.id.btn_monitor_l_prepoint).getVisibility());
        v(R.id.btn_monitor_l_prepoint).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.lv_prepoint_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds point 4, and its label counts from one, giving 5.
        assertEquals("Preset point 5", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tx_emails)).getText().toString());
        // Choosing a row closes the popup and sends the camera to that point, recorded as 4 by the
        // receiver.
        shadowOf(list).performItemClick(1);
        assertFalse(pop.isShowing());
        idle();
        assertEquals(4, (int) wentTo.get(0));
    }

    @Test
    public void deviceWithoutPointsOrWithNoneSetSaysSo() {
        // With the first support flag off, the preset button only shows not_support.
        P2PHandler.getInstance().setDeviceSupport(ID, false, true, true);
        open();
        ((android.support.v4.view.ViewPager) v(R.id.monitor_control_viewPager)).setCurrentItem(2);
        idle();
        v(R.id.iv_preposition).performClick();
        assertEquals(m.getString(R.string.not_support), toast());
        // The first activity is destroyed before a second one is opened.
        ctl.destroy();
        P2PHandler.getInstance().setDeviceSupport(ID, true, true, true);
        open();
        // Support is back on but no point is set, so the landscape button reports that there are
        // none.
        turnLandscape();
        v(R.id.btn_monitor_l_prepoint).performClick();
        assertEquals(m.getString(R.string.prepoint_nooneprepoint), toast());
    }

    @Test
    public void shortPresetRepliesIgnoredAndFailedCapture() throws Exception {
        open();
        // Calls the listener directly, as if device replies had arrived.
        P2PListener listener = new P2PListener();
        // Saves the mask so the test can show that neither short reply below changes it.
        byte mask = MonitorActivity.PrePointInfo;
        listener.vRetPresetMotorPos(ID, 2, new byte[]{2, 1, 0});
        listener.vRetPresetMotorPos(ID, 2, new byte[]{2});
        idle();
        assertEquals(1, MonitorActivity.PreFunctionMode);
        assertEquals(mask, MonitorActivity.PrePointInfo);
        // a short reply that needs no mask counts: the firmware must be updated
        listener.vRetPresetMotorPos(ID, 2, new byte[]{2, 84});
        idle();
        assertEquals(84, MonitorActivity.PreFunctionMode);
        // a screenshot that cannot be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "screenshot").createNewFile());
        v(R.id.iv_monitor_screenshot).performClick();
        assertEquals(m.getString(R.string.capture_failed), toast());
        assertEquals(View.VISIBLE, v(R.id.ll_screenshot_empty).getVisibility());
    }
}
