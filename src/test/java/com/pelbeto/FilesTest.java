/*
 * Robolectric tests for MoniterFileActoivity, reached from MainActivity's device list through
 * MonitorActivity's file button. Screenshots and recordings are empty files written under mounted
 * external storage, named with the device id and a time. Only files whose names start with this
 * device's id are listed, ordered newest first by the time in the name. The tests cover grid
 * selection and deletion, opening a recording through ACTION_VIEW, and paging and deleting in both
 * MyImageViewDialog and ImageSeeActivity. `setUp` resets P2PHandler, mounts storage and sets the
 * active account.
 */
package com.pelbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.pelbeto.activity.ImageSeeActivity;
import com.pelbeto.activity.MainActivity;
import com.pelbeto.activity.MoniterFileActoivity;
import com.pelbeto.data.Contact;
import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;
import com.pelbeto.global.FList;
import com.pelbeto.widget.MyImageViewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Screenshots and recordings of a device: browse, view, delete. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    static final String ID = "1234567";
    /**
     * The storage root under which the "screenshot" and "videorecode" folders are created.
     */
    File ext;

    @Before
    public void setUp() {
        P2PHandler.getInstance().reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        Account account = new Account();
        account.three_number = "10000001";
        AccountPersist.getInstance().setActiveAccount(RuntimeEnvironment.getApplication(), account);
    }

    /**
     * Creates an empty file and its folders, and fails if the file already exists. Tests pass
     * modification times in the opposite order to the name times: the file with the oldest name
     * gets 3000, yet the grid lists it last, which shows that ordering follows the name.
     */
    File file(String dir, String name, long time) throws Exception {
        File f = new File(ext, dir + "/" + name);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        f.setLastModified(time);
        return f;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** MainActivity's list -> MonitorActivity -> its file button. */
    ActivityController<MoniterFileActoivity> openFiles() {
        Contact c = new Contact();
        c.contactId = ID;
        c.contactName = "Hall";
        c.contactPassword = "123";
        // Adds the contact to FList so MainActivity's list has it at position 0.
        FList.getInstance().insert(c);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView devices = main.findViewById(R.id.lv_main_devices);
        // An item click with a null view is enough to start MonitorActivity for row 0.
        devices.performItemClick(null, 0, 0);
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        monitor.findViewById(R.id.iv_monitor_file).performClick();
        Intent intent = shadowOf(monitor).getNextStartedActivity();
        assertEquals(ID, intent.getStringExtra("callId"));
        ActivityController<MoniterFileActoivity> files = Robolectric.buildActivity(MoniterFileActoivity.class, intent).setup();
        idle();
        return files;
    }

    static View cell(GridView grid, int i) {
        // Idles first so the grid lays out pending changes before a child is read.
        idle();
        return grid.getChildAt(i).findViewById(R.id.iv_cutimage);
    }

    static String caption(GridView grid, int i) {
        idle();
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tx_cutimage_id)).getText().toString();
    }

    static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void gridSelectsAndDeletesScreenshots() throws Exception {
        File a = file("screenshot", ID + "_2024_05_06_07_08_09.jpg", 1000);
        File b = file("screenshot", ID + "_2024_05_07_10_11_12.jpg", 2000);
        File c = file("screenshot", ID + "_2023_12_31_23_59_00.jpg", 3000);
        // A file for another device id, which must not be counted.
        file("screenshot", "7654321_2024_06_01_00_00_00.jpg", 4000);
        ActivityController<MoniterFileActoivity> files = openFiles();
        MoniterFileActoivity screen = files.get();
        GridView grid = screen.findViewById(R.id.gv_list_grid);
        assertEquals(3, grid.getCount());
        // newest first (by the time in the name), the name split into the caption
        assertEquals("ID: 1234567  2024.05.07  10:11", caption(grid, 0));
        assertEquals("ID: 1234567  2024.05.06  07:08", caption(grid, 1));
        assertEquals("ID: 1234567  2023.12.31  23:59", caption(grid, 2));
        View bar = screen.findViewById(R.id.rl_screenshot_alldelete);
        assertEquals(View.GONE, bar.getVisibility());

        // A long click enters selection mode and shows the delete bar.
        cell(grid, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        cell(grid, 0).performClick(); // unselects
        screen.findViewById(R.id.iv_delete_one).performClick();
        idle();
        // With nothing selected, delete only shows a toast.
        assertEquals("Please select at least one item", ShadowToast.getTextOfLatestToast());
        // Selects the file with the oldest name time, which sits last in the grid.
        cell(grid, 2).performClick();
        screen.findViewById(R.id.iv_delete_one).performClick();
        idle();
        assertEquals("Delete the 1 selected item(s)?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tx_ui1_dialog_content)).getText().toString());
        dialogButton(R.id.btn_ui1_dialog_ok);
        assertFalse(c.exists());
        assertTrue(a.exists() && b.exists());
        assertEquals(2, grid.getCount());
        // After deleting, the grid drops to two items and selection mode ends.
        assertEquals(View.GONE, bar.getVisibility());

        // select all toggles; cancel in the dialog keeps the files; cancel leaves selection
        cell(grid, 1).performLongClick();
        screen.findViewById(R.id.btn_selectall).performClick();
        // Select all pressed twice toggles back to nothing selected.
        screen.findViewById(R.id.btn_selectall).performClick();
        screen.findViewById(R.id.iv_delete_one).performClick();
        idle();
        assertEquals("Please select at least one item", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_selectall).performClick();
        screen.findViewById(R.id.iv_delete_one).performClick();
        idle();
        assertEquals("Delete the 2 selected item(s)?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tx_ui1_dialog_content)).getText().toString());
        dialogButton(R.id.btn_ui1_dialog_cancel);
        // Cancel in the dialog keeps both files, and the cancel button then leaves selection mode.
        screen.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(a.exists() && b.exists());
        cell(grid, 0).performClick(); // out of selection mode a tap opens the viewer
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyImageViewDialog);

        // leaving opens MonitorActivity again with the same extras
        files.pause().stop().destroy();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(ID, back.getStringExtra("callId"));
        assertEquals("123", back.getStringExtra("password"));
    }

    @Test
    public void recordingsListedNewestFirstAndOpened() throws Exception {
        ActivityController<MoniterFileActoivity> files = openFiles();
        MoniterFileActoivity screen = files.get();
        // empty folders: both pages say so
        assertEquals(0, ((GridView) screen.findViewById(R.id.gv_list_grid)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tx_emptyimage).getVisibility());
        screen.findViewById(R.id.ll_video).performClick();
        idle();
        ListView list = screen.findViewById(R.id.lv_video_recode);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tx_empty_video).getVisibility());

        file("videorecode", ID + "_2024_01_01_10_00_00.mp4", 1_000_000L);
        File newer = file("videorecode", ID + "_2024_02_01_10_00_00.mp4", 2_000_000L);
        file("videorecode", "7654321_2024_03_01_10_00_00.mp4", 3_000_000L);
        // Pausing and resuming makes the screen read the recordings folder again.
        files.pause().resume();
        idle();
        assertEquals(2, list.getCount());
        // The list items are the File objects themselves; the file with the later name time comes
        // first.
        assertEquals(newer, list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(newer), view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void viewersPageHideBarsAndDelete() throws Exception {
        file("screenshot", ID + "_2024_05_06_07_08_09.jpg", 1000);
        file("screenshot", ID + "_2024_05_07_10_11_12.jpg", 2000);
        File oldest = file("screenshot", ID + "_2023_12_31_23_59_00.jpg", 3000);
        file("screenshot", "7654321_2024_06_01_00_00_00.jpg", 4000);
        MoniterFileActoivity screen = openFiles().get();
        GridView grid = screen.findViewById(R.id.gv_list_grid);
        cell(grid, 1).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView progress = dialog.findViewById(R.id.tx_progress);
        // Opening grid cell 1 shows a 1-based position over the three files.
        assertEquals("(2/3)", progress.getText().toString());
        ViewPager pager = dialog.findViewById(R.id.viewer);
        pager.setCurrentItem(2);
        idle();
        assertEquals("(3/3)", progress.getText().toString());
        View title = dialog.findViewById(R.id.rl_title_screen);
        assertEquals(View.GONE, title.getVisibility()); // full screen: a tap shows the bars, the next hides them
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, title.getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, title.getVisibility());
        // the dialog's delete removes the file and the page and reports the index
        final List<Integer> reported = new ArrayList<>();
        // A second viewer built directly so its delete listener can be checked. Position 2 holds
        // the oldest file in newest-first order, so deleting reports 2 and leaves a count of 2.
        MyImageViewDialog own = new MyImageViewDialog(screen, 2, ID, 1);
        own.setOnDeleteListener(reported::add);
        own.show();
        idle();
        own.findViewById(R.id.iv_delete_one).performClick();
        idle();
        assertFalse(oldest.exists());
        assertEquals("[2]", reported.toString());
        assertEquals("(2/2)", ((TextView) own.findViewById(R.id.tx_progress)).getText().toString());
        dialog.dismiss();
        idle();
        // Dismissing the first viewer leaves the grid reloaded with the two remaining files.
        assertEquals(2, grid.getCount());

        // ImageSeeActivity: the device's pictures, paging label, bars, delete
        Intent see = new Intent(screen, ImageSeeActivity.class).putExtra("currentImage", 1)
                .putExtra("callId", ID).putExtra("isShootType", 0);
        ImageSeeActivity seeScreen = Robolectric.buildActivity(ImageSeeActivity.class, see).setup().get();
        idle();
        TextView seeProgress = seeScreen.findViewById(R.id.tx_progress);
        // Two files remain, and `currentImage` 1 is shown as the second of two.
        assertEquals("(2/2)", seeProgress.getText().toString());
        View seeTitle = seeScreen.findViewById(R.id.rl_title_screen);
        ViewPager seePager = seeScreen.findViewById(R.id.viewer);
        seePager.getChildAt(0).performClick();
        // In this activity the bars start visible, so the first tap hides them, the reverse of the
        // dialog.
        assertEquals(View.GONE, seeTitle.getVisibility());
        seePager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, seeTitle.getVisibility());
        seeScreen.findViewById(R.id.iv_delete_one).performClick();
        idle();
        assertEquals("(1/1)", seeProgress.getText().toString());
        // Counts only files starting with ID; the other device's file is never deleted.
        assertEquals(1, new File(ext, "screenshot").list((d, n) -> n.startsWith(ID)).length);
        seeScreen.findViewById(R.id.iv_delete_one).performClick();
        idle();
        seeScreen.findViewById(R.id.iv_delete_one).performClick(); // none left: nothing to delete
        // With nothing left, the label shows position 1 over a count of 0.
        assertEquals("(1/0)", seeProgress.getText().toString());
        assertEquals(0, new File(ext, "screenshot").list((d, n) -> n.startsWith(ID)).length);
    }
}
