/*
 * Tests MonitorActivity's live view, opened from MainActivity's device list. open(devicePwd,
 * savedPwd) sets one password on the device and another on the saved contact: matching passwords
 * bring up the controls, while a mismatch shows the password error with a refresh button. The
 * tests cover arming from both bars, the video-quality popup, muting and push-to-talk, full
 * screen, the ways to hang up, and replies passed straight to P2PListener. Results are read from
 * views, toasts, the requested orientation and MonitorActivity's static fields, such as
 * userCanClick and isPermissions, which persist across tests.
 */
package com.pelbeto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.p2p.core.P2PHandler;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Watching a device live, as MainActivity's device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class MonitorLiveTest {
    static final String ID = "1234567";
    Application app;
    ActivityController<MonitorActivity> ctl;
    MonitorActivity m;

    /**
     * The device password is not set here because open() sets it on each call.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        P2PHandler.getInstance().reset();
        EventBus.getDefault().removeAllStickyEvents();
        MonitorActivity.isRecoding = false;
    }

    /** Saves the device with this password for the active account, taps it in MainActivity, opens the monitor. */
    MonitorActivity open(String devicePwd, String savedPwd) {
        Account a = new Account();
        a.three_number = "0810090";
        AccountPersist.getInstance().setActiveAccount(app, a);
        Contact c = new Contact();
        c.contactId = ID;
        c.contactName = "Door";
        c.contactPassword = savedPwd;
        c.contactType = 7;
        c.activeUser = a.three_number;
        // Each call saves another contact with the same id, so tests that call open() more than
        // once leave several rows in the list.
        DataManager.insertContact(app, c);
        P2PHandler.getInstance().setDevicePassword(ID, devicePwd);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lv_main_devices);
        // Taps the last row so the newest saved password is the one used, as when a later open()
        // passes a different one.
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1); // the one saved last
        Intent started = shadowOf(main).getNextStartedActivity();
        ctl = Robolectric.buildActivity(MonitorActivity.class, started).setup();
        m = ctl.get();
        // Connection replies are handled on the main looper, so they must run before the tests
        // look at the screen.
        idle();
        return m;
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    View v(int id) {
        return m.findViewById(id);
    }

    static int res(View iv) {
        return shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rightPasswordShowsControlsDefenceAndViewers() {
        open("123", "123");
        assertEquals(View.GONE, v(R.id.rl_prgError).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.rl_control_monitor).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.iv_monitor_l_defence).getVisibility());
        assertEquals(R.mipmap.monitor_defence_off, res(v(R.id.iv_monitor_defrence)));
        TextView number = (TextView) v(R.id.text_number);
        assertEquals(View.VISIBLE, number.getVisibility());
        // The viewer count is appended to the monitor_number text, and here there is one viewer.
        assertEquals(m.getString(R.string.monitor_number) + "1", number.getText().toString());
        assertTrue(MonitorActivity.userCanClick);
    }

    @Test
    public void wrongPasswordShowsErrorAndRefreshCallsAgain() {
        open("123", "999");
        TextView error = (TextView) v(R.id.tx_monitor_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(m.getString(R.string.password_error), error.getText().toString());
        assertEquals(View.VISIBLE, v(R.id.btn_refrash).getVisibility());
        assertFalse(MonitorActivity.userCanClick);
        // the owner sets the saved password on the device; refresh calls again
        P2PHandler.getInstance().setDevicePassword(ID, "999");
        v(R.id.btn_refrash).performClick();
        // The error hides as soon as refresh is clicked, before the looper runs.
        assertEquals(View.GONE, error.getVisibility());
        idle();
        assertEquals(View.GONE, v(R.id.rl_prgError).getVisibility());
        assertTrue(MonitorActivity.userCanClick);
    }

    @Test
    public void armAndDisarmFromBothBars() {
        open("123", "123");
        v(R.id.iv_monitor_defrence).performClick();
        idle();
        // One click on the portrait button updates both bars.
        assertEquals(R.drawable.bg_image_monitor_l_defence_on, res(v(R.id.iv_monitor_l_defence)));
        assertEquals(R.mipmap.monitor_defence_on, res(v(R.id.iv_monitor_defrence)));
        // Leaves the screen and returns, so the landscape click below runs on an activity that
        // went through pause, stop, restart and resume.
        ctl.pause().stop().restart().resume(); // away from the screen and back
        idle();
        v(R.id.iv_monitor_l_defence).performClick();
        idle();
        assertEquals(R.drawable.bg_image_monitor_l_defence_off, res(v(R.id.iv_monitor_l_defence)));
        assertEquals(R.mipmap.monitor_defence_off, res(v(R.id.iv_monitor_defrence)));
    }

    @Test
    public void videoModeFromThePopup() {
        open("123", "123");
        TextView button = (TextView) v(R.id.btn_monitor_video_control);
        assertEquals("SD", button.getText().toString());
        button.performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.tx_video_model_hd).getVisibility());
        pop.getContentView().findViewById(R.id.tx_video_model_ld).performClick();
        assertFalse(pop.isShowing());
        assertEquals("LD", button.getText().toString());
        idle();
        // LD leaves P2PConnect's mode at 6 and HD at 7. The landscape label follows the portrait
        // choice.
        assertEquals(6, P2PConnect.getMode());
        assertEquals("LD", ((TextView) v(R.id.btn_monitor_l_video_control)).getText().toString());
        button.performClick();
        pop.getContentView().findViewById(R.id.tx_video_model_hd).performClick();
        idle();
        assertEquals(7, P2PConnect.getMode());
        assertEquals("HD", button.getText().toString());
    }

    @Test
    public void muteAndPushToTalk() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set before opening, so muting drops it to 0 and unmuting brings back the
        // same 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        open("123", "123");
        v(R.id.iv_monitor_voice).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.mipmap.monitor_novoice, res(v(R.id.iv_monitor_voice)));
        v(R.id.iv_monitor_voice).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // hold to talk on the portrait bar: the press reaches the talk button, the release the pager
        View ptalk = v(R.id.iv_monitor_talk);
        int[] at = new int[2];
        ptalk.getLocationInWindow(at);
        // Sent through the activity at window coordinates 5 px inside the talk button, so the
        // activity's own touch dispatch picks the target.
        m.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5));
        assertEquals(R.mipmap.monitor_talk_press, res(ptalk));
        m.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5));
        assertEquals(R.mipmap.monitor_talk_nomal, res(ptalk));
        // hold to talk on the landscape bar
        turn(Configuration.ORIENTATION_LANDSCAPE);
        idle();
        View talk = v(R.id.iv_monitor_l_talk);
        // Sent straight to the view, so touch() with its (1, 1) default is already inside it.
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(R.mipmap.monitor_l_talk_press, res(talk));
        assertEquals(View.VISIBLE, v(R.id.ll_voice_anim).getVisibility());
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(R.mipmap.monitor_l_talk_normal, res(talk));
        assertEquals(View.GONE, v(R.id.ll_voice_anim).getVisibility());
    }

    static MotionEvent touch(int action) {
        return touch(action, 1, 1);
    }

    static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys pressed.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void fullScreenAndBack() throws InterruptedException {
        open("123", "123");
        v(R.id.iv_monitor_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
        turn(Configuration.ORIENTATION_LANDSCAPE);
        idle();
        assertEquals(View.GONE, v(R.id.rl_monitor_title).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.ll_monitor_l_control).getVisibility());
        // left alone for a minute the bar slides away; a tap on the picture brings it back
        Thread.sleep(60_000);
        for (int i = 0; i < 20 && v(R.id.ll_monitor_l_control).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(250);
            idle();
        }
        assertEquals(View.GONE, v(R.id.ll_monitor_l_control).getVisibility());
        // A click on the picture view brings the landscape bar back.
        m.pView.performClick();
        idle();
        assertEquals(View.VISIBLE, v(R.id.ll_monitor_l_control).getVisibility());
        v(R.id.iv_monitor_l_portrait).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m.getRequestedOrientation());
        turn(Configuration.ORIENTATION_PORTRAIT);
        idle();
        assertEquals(View.VISIBLE, v(R.id.rl_monitor_title).getVisibility());
        assertEquals(View.GONE, v(R.id.ll_monitor_l_control).getVisibility());
    }

    /**
     * Applies the orientation as a configuration change. Unlike the capture test's helper, it does
     * not idle, so callers do that themselves.
     */
    void turn(int orientation) {
        Configuration c = new Configuration(m.getResources().getConfiguration());
        c.orientation = orientation;
        ctl.configurationChange(c);
    }

    @Test
    public void hangUpByBackRejectButtonAndPhoneCall() {
        open("123", "123");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The same key event is sent twice: the first press only shows a toast, and the second
        // finishes the activity.
        m.dispatchKeyEvent(back);
        assertEquals(m.getString(R.string.press_again_monitor), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.dispatchKeyEvent(back);
        assertTrue(m.isFinishing());
        // Each hang-up path is checked on a new activity, so the finished one is destroyed before
        // open() is called again.
        ctl.destroy();

        open("123", "123");
        v(R.id.iv_monitor_l_reject).performClick();
        assertTrue(m.isFinishing());
        ctl.destroy();

        open("123", "123");
        // A ringing phone-state broadcast alone is enough to end the watch. idle() then runs every
        // queued task.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(getMainLooper()).idle();
        assertTrue(m.isFinishing());
    }

    @Test
    public void receiversPermissionOtherDeviceAndResolution() {
        // 9998: the check of the password got lost; the screen asks again and gets 9997
        P2PHandler.getInstance().failNextRequest(ID);
        open("123", "123");
        assertEquals(View.VISIBLE, v(R.id.iv_monitor_l_defence).getVisibility());
        assertTrue(MonitorActivity.isPermissions);
        // another device's armed state is not this one's
        P2PListener listener = new P2PListener();
        // A reply for a different id must leave this screen's defenceState at 0.
        listener.vRetRemoteDefence("7654321", 1);
        idle();
        assertEquals(0, m.defenceState);
        assertEquals(R.mipmap.monitor_defence_off, res(v(R.id.iv_monitor_defrence)));
        // the device changes its resolution itself
        listener.vResolutionChange(ID, 7);
        idle();
        assertEquals("HD", ((TextView) v(R.id.btn_monitor_video_control)).getText().toString());
        ctl.destroy();
        // 9996: a visitor watches without the defence buttons
        P2PHandler.getInstance().setDeviceVisitorPassword(ID, "555");
        // The contact saved with the visitor password is the last row, so it is the one opened.
        // The picture shows, but without permissions or defence buttons.
        open("123", "555");
        assertEquals(View.GONE, v(R.id.rl_prgError).getVisibility());
        assertFalse(MonitorActivity.isPermissions);
        assertEquals(View.GONE, v(R.id.iv_monitor_l_defence).getVisibility());
        assertEquals(R.mipmap.image_nopermition_big, res(v(R.id.iv_monitor_defrence)));
    }
}
