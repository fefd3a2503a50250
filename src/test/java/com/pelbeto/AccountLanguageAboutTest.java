/*
 * Drives the app's screens under Robolectric to check four flows: registration by phone and by
 * email, language switching with its restart and the seeding of zone names, the About screen's
 * update check and download against a local HTTP server, and the return from the away notification
 * through ForwardActivity. Before each test, setUp resets the P2PHandler singleton and takes the
 * application context. After each test, tearDown stops any server still running and clears the
 * "update.server" system property. The helpers serve a folder, poll for results of background work
 * while draining the main looper, read view text, make a fixed account active and fill the
 * registration form.
 */
package com.pelbeto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.pelbeto.activity.*;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.data.SharedPreferencesManager;
import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;
import com.pelbeto.global.NpcCommon;
import com.pelbeto.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountLanguageAboutTest {
    /**
     * Application context used by every test and helper; it is reassigned in setUp before each
     * test.
     */
    private Context ctx;
    /**
     * The running update server, or null; serve replaces it, and the update test sets it to null
     * after stopping it itself so tearDown does not stop it a second time.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // The tests run in one process and share this singleton, so it is reset before each one to
        // keep state from leaking between tests.
        P2PHandler.getInstance().reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // The property carries this test's server port; clearing it keeps that address from
        // reaching later tests.
        System.clearProperty("update.server");
    }

    /** Serves the folder over HTTP on loopback, on a free port, as the update server. */
    private void serve(File dir) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks HttpServer for the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The request path minus its leading slash is resolved against dir, so a request for
            // "/latest.txt" reads dir/latest.txt.
            File f = new File(dir, ex.getRequestURI().getPath().substring(1));
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A missing file answers 404 with no body; an empty body passes -1, because HttpServer
            // treats a length of 0 as chunked rather than empty.
            ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        // Set after start, so the URL carries the port that was actually bound.
        System.setProperty("update.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Checks the condition before each sleep, for at most 200 rounds of 50 ms (about 10 seconds);
     * each round idles the main looper so callbacks posted by background work can run. The final
     * assert fails the test if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Account "111" matches the activeUser given to the contacts in the language test.
     */
    private void login() {
        Account a = new Account();
        a.three_number = "111";
        AccountPersist.getInstance().setActiveAccount(ctx, a);
    }

    /**
     * Finds a page by the tag that FragmentPagerAdapter gives its fragments
     * ("android:switcher:<pager id>:<position>"). The tests use page 0 as the phone form and page
     * 1 as the email form. The latest toast is returned, which is a stale one if this click showed
     * none.
     */
    private String register(AltogetherRegisterActivity screen, int page, String account, String pwd, String again) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
        View v = f.getView();
        ((EditText) v.findViewById(R.id.et_register_account)).setText(account);
        ((EditText) v.findViewById(R.id.et_register_pwd)).setText(pwd);
        ((EditText) v.findViewById(R.id.et_register_pwd_again)).setText(again);
        v.findViewById(R.id.btn_register).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registrationByPhoneAndEmailRefusesBadFormsAndKnownAccounts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no active account, MainActivity starts another activity at once; its intent is
        // reused to open the phone registration screen.
        Intent reg = shadowOf(main).getNextStartedActivity();
        AltogetherRegisterActivity phone = Robolectric.buildActivity(AltogetherRegisterActivity.class, reg).setup().get();
        assertEquals("Please enter the phone number", register(phone, 0, "", "a", "a"));
        assertEquals("Please enter the password", register(phone, 0, "13800000001", "", "a"));
        assertEquals("Please enter the password again", register(phone, 0, "13800000001", "a", ""));
        assertEquals("The two passwords are different", register(phone, 0, "13800000001", "a", "b"));
        assertEquals("Please enter the email", register(phone, 1, "", "a", "a"));
        // None of the five refused forms starts an activity or stores an account.
        assertNull(shadowOf(phone).getNextStartedActivity());
        assertNull(AccountPersist.getInstance().getActiveAccountInfo(ctx));

        // A valid phone form stores a numeric three_number, copies it to NpcCommon.mThreeNum,
        // opens MainActivity and finishes the screen.
        assertEquals("Registered", register(phone, 0, "13800000001", "a", "a"));
        Account acc = AccountPersist.getInstance().getActiveAccountInfo(ctx);
        assertTrue(acc.three_number.matches("\\d+"));
        assertEquals(acc.three_number, NpcCommon.mThreeNum);
        assertEquals(MainActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        assertTrue(phone.isFinishing());

        AltogetherRegisterActivity email = Robolectric.buildActivity(AltogetherRegisterActivity.class).setup().get();
        email.findViewById(R.id.ll_video).performClick();
        assertEquals("Registered", register(email, 1, "me@example.com", "b", "b"));
        Account second = AccountPersist.getInstance().getActiveAccountInfo(ctx);
        // Each successful registration yields a different three_number.
        assertNotEquals(acc.three_number, second.three_number);
        assertEquals(MainActivity.class.getName(), shadowOf(email).getNextStartedActivity().getComponent().getClassName());

        // A known email or phone number is refused on either page, and the active account stays
        // the second one.
        AltogetherRegisterActivity twice = Robolectric.buildActivity(AltogetherRegisterActivity.class).setup().get();
        assertEquals("This account is already registered", register(twice, 1, "me@example.com", "b", "b"));
        assertEquals("This account is already registered", register(twice, 0, "13800000001", "c", "c"));
        assertNull(shadowOf(twice).getNextStartedActivity());
        assertEquals(second.three_number, AccountPersist.getInstance().getActiveAccountInfo(ctx).three_number);
    }

    @Test
    public void languageIsStoredAppliedSeededWhereMissingAndTheAppRestarts() throws Exception {
        // Makes "111" active, so the contacts inserted next belong to the active user.
        login();
        for (String id : new String[]{"7001", "7002"}) {
            Contact c = new Contact();
            c.activeUser = "111";
            c.contactId = id;
            DataManager.insertContact(ctx, c);
        }
        // While Traditional Chinese is set, group 1 of device 7002 is looked up and then renamed
        // "Kitchen". The final asserts check that the reseeding done on later switches keeps this
        // rename.
        Utils.setLanguage(ctx, "zh-tw");
        DataManager.findDefenceAreaNameByGroup(ctx, 1, "7002");
        DataManager.upDataDefenceNameByOne(ctx, "7002", "Kitchen", 0, 1);
        Utils.setLanguage(ctx, "en");

        // The three arrays are indexed by list position: 0 Simplified Chinese, 1 Traditional
        // Chinese, 2 English. Starting from English (current 2), order picks 1, then 0, then 2, so
        // every pick differs from the language shown and the last one returns to English.
        String[] codes = {"zh", "zh-tw", "en"};
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.ENGLISH};
        int[] order = {1, 0, 2};
        String[] addDevice = {"添加设备", "新增裝置", "Add device"};
        int current = 2;
        for (int pick : order) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The home label shows the language chosen in the previous round; in the first round
            // that is English.
            assertEquals(addDevice[current], text(main.getWindow().getDecorView(), R.id.btn_main_add_device));
            main.findViewById(R.id.btn_main_language).performClick();
            SetLuaguageActivity screen = Robolectric.buildActivity(SetLuaguageActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ListView lv = screen.findViewById(R.id.lv_language_list);
            // Only the row at current shows check1_video_mode; the other two rows show
            // check2_video_mode.
            for (int i = 0; i < 3; i++) {
                int res = shadowOf(((android.widget.ImageView) lv.getAdapter().getView(i, null, lv)
                        .findViewById(R.id.iv_language_select)).getDrawable()).getCreatedFromResId();
                assertEquals(i == current ? R.mipmap.check1_video_mode : R.mipmap.check2_video_mode, res);
            }
            lv.getAdapter().getView(pick, null, lv).performClick();
            current = pick;
            assertEquals(codes[pick], SharedPreferencesManager.getInstance().getLanguage(ctx));
            assertEquals(codes[pick], Utils.getLanguage(ctx));
            assertEquals(locales[pick], ctx.getResources().getConfiguration().locale);
            // The restart is started through the application context, so it is read from the
            // application's shadow rather than main's.
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LogoActivity.class.getName(), restart.getComponent().getClassName());
            // FLAG_ACTIVITY_CLEAR_TASK must be set so the restart replaces the whole task rather
            // than stacking LogoActivity on top of it.
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            // Zone names are filled in the background after each switch, so the test polls until
            // both devices hold 9 groups.
            waitFor(() -> groups("7001") == 9 && groups("7002") == 9);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Add device", text(home.getWindow().getDecorView(), R.id.btn_main_add_device));
        // Switching back to Traditional Chinese shows group 1 still as the renamed "Kitchen",
        // while group 2 has the seeded default name.
        Utils.setLanguage(ctx, "zh-tw");
        assertEquals("Kitchen", DataManager.findDefenceAreaNameByGroup(ctx, 1, "7002").defenceAreaName);
        assertEquals("防區2", DataManager.findDefenceAreaNameByGroup(ctx, 2, "7002").defenceAreaName);
    }

    private int groups(String deviceId) {
        java.util.List<?> names = DataManager.findAllDefenceAreaName(ctx, deviceId);
        // A null result counts as 0, so the polling can start before any names exist.
        return names == null ? 0 : names.size();
    }

    @Test
    public void aboutChecksForUpdatesAndDownloadsTheNewOne() throws Exception {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        File same = Files.createTempDirectory("upd").toFile();
        // The first line of latest.txt is a version and the rest is an HTML note; this version
        // equals the one installed, so the check reports no update.
        Files.write(new File(same, "latest.txt").toPath(), "00.97.01.02\n<p>same</p>".getBytes());
        serve(same);
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main_about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutNewCuActivity screen = Robolectric.buildActivity(AboutNewCuActivity.class, about).setup().get();
        assertEquals("Version 00.97.01.02", text(screen.getWindow().getDecorView(), R.id.tv_about_version));
        String latest = "You have the latest version (00.97.01.02).";
        screen.findViewById(R.id.btn_check_version).performClick();
        // The dialog text is set only after the background check finishes, so the test waits for
        // the exact up-to-date message.
        waitFor(() -> latest.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tx_ui1_dialog_content)));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ui1_dialog_ok).performClick();
        server.stop(0);
        serve(new File("stubs/update-server"));
        screen.findViewById(R.id.btn_check_version).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        View update = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Update now", text(update, R.id.button1_text));
        assertTrue(shadowOf((WebView) update.findViewById(R.id.content_text)).getLastLoadDataWithBaseURL().data
                .contains("00.97.01.03"));
        update.findViewById(R.id.button1_text).performClick();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        // Notification 2 exists while the download runs; the assert after installation shows it is
        // cancelled once the file is handed off.
        assertNotNull(shadowOf(nm).getNotification(2));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the downloaded file, whose bytes must equal the served
        // app.apk exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/update-server/app.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertNull(shadowOf(nm).getNotification(2));

        // the server goes down during a download, then for a check
        screen.findViewById(R.id.btn_check_version).performClick();
        // The download must start from a dialog that is showing, so the test waits for it before
        // taking the server down.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        server.stop(0);
        // Set to null because the server is already stopped, so tearDown skips it.
        server = null;
        // Changed before the click, so the download it starts uses the unreachable loopback port
        // 1.
        System.setProperty("update.server", "http://127.0.0.1:1");
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.button1_text).performClick();
        // A failed download shows this toast, leaves notification 2 in place, starts no install
        // and closes the dialog.
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shadowOf(nm).getNotification(2));
        assertNull(shadowOf(screen).getNextStartedActivity());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown.isShowing());
        screen.findViewById(R.id.btn_check_version).performClick();
        // A check that cannot reach the server opens a new dialog, not the one shown earlier, with
        // the same up-to-date text.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && latest.equals(
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tx_ui1_dialog_content)));
    }

    @Test
    public void notificationWhileAwayReturnsThroughForwardWhichOpensMainOnlyWithAnAccountAndNoHome() {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no active account, ForwardActivity starts nothing and finishes.
        ActivityController<ForwardActivity> none = Robolectric.buildActivity(ForwardActivity.class).setup();
        assertNull(shadowOf(none.get()).getNextStartedActivity());
        assertTrue(none.get().isFinishing());
        none.pause().stop().destroy();
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // No notification 1 is posted while MainActivity is in front; stopping it posts one whose
        // tap intent is read below.
        assertNull(shadowOf(nm).getNotification(1));
        main.pause().stop();
        Intent tap = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(ForwardActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens ForwardActivity in a new task, since it may start from outside any
        // activity.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ForwardActivity back = Robolectric.buildActivity(ForwardActivity.class, tap).setup().get();
        assertNull(shadowOf(back).getNextStartedActivity()); // the open home stays the one
        assertTrue(back.isFinishing());
        // Reaching ForwardActivity cancels notification 1.
        assertNull(shadowOf(nm).getNotification(1));
        // Once the home screen is destroyed, the same tap intent opens a new MainActivity.
        main.destroy();
        ForwardActivity fw = Robolectric.buildActivity(ForwardActivity.class, tap).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(fw).getNextStartedActivity().getComponent().getClassName());
    }
}
