/*
 * Robolectric tests of app start: the splash screen's two-second delay, the welcome pager on first
 * start, MainActivity sending an account-less user to registration, and MainActivity's list of the
 * active user's devices. launch() runs LogoActivity from a launcher intent and returns the intent
 * it started. The first test calls it twice, and the second call must go straight to MainActivity,
 * so the first start is remembered within a test. device() stores type-7 contacts owned by a given
 * user, and login() makes a user active before MainActivity is built.
 */
package com.pelbeto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.pelbeto.activity.*;
import com.pelbeto.data.*;
import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * This is the application context, used for both the account store and the contact database.
     */
    private Context ctx;

    @Before
    public void setUp() {
        P2PHandler.getInstance().reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    private void login(String user) {
        Account a = new Account();
        a.three_number = user;
        AccountPersist.getInstance().setActiveAccount(ctx, a);
    }

    private Contact device(String user, String id, String name) {
        Contact c = new Contact();
        c.activeUser = user;
        c.contactId = id;
        c.contactName = name;
        // A password derived from the id lets the monitor intent be checked against the right
        // contact, e.g. "pw3002" for device 3002.
        c.contactPassword = "pw" + id;
        c.contactType = 7;
        DataManager.insertContact(ctx, c);
        return c;
    }

    /** Starts LogoActivity as the launcher does and returns what it opens after its 2 s. */
    private Intent launch() {
        // The ACTION_MAIN intent with CATEGORY_LAUNCHER matches what the home screen sends.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, LogoActivity.class);
        Activity logo = Robolectric.buildActivity(LogoActivity.class, main).setup().get();
        // Nothing has started by 1.9 s, but something has by 2.1 s, so the splash delay falls in
        // that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(logo).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(logo.isFinishing());
        return shadowOf(logo).getNextStartedActivity();
    }

    private static int resOf(ImageView v) {
        // getCreatedFromResId gives the resource a drawable was loaded from, so each dot's image
        // can be compared by id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsWelcomeWhoseSkipOrLastDragOpensMainLaterStartsOpenMain() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
        // The pager has four pages, one for each of the four dots checked below.
        assertEquals(4, pager.getAdapter().getCount());
        int[] dots = {R.id.iv_point1, R.id.iv_point2, R.id.iv_point3, R.id.iv_point4};
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            // Only the current page's dot uses point_welcome1. Page index 2 lights the third dot,
            // iv_point3, and the rest use point_welcome2.
            assertEquals(i == 2 ? R.mipmap.point_welcome1 : R.mipmap.point_welcome2,
                    resOf((ImageView) welcome.findViewById(dots[i])));
        }
        welcome.findViewById(R.id.tx_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // a drag past the last page
        WelcomeActivity drag = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        pager = drag.findViewById(R.id.welcome_viewpager);
        // Index 3 is the last page, so a leftward drag has nowhere further to go.
        pager.setCurrentItem(3, false);
        shadowOf(getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The drag starts at 80% of the width, halfway down, leaving room to move left.
        float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.8f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            // Six moves of 100 px each carry the finger to x-600, well past the last page.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 100 * i, y, 0));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(drag).getNextStartedActivity().getComponent().getClassName());
        // A second start would show here if every move event past the end opened MainActivity
        // again.
        assertNull(shadowOf(drag).getNextStartedActivity()); // once for the whole pull
        assertTrue(drag.isFinishing());

        // A later launch skips welcome and opens MainActivity directly.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void mainWithoutAccountOpensRegistration() {
        // No login was done, so there is no active account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AltogetherRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainListsOnlyActiveUsersDevicesAndATapWatchesOne() {
        device("111", "3001", "Hall");
        device("222", "4001", "Other's");
        device("111", "3002", "Yard");
        login("111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.lv_main_devices);
        assertEquals(2, lv.getAdapter().getCount());
        // getView with a null convertView builds row 1 without a layout pass. This is the third
        // contact stored but the second one owned by "111".
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Yard", ((TextView) row.findViewById(R.id.tx_main_device_name)).getText().toString());
        assertEquals("3002", ((TextView) row.findViewById(R.id.tx_main_device_id)).getText().toString());

        // The arguments are the row view, position 1 and id 1.
        lv.performItemClick(row, 1, 1);
        Intent monitor = shadowOf(main).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals("3002", monitor.getStringExtra("callId"));
        assertEquals("pw3002", monitor.getStringExtra("password"));
        assertEquals(7, monitor.getIntExtra("type", -1));
        assertTrue(monitor.getBooleanExtra("isOutCall", false));

        device("111", "3003", "Gate");
        // MainActivity reloads its list on this broadcast. Idling runs the delivery that
        // Robolectric queued on the main looper, so the new device appears.
        ctx.sendBroadcast(new Intent("com.nvas.refresh.contants"));
        shadowOf(getMainLooper()).idle();
        assertEquals(3, lv.getAdapter().getCount());
    }
}
