/*
 * Robolectric tests for three areas of one device: the defence-area screen, the alarm-center
 * parameter screens, and the list of unchecked alarm records. Before each test, the shared
 * P2PHandler is configured to decide what the device answers. A test builds an activity from an
 * intent, then runs the main looper for a fixed span of simulated time so that replies and delayed
 * UI updates land. It then reads row views, dialogs, popups and toasts. The row helpers all read
 * the `list` field, which `group()` sets, so they only work once `group()` has built a screen.
 */
package com.pelbeto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.pelbeto.activity.*;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;
import com.pelbeto.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DefenceAlarmTest {
    /**
     * Every Contact, intent and P2PHandler setter in these tests uses this id and password pair,
     * so the screen and the configured device state describe the same device.
     */
    static final String DEV = "3000001", PWD = "123";
    Application app;
    P2PHandler p2p;
    /**
     * Holds the list of the screen most recently built by `group()`; calling `group()` again
     * points every row helper at the new screen.
     */
    ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        p2p = P2PHandler.getInstance();
        // `getInstance` hands every test the same handler, so it is reset here. Otherwise areas,
        // presets, passwords or support flags set by one test would still be in effect in the
        // next.
        p2p.reset();
    }

    /**
     * Moves the main looper clock forward 300 ms and runs every task that falls due in that
     * window; the tests assume device replies arrive within it.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Builds DefenceAreaInnerActivity for one group number. It passes the group, the device id and
     * a Contact carrying id and password; `setup()` runs create through resume so the list view
     * exists when it is looked up.
     */
    Activity group(int group) {
        Contact c = new Contact();
        c.contactId = DEV;
        c.contactPassword = PWD;
        Intent i = new Intent(app, DefenceAreaInnerActivity.class).putExtra("group", group)
                .putExtra("deviceID", DEV).putExtra("contact", c);
        Activity a = Robolectric.buildActivity(DefenceAreaInnerActivity.class, i).setup().get();
        list = a.findViewById(R.id.listView);
        return a;
    }

    /**
     * Indexes the child views currently attached to the list, not adapter positions, so after
     * scrolling, index 0 is the first visible row.
     */
    ViewGroup row(int i) {
        return (ViewGroup) list.getChildAt(i);
    }

    /**
     * An item counts as learned when its on/off switch icon is visible in the row.
     */
    boolean learned(int i) {
        return row(i).findViewById(R.id.iv_off_on).getVisibility() == View.VISIBLE;
    }

    /**
     * An item counts as switched on when its name text is drawn in Color.BLUE.
     */
    boolean on(int i) {
        return ((TextView) row(i).findViewById(R.id.tv_defence_area_inner_name)).getCurrentTextColor() == Color.BLUE;
    }

    String name(int i) {
        return text(row(i), R.id.tv_defence_area_inner_name);
    }

    /**
     * Confirms the most recent dialog, then settles so the request the confirmation sends gets its
     * reply before the caller asserts.
     */
    static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ui1_dialog_ok).performClick();
        settle();
    }

    /**
     * The add icon opens a confirmation dialog, and the learn request goes out only after `ok()`
     * confirms it.
     */
    void learn(int i) {
        row(i).findViewById(R.id.iv_defence_area_add).performClick();
        ok();
    }

    /**
     * Builds one event at `x` and at the vertical centre of row `i`. `getTop()` is relative to the
     * list, so the event is dispatched to the list itself, letting its own long-press and swipe
     * handling see it. The event is recycled after dispatch.
     */
    void touch(int action, float x, int i) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x,
                row(i).getTop() + row(i).getHeight() / 2f, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The label is the second child of the preset layout; a later test checks that this layout
     * always holds exactly two children.
     */
    String preset(int i) {
        ViewGroup rl = row(i).findViewById(R.id.rl_pre_position);
        return ((TextView) rl.getChildAt(1)).getText().toString();
    }

    /**
     * Returns the content of the last PopupWindow the application showed; the rename and preset
     * choosers both appear this way.
     */
    View popup() { // MyBasePop
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void itemsWaitThenLearnSwitchAndClear() {
        group(1);
        // Only 50 ms pass, so the device has not answered yet and every row still shows its
        // spinner; the full `settle()` below lets the states arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The group shows eight rows, one per item.
        assertEquals(8, list.getChildCount());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.progressBar_defence_area).getVisibility());
        settle();
        assertEquals(View.GONE, row(0).findViewById(R.id.progressBar_defence_area).getVisibility());
        assertFalse(learned(1));

        learn(1);
        assertTrue(learned(1) && on(1));
        assertEquals("Code learned", toast());
        row(1).findViewById(R.id.iv_off_on).performClick();
        settle();
        assertTrue(learned(1) && !on(1));

        touch(MotionEvent.ACTION_DOWN, 20, 1); // long press
        // A full second of looper time is longer than the long-press timeout, so the release that
        // follows comes after a long press, which asks to clear the item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, 20, 1);
        ok();
        assertFalse(learned(1));

        learn(2);
        // Swipe positions are taken as fractions of the list width. Moving from 80% to 20% drags
        // the row far enough left to open its menu.
        float w = list.getWidth();
        touch(MotionEvent.ACTION_DOWN, w * 0.8f, 2); // swipe left, then the menu's delete
        touch(MotionEvent.ACTION_MOVE, w * 0.5f, 2);
        touch(MotionEvent.ACTION_MOVE, w * 0.2f, 2);
        touch(MotionEvent.ACTION_UP, w * 0.2f, 2);
        // Child 0 of the row is the front layer, which slides left. Child 1 is the menu behind it,
        // and its first child is the delete button.
        assertTrue(row(2).getChildAt(0).getTranslationX() < 0);
        ((ViewGroup) row(2).getChildAt(1)).getChildAt(0).performClick();
        ok();
        assertFalse(learned(2));
        // Once the item is cleared, the front layer is back at translation 0, so the row is closed
        // again.
        assertEquals(0f, row(2).getChildAt(0).getTranslationX(), 0);
    }

    @Test
    public void renameGroupAndItemInCurrentLanguage() {
        // The language is switched before the screen is built, so both titles and default item
        // names load in Chinese, and the rename is stored as typed.
        Utils.setLanguage(app, "zh");
        Activity a = group(1);
        settle();
        TextView title = a.findViewById(R.id.tv_defence_area_title);
        assertEquals("防区1", title.getText().toString());
        a.findViewById(R.id.iv_editor).performClick();
        EditText et = popup().findViewById(R.id.et_defencename_editor);
        assertEquals("防区1", et.getText().toString());
        et.setText("厨房");
        popup().findViewById(R.id.btn_editor_ok).performClick();
        settle();
        assertEquals("厨房", title.getText().toString());
        // The new group name is saved through DataManager under group 1 and this device id.
        assertEquals("厨房", DataManager.findDefenceAreaNameByGroup(app, 1, DEV).defenceAreaName);
        assertEquals("探测器3", name(2)); // the items keep their names

        // Clicking item position 2 opens the item rename popup, prefilled with that item's current
        // name.
        list.performItemClick(row(2), 2, 2);
        et = popup().findViewById(R.id.et_defencename_editor);
        assertEquals("探测器3", et.getText().toString());
        et.setText("门");
        popup().findViewById(R.id.btn_editor_ok).performClick();
        settle();
        assertEquals("门", name(2));
        // The neighbouring item keeps its default name: only the clicked item was renamed.
        assertEquals("探测器2", name(1));
        assertEquals("门", Utils.getDefenceAreaItemNameByGroup(app, 1, DEV, 2));
    }

    @Test
    public void bindPresetPoint() throws Exception {
        p2p.setPresetMotorPos(DEV, PWD, 1, 2); // the camera has preset point 3
        // Marks item 0 of group 1 as learned on the device, so row 0 shows its preset layout.
        p2p.setDefenceAreaState(DEV, PWD, 1, 0, 0);
        settle();
        group(1);
        settle();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.rl_pre_position).getVisibility());
        row(0).findViewById(R.id.iv_pre_position).performClick();
        // With this device state, the chooser hides the entry for preset 1.
        assertEquals(View.GONE, popup().findViewById(R.id.ll_preposition1).getVisibility());
        popup().findViewById(R.id.ll_preposition3).performClick();
        popup().findViewById(R.id.btn_position_ok).performClick();
        Thread.sleep(200); // MyTimerToast shows from its timer
        settle();
        assertEquals("3", preset(0));
        for (int i = 0; i < 4; i++) { // the toast ends once the device answered
            // This is a wall-clock sleep, because the toast's timer does not run on looper time
            // alone; `settle()` then runs whatever the timer posted.
            Thread.sleep(800);
            settle();
        }
        assertEquals("Setting saved", toast());

        group(1); // the device keeps the binding
        settle();
        assertEquals("3", preset(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp")
    public void presetLabelsStayWithTheirItemsWhenRowsAreReused() {
        p2p.setPresetMotorPos(DEV, PWD, 1, 2);
        // Every item of group 1 is learned, so every row shows a preset layout that gets rebound
        // on reuse.
        for (int i = 0; i < 8; i++) p2p.setDefenceAreaState(DEV, PWD, 1, i, 0);
        settle();
        group(1);
        settle();
        assertTrue(list.getChildCount() < 8);
        // Each step is half a row. Eight steps down and eight back up cancel out, which is why the
        // first visible position must be 0 again.
        int step = row(0).getHeight() / 2;
        for (int k = 0; k < 16; k++) { // down and back up: the rows come back for other items
            list.scrollListBy(k < 8 ? step : -step);
            settle();
        }
        assertEquals(0, list.getFirstVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each rebound row must still hold exactly two children; binding a reused row must not
            // add another label.
            assertEquals(2, ((ViewGroup) row(i).findViewById(R.id.rl_pre_position)).getChildCount());
        }
    }

    @Test
    public void remoteControlGroupHasNoSwitchesNorPresets() {
        p2p.setPresetMotorPos(DEV, PWD, 1, 0);
        settle();
        Activity a = group(0);
        settle();
        // Group 0 has a fixed title, and its editor icon is hidden, so it cannot be renamed.
        assertEquals("Remote control", text(a, R.id.tv_defence_area_title));
        assertEquals(View.GONE, a.findViewById(R.id.iv_editor).getVisibility());
        assertEquals("Remote 1", name(0));
        learn(0);
        assertTrue(learned(0) && on(0));
        // In group 0 the preset layout is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.rl_pre_position).getVisibility());
        row(0).findViewById(R.id.iv_off_on).performClick();
        settle();
        // Tapping the switch in group 0 does not turn the item off.
        assertTrue(on(0));
    }

    @Test
    public void learnAnswers32And41() {
        group(1);
        settle();
        // Sends the learn result the device would send, with result 32, group 2 and item 3. The
        // toast shows the group as given and the item plus one, giving "Area 2 Sensor 4".
        Intent already = new Intent("com.nvas.RET_SET_DEFENCE_AREA").putExtra("result", 32)
                .putExtra("group", 2).putExtra("item", 3);
        app.sendBroadcast(already);
        settle();
        assertEquals("Area 2 Sensor 4 has already learned a code", toast());

        // With this support setting, the learn request comes back with the "does not support"
        // answer, and the item stays unlearned.
        p2p.setDeviceSupport(DEV, true, true, false);
        learn(5);
        assertEquals("This device does not support defence areas", toast());
        assertFalse(learned(5));
    }

    @Test
    public void otherGroupsShortAnswersAndAcks() {
        // Item 0 is learned in group 2 only, so it must stay unlearned on group 1's screen.
        p2p.setDefenceAreaState(DEV, PWD, 2, 0, 0);
        settle();
        group(1);
        settle();
        assertFalse(learned(0)); // learned in group 2 only
        learn(3);
        // A data list with a single eight-int array is a short answer; the screen must leave its
        // rows as they were.
        ArrayList<int[]> shortData = new ArrayList<>();
        shortData.add(new int[8]);
        app.sendBroadcast(new Intent("com.nvas.RET_GET_DEFENCE_AREA").putExtra("data", shortData));
        // A switch answer with result 1 and an empty data list must not change any row either.
        app.sendBroadcast(new Intent("com.nvas.RET_GET_SENSOR_SWITCH").putExtra("result", 1)
                .putExtra("data", new ArrayList<int[]>()));
        // A two-byte acknowledgement of the preset command must also leave the rows untouched.
        app.sendBroadcast(new Intent("com.nvas.P2P_SET_ALARM_PRESET_MOTOR_POS").putExtra("result", new byte[]{90, 0}));
        settle();
        assertTrue(learned(3) && on(3) && !learned(0));

        p2p.failNextRequest(DEV); // 9998: sent again
        learn(6);
        assertTrue(learned(6));
        // After the failed request is sent again and succeeds, the learn dialog is no longer
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The device now expects a different password, so the screen's PWD is rejected. No states
        // arrive, and row 0 keeps its spinner.
        p2p.setDevicePassword(DEV, "999");
        group(1);
        settle();
        boolean pwdError = false;
        // Scans every broadcast the application has sent during the test for the password-error
        // action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            pwdError |= "com.nvas.CONTROL_SETTING_PWD_ERROR".equals(i.getAction());
        }
        assertTrue(pwdError);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.progressBar_defence_area).getVisibility());
    }

    /**
     * Builds AlarmCenterParameters for a device, passing its id and PWD as extras.
     */
    Activity alarmCenter(String id) {
        Intent i = new Intent(app, AlarmCenterParameters.class).putExtra("contactId", id).putExtra("password", PWD);
        return Robolectric.buildActivity(AlarmCenterParameters.class, i).setup().get();
    }

    static String shown(Activity a) {
        // Joins port, address, user id and connection state with single spaces, so one
        // assertEquals checks all four fields.
        return text(a, R.id.tv_gain_port) + " " + text(a, R.id.tv_gain_ip_address) + " "
                + text(a, R.id.tv_gain_user_id) + " " + text(a, R.id.tv_gain_connect_state);
    }

    static String text(Activity a, int id) {
        // Searches the whole window through the decor view, not only the content view.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmCenterShownAndModified() {
        p2p.setAlarmCenterParameters(DEV, PWD, 1, 9000, "127.0.0.1", "77");
        settle();
        Activity show = alarmCenter(DEV);
        settle();
        assertEquals("9000 127.0.0.1 77 Connected", shown(show));
        show.findViewById(R.id.next).performClick();
        // Robolectric does not start the next activity by itself, so the form is built from the
        // captured intent.
        Intent next = shadowOf(show).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(ModifyAlarmCenterParameters.class, next).setup().get();
        EditText ip = form.findViewById(R.id.et_alarm_center_ip), port = form.findViewById(R.id.et_alarm_center_port);
        assertEquals("127.0.0.1 9000 77", ip.getText() + " " + port.getText() + " " + text(form, R.id.et_alarm_center_user_id));

        // An address made of a single space is rejected like an empty one.
        ip.setText(" ");
        form.findViewById(R.id.btn_alarm_center_save).performClick();
        assertEquals("Enter the address", toast());
        ip.setText("127.0.0.2");
        for (String bad : new String[]{"90a", "99999999999"}) { // not digits; digits past an int
            port.setText(bad);
            form.findViewById(R.id.btn_alarm_center_save).performClick();
            assertEquals("The port must be a number", toast());
        }
        settle();
        // After failed validation the form stays open, and no request has closed it.
        assertFalse(form.isFinishing());

        port.setText("9001");
        // Choosing "off" is what makes the reopened screen report "Not connected".
        form.findViewById(R.id.rb_alarm_center_off).performClick();
        form.findViewById(R.id.btn_alarm_center_save).performClick();
        settle();
        assertEquals("Setting saved", toast());
        // A successful save finishes both the form and the display screen it was opened from.
        assertTrue(form.isFinishing() && show.isFinishing());
        Activity again = alarmCenter(DEV);
        settle();
        assertEquals("9001 127.0.0.2 77 Not connected", shown(again));
    }

    @Test
    public void alarmCenterNotSupported() {
        // With this support setting, the device answers that the alarm center is not supported.
        p2p.setDeviceSupport(DEV, true, false, true);
        Activity show = alarmCenter(DEV);
        settle();
        assertEquals("Not supported by this device", toast());
        assertTrue(show.isFinishing());
        Intent i = new Intent(app, ModifyAlarmCenterParameters.class).putExtra("contactId", DEV)
                .putExtra("password", PWD).putExtra("ipdress", "127.0.0.1").putExtra("port", 1);
        Activity form = Robolectric.buildActivity(ModifyAlarmCenterParameters.class, i).setup().get();
        // Clears the toast record so the check below cannot pass on the toast shown before.
        ShadowToast.reset();
        form.findViewById(R.id.btn_alarm_center_save).performClick();
        settle();
        assertEquals("Not supported by this device", toast());
        assertFalse(form.isFinishing());
    }

    /**
     * Records are kept per active account, so this switches whose alarms are stored and listed.
     */
    static void user(String id) {
        Account a = new Account();
        a.three_number = id;
        AccountPersist.getInstance().setActiveAccount(RuntimeEnvironment.getApplication(), a);
    }

    /**
     * Opens the record list through MainActivity's alarm record button. The screen is then run
     * through pause, stop and destroy before its list is returned; per the last assertion below,
     * pausing marks the records checked.
     */
    ListView records() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_alarm_record).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UncheckRecodeActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(UncheckRecodeActivity.class, next).setup().pause().stop().destroy().get();
        return a.findViewById(R.id.lv_uncheck_recode);
    }

    @Test
    public void alarmRecordsListedOnceForActiveUser() {
        // This alarm is raised while a different account is active, so it must not appear for the
        // account made active below.
        user("10000002");
        p2p.raiseAlarm(DEV, 6, 1, 0);
        settle();
        user("10000001");
        p2p.raiseAlarm(DEV, 1, 2, 3);
        p2p.raiseAlarm(DEV, 2, 0, 0);
        settle();

        ListView lv = records();
        // Only the two alarms of the active account are listed, and each appears once; the later
        // one is at position 0.
        assertEquals(2, lv.getAdapter().getCount());
        View alarm = lv.getAdapter().getView(1, null, lv);
        assertEquals(DEV, text(alarm, R.id.robot_id));
        assertEquals("Defence area alarm", text(alarm, R.id.allarm_type));
        // Raised with group 2 and item 3, the alarm shows the item plus one, the same as the learn
        // toast.
        assertEquals("Area 2 Sensor 4", text(alarm, R.id.text_group));
        // The time is formatted as four-digit year, month and day, then hours, minutes and
        // seconds.
        assertTrue(text(alarm, R.id.allarm_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        View other = lv.getAdapter().getView(0, alarm, lv); // the row reused for a type 2 alarm
        // Rebinding the defence-area row for the other alarm hides the extra group layout again.
        assertEquals(View.GONE, other.findViewById(R.id.layout_extern).getVisibility());

        assertEquals(0, records().getAdapter().getCount()); // checked when the screen paused
    }
}
