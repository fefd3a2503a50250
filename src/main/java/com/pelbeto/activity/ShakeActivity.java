/*
 * Runs a radar screen that sends Wi-Fi credentials through ElianNative smart connection and then
 * repeatedly asks ShakeManager to search the local network, placing each device found as a
 * DeviceView at one of eight fixed screen slots. Timer tasks only post messages to mHandler, so
 * all list and view changes happen on the main thread: RADARDING_START starts a search, message 18
 * records one result through updateData, message 17 turns the batch into views through
 * addOrResumeBylist, and Add and ADDONE reveal the current page one view at a time. newdeviceData
 * holds the current batch, oldeviceData every id seen so far in arrival order, newViewData the
 * built views and visibleViewData the ones on screen. isRegFilter, set in regFilter and cleared in
 * onDestroy, gates the search messages, and onDestroy cancels the one shared Timer.
 */
package com.pelbeto.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.adapter.IpcListAdapter;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.entity.DeviceView;
import com.pelbeto.global.MyApp;
import com.pelbeto.global.NpcCommon;
import com.pelbeto.utils.AnimationsContainer;
import com.pelbeto.utils.T;
import com.pelbeto.widget.MyPwindow;
import com.mediatek.elian.ElianNative;
import com.p2p.shake.ShakeManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the search screen and also handles its three buttons (back, change page, completed).
 */
public class ShakeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ShakeActivity";
    private InetAddress host;
    private Context mContext;

    public static final int NOMYDEVICE = 15;
    public static final int SHOWDIALOG = 13;

    protected static final int ADDONE = 12;
    static int X_MAX = 6;
    static int Y_MAX = 9;
    /**
     * Number of slots on the radar and the page size used by addList and change; initVoice,
     * position and addDeviceView also depend on it.
     */
    static int deviceViewNum = 8;

    public static final int RADARDING_START = 0x123;
    public static final int isAdd = 10;
    public static final int result_Yes = 11;
    public static final int result_No = 12;
    public static final int Add = 14;
    DisplayMetrics dm;
    int Width;
    int heigh;
    private RelativeLayout RlRadar;
    ImageView radarAnimation;
    AnimationDrawable anim_radaring1;
    AnimationDrawable anim_radaring2;
    AnimationDrawable anim_shaking;
    AnimationDrawable radar7;
    AnimationsContainer.FramesSequenceAnimation anim;

    Display display;
    WindowManager wm;

    Button btnBack, btnChange, btnComplite;
    String ssid;
    String wifiPwd;
    private byte mAuthMode;
    private Timer addThreadTimer;
    private TimerTask addThreadTask;

    boolean isRegFilter = false;
    WifiManager.MulticastLock multicastLock;
    int mLocalIp;
    int timerRuns = 0;
    boolean isShaking = false;
    List<DeviceView> data;
    private IpcListAdapter adapter;

    /**
     * Ids reported in the current search batch; addOrResumeBylist empties it after each batch.
     */
    ArrayList<String> newdeviceData = new ArrayList<String>();
    /**
     * Every id turned into a view so far, in arrival order; addList pages through it eight at a
     * time.
     */
    ArrayList<String> oldeviceData = new ArrayList<String>();
    /**
     * Metadata from updateData, keyed by id; addDevice reads all four maps, so an id must be
     * stored in them before its view is built.
     */
    private HashMap<String, InetAddress> addresses = new HashMap<String, InetAddress>();
    private HashMap<String, String> names = new HashMap<String, String>();
    private HashMap<String, Integer> flags = new HashMap<String, Integer>();
    private HashMap<String, Integer> types = new HashMap<String, Integer>();
    PowerManager.WakeLock wakeLock = null;
    /**
     * Starting slot for addDevice, chosen at random from 0 to 7 so that the first device does not
     * always land in the same place.
     */
    int position = (int) (Math.random() * deviceViewNum);
    List<Integer> positionList = new ArrayList<Integer>();

    int addFrequency = deviceViewNum;

    // 中心位置的坐标
    int[] position_X = {56, 7, 31, 76, 50, 11, 21, 70};
    /**
     * position_X and position_Y are parallel arrays: index n is slot n, and each value is a
     * percentage of screen width or height that addDeviceView turns into a margin.
     */
    int[] position_Y = {7, 15, 29, 35, 52, 60, 73, 75};

    private boolean isRadaring = false;
    boolean isaddstart = false;
    boolean isFirstAdd = true;
    int i = 0;
    int allDeviceNumber = 0;

    /**
     * Views currently attached to RlRadar, keyed by device id; change empties it before it shows
     * the next page.
     */
    Map<String, DeviceView> visibleViewData = new HashMap<String, DeviceView>();
    /**
     * Every DeviceView built by addDevice, whether shown or not; the 90-second timeout checks
     * whether it is still empty.
     */
    Map<String, DeviceView> newViewData = new HashMap<String, DeviceView>();
    List<String> ids = new ArrayList<String>();
    Timer mTimer = new Timer();
    int page = 0;
    int viewPagePosition = 0;
    int hasshowedViewNum = 0;
    /**
     * Counts views placed by addDeviceView; the change button appears when it reaches exactly
     * deviceViewNum.
     */
    int isChangeShow = 0;
    List<String> removeViewData = new ArrayList<String>();
    private TimerTask reAddTask;
    private TimerTask timeOutTask;
    private TimerTask addNewDeviceTimeOutTask;
    private Dialog timeOutDialog;
    private TextView radarCancel;
    private TextView radarAgain;
    private Thread addThread;
    private View parent;
    private MyPwindow pwindow;

    private List<Contact> localContact;
    private SoundPool poolRadar;
    private int radarSoundId;
    private int deviceSoundId;

    /**
     * Reads the network and credentials from the intent and then starts everything in order. host
     * must be set before startTimaOut, because the RADARDING_START message that startTimaOut posts
     * passes host to ShakeManager. regFilter must run before that message is handled, or the
     * isRegFilter check will skip the search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_discover);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        mLocalIp = intent.getIntExtra("LocalIp", 19216801);
        ssid = intent.getStringExtra("ssidname");
        wifiPwd = intent.getStringExtra("wifiPwd");
        mAuthMode = intent.getByteExtra("mAuthMode", (byte) 7);
        dm = new DisplayMetrics();
        display = getWindowManager().getDefaultDisplay();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mContext = this;
        localContact = DataManager.findContactByActiveUser(MyApp.app,
                NpcCommon.mThreeNum);

        try {
            // On IOException, host stays null and is still passed to ShakeManager on every search.
            host = allowMulticast();
        } catch (IOException e) {
            e.printStackTrace();
        }
        /* 初始化 */
        regFilter();
        startTimaOut();
        initVoice();
        initComponent();
        initAnimation();
        excuteTimer();

    }

    /**
     * 获取IP广播地址
     *
     * @return 广播地址的 InetAddress 对象
     * @throws IOException
     */
    InetAddress getBroadcastAddress() throws IOException {
        // Same broadcast calculation as allowMulticast, but without taking the multicast lock.
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // Writes the lowest byte of the int into quads[0] and the highest into quads[3], so the
        // int's byte order decides the dotted order.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    private void initVoice() {
        // Up to nine streams at once: one per slot plus one for the looping radar sound.
        poolRadar = new SoundPool(deviceViewNum + 1, AudioManager.STREAM_MUSIC, 5);
        poolRadar.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {

                // Only the radar sample starts playback. Its loop begins as soon as it has loaded,
                // not when the activity is created.
                if (sampleId == radarSoundId) {
                    soundHandler.sendEmptyMessage(1);
                }
            }
        });
        radarSoundId = poolRadar.load(this, R.raw.radar, 1);
        deviceSoundId = poolRadar.load(this, R.raw.message, 3);


    }

    @SuppressLint("NewApi")
    private void initAnimation() {
        RlRadar = (RelativeLayout) findViewById(R.id.rl_radaring);
        radarAnimation = (ImageView) findViewById(R.id.iv_radar_animation);
        // Screen size in pixels, read once; addDeviceView scales slot percentages by these values.
        Width = wm.getDefaultDisplay().getWidth();
        heigh = wm.getDefaultDisplay().getHeight();
        Log.i(TAG, "宽：" + Width + "高：" + heigh);

    }

    public void initComponent() {
        btnBack = (Button) findViewById(R.id.btn_radar_back);
        btnChange = (Button) findViewById(R.id.btn_radar_change);
        btnComplite = (Button) findViewById(R.id.btn_radar_adding_completed);
        btnBack.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        btnComplite.setOnClickListener(this);

        data = new ArrayList<DeviceView>();
        // The adapter shares the same list objects as this activity, so the receiver's updateFlag
        // sees the current ids.
        adapter = new IpcListAdapter(mContext, newdeviceData, oldeviceData, data);

        startSendWifi();
    }

    void startSendWifi() {
        // Credentials are sent only if the native library loads; otherwise the search still runs
        // without this step.
        if (ElianNative.LoadLib()) {
            T.show(mContext, R.string.serching, 1000);
            ElianNative.getInstence().InitSmartConnection(null, 1, 1);
            Log.e("dxswifi", "ssid-->" + ssid
                    + "---mAuthMode-->" + mAuthMode);
            ElianNative.getInstence().StartSmartConnection(ssid, wifiPwd, "",
                    mAuthMode);
        }
    }

    void stopSendWifi() {
        ElianNative.getInstence().StopSmartConnection();
    }

    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nvas.UPDATE_DEVICE_FALG");
        // Passing a permission means only broadcasters holding MyApp.BROADCAST_PERMISSION can
        // reach mReceiver. isRegFilter is set first, and it also enables the search messages in
        // mHandler.
        mContext.registerReceiver(mReceiver, filter, MyApp.BROADCAST_PERMISSION, null);

    }

    private void changeText() {
        // isShowMyDevice becomes true only in onActivityResult. The button text and isNoMydevice
        // then decide whether "completed" opens MainActivity.
        if (isShowMyDevice) {
            isNoMydevice = false;
            btnComplite.setText(R.string.add_complite);
        } else {
            isNoMydevice = true;
            btnComplite.setText(R.string.no_mydevice);
        }
        btnComplite.setVisibility(View.VISIBLE);
    }

    void add() {

        // Each call schedules a further 800 ms ADDONE task on mTimer; the task runs until
        // onDestroy cancels it.
        isaddstart = true;
        startAddThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        startAnim();

    }

    void startAnim() {
        // onStop sets anim to null, so a resumed screen builds a new frame animation for
        // radarAnimation.
        if (anim == null) {
            anim = AnimationsContainer.getInstance().createSplashAnim(radarAnimation);
        }
        isRadaring = true;
        anim.start();

    }

    void startAddThread() {
        addThreadTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = ADDONE;
                mHandler.sendMessage(msg);

            }
        };
        if (mTimer != null) {
            // Delay 0 and period 800 ms: the first ADDONE message is posted at once, and the next
            // one each 0.8 s after that.
            mTimer.schedule(addThreadTask, 0, 800);
        }

    }

    ArrayList<String> addList() {
        ArrayList<String> addIDs = new ArrayList<String>();
        int i;
        int end;
        // Returns the slice of oldeviceData for the current page, running from page*8 up to the
        // smaller of page*8+8 and the list size. With 19 ids, page 2 gives indexes 16 to 18, and
        // page 3 gives an empty list.
        if (page >= 0) {
            i = page * deviceViewNum;
            end = Math.min(page * deviceViewNum + deviceViewNum,
                    oldeviceData.size());
            for (; i < end; i++) {
                addIDs.add(oldeviceData.get(i));

            }
        }
        return addIDs;

    }

    /**
     * Both timeouts go on the Timer made at field setup; excuteTimer schedules on the same Timer,
     * which onDestroy cancels.
     */
    public void startTimaOut() {
        // The new-device check fires at 60 s and the empty-result dialog at 90 s. The first search
        // is posted at once, without waiting for the repeating timer.
        excuteTimeOutTimer();
        excuteNewDeviceTimeOutTimer();
        Message msg = new Message();
        msg.what = RADARDING_START;
        mHandler.sendMessage(msg);
    }

    public void excuteTimer() {
        // mTimer is null only after onDestroy, so this rebuilds it just in that case.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        reAddTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = RADARDING_START;
                mHandler.sendMessage(message);
                Log.v("Timer", timerRuns + 1 + "");
                timerRuns++;
            }
        };

        // First repeated search after 4 s, then one every 5 s, which matches the 5000 ms search
        // time set on ShakeManager.
        mTimer.schedule(reAddTask, 4000, 5000);
    }

    public void excuteTimeOutTimer() {
        timeOutTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread. It reads newViewData only to decide whether to post
                // SHOWDIALOG, and the dialog itself is built on the main thread.
                if (newViewData.size() <= 0) {
                    Message message = new Message();
                    message.what = SHOWDIALOG;
                    mHandler.sendMessage(message);
                }

            }
        };
        mTimer.schedule(timeOutTask, 90 * 1000);
    }

    public void excuteNewDeviceTimeOutTimer() {
        addNewDeviceTimeOutTask = new TimerTask() {
            @Override
            public void run() {
                // If no device has been confirmed by 60 s, NOMYDEVICE makes the completed button
                // appear with the no-device text.
                if (!isShowMyDevice) {
                    Message message = new Message();
                    message.what = NOMYDEVICE;
                    mHandler.sendMessage(message);
                }
            }
        };
        mTimer.schedule(addNewDeviceTimeOutTask, 60 * 1000);
    }

    void creatDialog() {
        timeOutDialog = new Dialog(mContext, R.style.CustomnewDialog);// 声明dialog
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_myactive, null, false);
        timeOutDialog.setContentView(view);
        radarCancel = (TextView) view.findViewById(R.id.tv_radar_cancel);
        radarAgain = (TextView) view.findViewById(R.id.tv_radar_again);
        // Cancel goes to MainActivity before finishing; "again" only finishes, which returns to
        // whichever screen started this one.
        radarCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeOutDialog.dismiss();
                startActivity(new Intent(ShakeActivity.this,
                        MainActivity.class));
                finish();

            }
        });
        radarAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeOutDialog.dismiss();
                finish();


            }
        });
        timeOutDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_radar_back:// 返回

                finish();
                break;
            case R.id.btn_radar_change:
                change();
                break;
            case R.id.btn_radar_adding_completed:
                // When no device of the user's own was confirmed, this only finishes; otherwise it
                // opens MainActivity first.
                if (isNoMydevice) {
                } else {
                    startActivity(new Intent(mContext, MainActivity.class));// 如果含有我的设备，在点击完成时跳转到主页面
                }
                finish();
                break;
            default:
                break;
        }

    }

    void change() {

        // Moves to the next page while fewer views have been counted as shown than exist, and
        // otherwise wraps back to page 0. For example, with 12 views and 8 visible,
        // hasshowedViewNum goes from 0 to 8, and page 1 shows ids 8 to 11.
        if (hasshowedViewNum < newViewData.size()) {
            hasshowedViewNum = hasshowedViewNum + visibleViewData.size();
            page++; // 每次点击页数加1
        } else {
            T.show(mContext, R.string.no_more_device, 1000);
            hasshowedViewNum = 0;
            page = 0;
        }

        // 清除显示，将需要加入的ID加入显示
        for (Map.Entry<String, DeviceView> entry : visibleViewData.entrySet()) {
            RlRadar.removeView(entry.getValue());
            removeViewData.add(entry.getKey());
        }
        if (removeViewData != null) {
            int count = removeViewData.size();
            for (int i = 0; i < count; i++) {
                visibleViewData.remove(removeViewData.get(i));
            }
            removeViewData.clear();
        }
        // Shows the whole new page at once instead of on the 800 ms ADDONE ticks.
        addDeviceViewQuick(addList());
        Log.i(TAG, "page:" + page);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the reveal flag only; scheduled ADDONE tasks keep posting until onDestroy.
        isaddstart = false;
        releaseWakeLock();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop released the old SoundPool, so a restarted screen needs a new pool and new sample
        // ids.
        initVoice();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (anim != null) {
            anim.stop();
        }
        // The SoundPool is released here and made again in onRestart.
        poolRadar.stop(radarSoundId);
        poolRadar.stop(deviceSoundId);
        poolRadar.release();
        anim = null;
        Log.i("shakelife", "shake生命周期-->onstop");

    }

    @Override
    public void onDestroy() {
        // Undoes onCreate: unregisters the receiver, stops smart connection, cancels every task
        // and the Timer, stops the search and releases the multicast lock. Setting mTimer to null
        // makes later schedule calls in startAddThread skip, and makes excuteTimer build a new
        // Timer.
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            mContext.unregisterReceiver(mReceiver);
        }
        stopSendWifi();
        positionList.clear();

        if (addThreadTask != null) {
            addThreadTask.cancel();
        }
        if (reAddTask != null) {
            reAddTask.cancel();
        }
        if (timeOutTask != null) {
            timeOutTask.cancel();
        }

        if (addNewDeviceTimeOutTask != null) {
            addNewDeviceTimeOutTask.cancel();
        }
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
        ShakeManager.getInstance().stopShaking();
        releaseMulticast();
    }

    private void acquireWakeLock() {
        // Creates and acquires a new dim-screen lock only when none is held; releaseWakeLock sets
        // the field to null so that the next onResume takes a fresh lock.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                    getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Checks isHeld so that a second onPause does not release a lock that is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private InetAddress allowMulticast() throws IOException {

        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        // The lock is created once and reused. It must be held for the device to receive multicast
        // packets, and onDestroy releases it through releaseMulticast.
        if (multicastLock == null) {
            multicastLock = wifiManager.createMulticastLock("multicast.test");
        }

        DhcpInfo dhcp = wifiManager.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

        multicastLock.acquire();

        return InetAddress.getByAddress(quads);
    }

    private void releaseMulticast() {

        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    void addDeviceView(String id) {

        Log.v(TAG, "准备添加的设备ID:" + id);
        // Adds a view only if it was built and is not already shown, so repeated ADDONE ticks or
        // pages with the same id do nothing.
        if (!visibleViewData.containsKey(id)) {
            if (newViewData.containsKey(id)) {
                DeviceView view = newViewData.get(id);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The tag is the slot from addDevice, 0 to 7. For slot 2 on a 1080 by 1920 screen,
                // the margins are left 31*1080/100 = 334 and top 29*1920/100 = 556, using integer
                // division.
                int position = Integer.parseInt(String.valueOf(view.getTag()));
                params.topMargin = (position_Y[position] * heigh) / 100;
                params.leftMargin = (position_X[position] * Width) / 100;
                RlRadar.addView(view, params);
                visibleViewData.put(id, newViewData.get(id));
                // Plays the per-device sound through soundHandler, which plays it only while the
                // change button is still hidden.
                soundHandler.sendEmptyMessage(2);
                Log.i("addDeviceView", view.getDeviceid() + "出现在屏幕上");
                isChangeShow++;

            }

        }
        // The test is exact equality, so the button and its sound are set up only once, when the
        // eighth view is placed.
        if (isChangeShow == deviceViewNum) {// 点击换一批按钮出现的条件
            if (btnChange.getVisibility() != View.VISIBLE) {
                btnChange.setVisibility(View.VISIBLE);
                // Sample ids 1 and 2 are the ids SoundPool returns for the first and second load
                // in initVoice, radarSoundId and deviceSoundId, in that order.
                poolRadar.play(2, 1, 1, 0, 0, 1);
            }

        }

    }

    void addDeviceViewQuick(ArrayList<String> ids) {
        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                addDeviceView(ids.get(i));
            }
        }

    }

    int position() {
        // Returns a random slot not yet in positionList and records it there through isOK. Once
        // all eight slots are recorded, the loop never ends.
        int position = 0;
        while (!isOK(position)) {
            position = (int) (Math.random() * deviceViewNum);
        }
        Log.e(TAG, "测试随机产生的位子------》" + position);
        return position;

    }

    boolean isOK(int position) {
        // Checks a slot and claims it in the same call, so a true result has already added the
        // slot to positionList.
        if (positionList.contains(position)) {
            return false;
        } else {

            positionList.add(position);

            return true;
        }

    }

    public void addOrResumeByMap(Map<String, DeviceView> visibleView,
                                 Map<String, DeviceView> newView) {
    }

    public void addOrResumeBylist(ArrayList<String> newdevice,
                                  ArrayList<String> olddevice) {

        Log.e(TAG, "添加或删除设备");
        // Ids already in oldeviceData are skipped, so each device is built only once across all
        // searches. New ids are appended in order, which sets their page.
        for (String news : newdevice) {
            if (!olddevice.contains(news)) {
                Log.v("Timer", "增加news" + news);
                oldeviceData.add(news);
                addDevice(news);
            }
        }
        Log.i("DXS", "" + visibleViewData.size());
        // Starts revealing when at least one slot is free. With 8 views visible, new devices wait
        // in oldeviceData for a later page.
        if (visibleViewData.size() < deviceViewNum) {
            Message message = new Message();
            message.what = Add;
            mHandler.sendMessage(message);
        }
        // Cleared after each batch, so the next search starts with an empty batch and updateData's
        // duplicate check applies only within one search.
        newdeviceData.clear();
        Log.e(TAG, "更新后的新视图列表应该为空：" + newdeviceData.toString());

    }

    /**
     * 更新数据
     */
    public void updateData(String id, InetAddress address, String name,
                           int flag, int type) {

        // A flag of 1 is kept only for ids not in the user's contact list. A flag of 0 is always
        // kept. Any other flag, or a contact's id with flag 1, is dropped. Repeats within the same
        // batch are ignored.
        if (!newdeviceData.contains(id)) {// 未包含在本次更新中

            if (flag == 1 && !isLocalContect(id)) {
                newdeviceData.add(id);
                addresses.put(id, address);
                names.put(id, name);
                flags.put(id, flag);
                types.put(id, type);
                Log.e("dxsnewshake", "updateDate" + id);

            } else if (flag == 0) {
                newdeviceData.add(id);
                addresses.put(id, address);
                names.put(id, name);
                flags.put(id, flag);
                types.put(id, type);
                Log.e("dxsnewshake", "updateDate" + id);
            } else {
                Log.i("dxsnewshake", "此设备已存在，不再显示");
            }

        }

    }

    boolean isLocalContect(String id) {
        // Linear scan of the contacts loaded in onCreate for NpcCommon.mThreeNum; it compares
        // contactId exactly.
        int count = localContact.size();
        for (int i = 0; i < count; i++) {
            if (localContact.get(i).contactId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    void addDevice(String id) {
        DeviceView view = new DeviceView(mContext, id, addresses.get(id),
                names.get(id), flags.get(id), types.get(id));
        // Slots are assigned in turn, starting from the random value. A start of 6 gives 6, 7, 0,
        // 1, so the ninth device shares a slot with the first.
        view.setTag(position % 8);
        position++;

        newViewData.put(id, view);
        Log.e("addDevice", "addDevice" + id);
    }

    /**
     * Built in a field initializer on the main thread, so it uses the main looper. Timer tasks
     * post here so that view changes run on the UI thread. The callback returns false, but the
     * plain Handler does nothing further with the message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case ADDONE:

                    // viewPagePosition steps through the current page one id per tick and resets
                    // to 0 after the last one. For example, a page of 3 shows ids at ticks 1 to 3
                    // and resets at tick 4.
                    if (viewPagePosition < addList().size()) {
                        addDeviceView(addList().get(viewPagePosition++));
                    } else {
                        viewPagePosition = 0;
                        isaddstart = false;
                    }

                    break;
                case NOMYDEVICE:
                    changeText();
                    break;
                case SHOWDIALOG:
                    creatDialog();
                    break;
                case Add:
                    add();

                    break;

                case 17:
                    if (isRegFilter)
                        addOrResumeBylist(newdeviceData, oldeviceData);
                    break;
                case 18:
                    // Results are recorded only while the receiver is registered and the radar
                    // animation has been started. Missing bundle values default to flag 1 and type
                    // 0.
                    if (isRegFilter) {
                        if (isRadaring) {
                            Bundle bundle = msg.getData();
                            String id = bundle.getString("id");
                            String name = bundle.getString("name");
                            int flag = bundle.getInt("flag", 1);
                            int type = bundle.getInt("type", 0);
                            InetAddress address = (InetAddress) bundle
                                    .getSerializable("address");
                            updateData(id, address, name, flag, type);
                        }
                    }
                    break;

                case RADARDING_START:
                    // Read here on the main thread, which changes the lists.
                    Log.d(TAG, "计时器工作，此时旧视图列表中的ID号：" + oldeviceData.toString());
                    Log.d(TAG, "计时器工作，此时新视图列表中的ID号：" + newdeviceData.toString());
                    // Each search hands mHandler, a 5 s search time and the broadcast address to
                    // ShakeManager, then shows a "searching" popup anchored to parent.
                    if (isRegFilter) {
                        ShakeManager.getInstance().setHandler(mHandler);
                        ShakeManager.getInstance().setSearchTime(5000);
                        ShakeManager.getInstance().setInetAddress(host);
                        ShakeManager.getInstance().shaking();
                        Log.i("Handler", "RADARDING_START2");
                        pwindow = new MyPwindow(mContext, parent);
                        pwindow.setContentText(mContext.getResources().getString(
                                R.string.search_ipc));
                        pwindow.showToast();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private boolean isNoMydevice = true;

    private boolean isShowMyDevice = false;
    private Handler soundHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 comes from the load listener in initVoice, and message 2 from
            // addDeviceView.
            if (msg.what == 1) {
                // Loop -1 repeats the radar sound until it is stopped in onStop; this fires when the
                // radar sample finishes loading.
                poolRadar.play(1, 1, 1, 0, -1, 1);
            } else if (msg.what == 2) {
                // The per-device sound plays only until the change button has appeared; after
                // that, newly placed devices make no sound.
                if (btnChange.getVisibility() == View.GONE) {
                    poolRadar.play(2, 1, 1, 0, 0, 1);
                }

            }
            return false;
        }
    });
    BroadcastReceiver mReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the reported device as handled in the adapter. Nothing happens if the adapter
            // has not been built yet.
            if (intent.getAction().equals("com.nvas.UPDATE_DEVICE_FALG")) {
                if (adapter != null) {
                    String threeNum = intent.getStringExtra("threeNum");
                    adapter.updateFlag(threeNum, true);// 更新为已处理状态
                }
            }
        }
    };

    /**
     * When the add screen returns result_Yes, the added device's view is taken off the radar and
     * out of newViewData. isShowMyDevice is then set, so the completed button shows the finished
     * text and opens MainActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == isAdd) {
            if (resultCode == result_Yes) {
                // 将该设备的View删除即可
                String id = intent.getStringExtra("RESULT_DEVICE_ID");
                RlRadar.removeView(newViewData.get(id));
                newViewData.remove(id);
                isShowMyDevice = true;
                changeText();

            }
        }

    }

    /**
     * Overrides the base activity's hook with a fixed value for this screen.
     */
    @Override
    public int getActivityInfo_2() {
        return 41;
    }

}
