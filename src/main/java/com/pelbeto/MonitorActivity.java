/*
 * Runs a live video monitoring session with one remote device and holds all of its controls.
 * onCreate reads the device id, password, call mode and IP flag from the launching intent,
 * registers the broadcast receiver, and starts the call through P2PHandler. Each onResume then
 * starts playback. Results come back as broadcasts that mReceiver turns into UI state: the ready
 * signal, rejection, viewer count, resolution, defence state, permission and preset data. Some of
 * that state lives in static fields that the fragments share. The portrait layout uses a ViewPager
 * of three fragments and a screenshot strip. The landscape layout uses a bottom bar that mHandler
 * hides after 60 seconds without a click. reject() and onDestroy share the isReject guard, so the
 * session is ended once.
 */
package com.pelbeto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.PaintDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.Asynctask.CopyImgaShootTask;
import com.pelbeto.activity.MainActivity;
import com.pelbeto.activity.MoniterFileActoivity;
import com.pelbeto.adapter.GallaryMonitorAdapter;
import com.pelbeto.adapter.RecyclerAdapter;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.data.Prepoint;
import com.pelbeto.data.SharedPreferencesManager;
import com.pelbeto.entity.DefenceStateAnPermission;
import com.pelbeto.entity.OnePrepoint;
import com.pelbeto.fragment.MonitorLeftFragment;
import com.pelbeto.fragment.MonitorPrepointFragment;
import com.pelbeto.fragment.MonitorRightFragment;
import com.pelbeto.global.MyApp;
import com.pelbeto.global.NpcCommon;
import com.pelbeto.listener.HorizontalListView;
import com.pelbeto.listener.MainFragmentAdapter;
import com.pelbeto.utils.PhoneWatcher;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;
import com.pelbeto.widget.MyImageViewDialog;
import com.pelbeto.widget.MyListPopupWindow;
import com.p2p.core.BaseMonitorActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.animators.ScaleInTopAnimator;

/**
 * 监控界面
 */
public class MonitorActivity extends BaseMonitorActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private static final String TAG = "dxsMp4Writer" ;
    /**
     * Set by regFilter and cleared in onDestroy, so the receiver is unregistered only while it is
     * registered.
     */
    boolean isRegFilter = false;

    /**
     * Tracked level of the music stream. It is changed by the volume keys in dispatchKeyEvent,
     * applied by changeVoice, and written back to the stream in onDestroy.
     */
    public int mCurrentVolume;
    public int mMaxVolume;

    /**
     * True while sound is turned off from the landscape voice button, or after volume-down reaches
     * zero.
     */
    public boolean mIsVoiceClose = false;
    private ImageView Back;
    public AudioManager mAudioManager = null;
    TextView video_mode_hd;
    TextView video_mode_sd;
    TextView video_mode_ld;

    boolean isControlShow = true;// 控制栏是否消失
    private ImageView changLandScape;
    private ImageView leftPoint;
    private ImageView rightPoint;
    private ImageView threePoint;

    private List<Fragment> fragments = new ArrayList<>();
    private MonitorLeftFragment leftFragment;
    private MonitorRightFragment rightFragment;
    private MonitorPrepointFragment threeFragment;
    private FragmentManager fragmentManager;
    private ProgressBar progressBar;
    LinearLayout llMonitorControl;
    RelativeLayout monitorControl, rlScreemShot, rlMonitorTitle, rlViewPager,
            rlPoint;

    private MonitorPrepointFragment prepointFrg;
    boolean isReject = false;// 挂断判断，控制点击一次
    private Button btnVideoControl, btnLVideoControl;
    private RecyclerView recycleView;
    private RecyclerAdapter mAdapter;
    /**
     * Screenshot paths for the strip. Index 0 always holds the extra entry added by searchTheFile,
     * so real images start at index 1.
     */
    List<String> pathList = new ArrayList<>();
    private MyListPopupWindow PrepointPopwindow;
    private LinearLayout llScreenShotEmpty;
    private TextView tx_wait_for_connect;

    /**
     * btWidth and btHeight are filled by the layout listener in masureBtn and size the quality
     * popup in showPopWindow.
     */
    int window_width, window_height, btWidth, btHeight;
    boolean isHD = false;

    private GallaryMonitorAdapter galleryAdapter;
    private HorizontalListView mHlvCustomList;

    private View vPopLine;
    private int pagerState;

    private RelativeLayout rlPrgTxError;
    private TextView txError;
    private Button btnRefrash;
    private AnimationDrawable animation;

    private LinearLayout llVoiceAnim;
    private ImageView LVoice, LDefence, LTalk, LVideo, LScreenShot,
            LtoProtrial, LReject, LVoiceAnim;
    private Button LbtnToSeePrepoint;
    TextView text_number;
    private ImageView ivShadowNumber;
    private AnimationDrawable VoiceAnim;
    /**
     * Static so the value outlives this instance. -1 means no preset data; mReceiver sets 0, 1, 84
     * or 254 from RET_GET_PRESETMOTOROS. initComponent shows the preset button only when it is 1,
     * and onDestroy resets it to -1.
     */
    public static int PreFunctionMode = -1;
    /**
     * Raw byte from the preset reply. showPrepointPop expands it with Utils.getByteBinnery into
     * one flag per preset slot.
     */
    public static byte PrePointInfo = -1;
    /**
     * True while the talk button is held. It stops the landscape bar from hiding, both through the
     * timer and through a single tap.
     */
    boolean isTalk = false;

    public static final int P2PCONECT = 0;
    public static final int RTSPCONNECT = 1;

    Context mContext;

    /**
     * 设备类型
     */
    int type;
    /**
     * 呼叫的设备Id
     */
    public String callId;
    /**
     * Starts as "0". onCreate replaces it with the intent extra, and initDefence replaces that
     * with the stored contact password when the contact is found.
     */
    private String password = "0";
    /**
     * 监控方式
     * true 主动监控、被动监控
     * false 短信监控
     */
    boolean isOutCall;// 监控方式

    /**
     * Static gate for the talk button, reset in onCreate and set only when P2P_READY arrives, so
     * talking is ignored until the stream is ready.
     */
    public static boolean userCanClick = false;
    public static boolean isPermissions = false;
    /**
     * Static recording flag shared with the fragments. The landscape video button reads it to
     * choose between start and stop.
     */
    public static boolean isRecoding = false;
    /**
     * HUMN，中转，服务器地址，IP 类型 标志位:0 HUMN;1 DDNS域名;2 开启UPNP的IP
     */
    String ipFlag;

    PopupWindow popWindow;

    PhoneWatcher mPhoneWatcher;

    public Contact contact;

    public int defenceState = 0;//是否布防
    /**
     * Only one timer is kept. excuteTimeOutTimer cancels the previous one before it schedules
     * again.
     */
    private Timer timeOutTimer;

    /**
     * Time of the last landscape interaction. mHandler compares it with the current time before
     * hiding the bar.
     */
    private long clickTime;
    /**
     * Connection mode read from the intent. It is either P2PCONECT or RTSPCONNECT.
     */
    private int connectType = P2PCONECT;
    private String ipAddress;
    private int ScrrenOrientation;
    /**
     * Message code that the timeout task sends to mHandler to ask for the landscape bar to be
     * hidden.
     */
    private static final int VIEWGONE = 4;
    boolean isOpenSteerWheel = true;
    RelativeLayout layout_steering_wheel;

    /**
     * Plain handler used only to post mrunnable with a delay. Message handling goes through
     * mHandler instead.
     */
    public Handler mhandler = new Handler();

    /**
     * Receives the RTSP connect result as msg.what. 0 shows the error overlay. 1 hides the
     * overlay, marks the connection state as 2, and calls playReady, which broadcasts P2P_READY so
     * mReceiver finishes the ready setup.
     */
    private Handler rtspHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e("dxswifi", "rtsp失败");
                    showError("connect error");


                    break;
                case 1:
                    Log.e("dxswifi", "rtsp成功");
                    rlPrgTxError.setVisibility(View.GONE);
                    P2PConnect.setCurrent_state(2);
                    playReady();

                    break;

            }
        }
    };

    /**
     * 语音优化线程
     */
    Runnable mrunnable = new Runnable() {
        // Posted one second after the talk button or the pager is released, so setMute(true) runs
        // again after the immediate call.
        public void run() {
            setMute(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marked as playing before anything else. onDestroy clears the flag.
        P2PConnect.setPlaying(true);// 正在视频
        Window win = getWindow();
        // Shows the activity over the lock screen and dismisses the keyguard. The next flags turn
        // the screen on and keep it on while monitoring.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.p2p_monitor);
        setIsLand(false);

        // Clicks stay off until this session's P2P_READY, even if an earlier session left the
        // static flag set.
        userCanClick = false;
        type = getIntent().getIntExtra("type", -1);
        callId = getIntent().getStringExtra("callId");// 设备的ID
        password = getIntent().getStringExtra("password");// 设备密码
        isOutCall = getIntent().getBooleanExtra("isOutCall", false);// 监控方式
        ipFlag = getIntent().getStringExtra("ipFlag");// IP标识
        connectType = getIntent().getIntExtra("connectType", P2PCONECT);
        ipAddress = getIntent().getStringExtra("ipAddress");


        // mContext must be set here, before callDevice reads resources through it.
        mContext = this;
        ScrrenOrientation = getResources().getConfiguration().orientation;

        // Registered before the password check and the call, so their reply broadcasts reach
        // mReceiver. The receiver runs on the main thread, so it cannot run before onCreate
        // returns and initComponent has found the views.
        regFilter();// 注册广播接收


        // The permission check uses the password from the intent, because initDefence runs after
        // it. The reply arrives as ACK_RET_CHECK_PASSWORD.
        if (connectType == P2PCONECT) P2PHandler.getInstance().checkPassword(callId, password);// 获取权限，后才可以设置布防，获取密码

        // Runs before callDevice and initComponent so both use the contact's stored password when
        // one exists.
        initDefence();// 初始化布防对象
        callDevice(connectType);// 通话
        initComponent();// 初始化控件
        startWatcher();// 电话状态的监听
        Utils.createRecodeFile();
        // Captures the current and maximum music volume. These start the values that the volume
        // keys and changeVoice adjust.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Applies the saved language. When none is saved (an empty string), it falls back to the
     * locale in the current configuration.
     */
    protected void changeLanguange() {
        Configuration configuration = getResources().getConfiguration();
        String language = SharedPreferencesManager.getInstance().getLanguage(this);
        if (language.equals("")) language = configuration.locale.getLanguage();
        Utils.setLanguage(this, language);

    }

    /**
     * Called on every resume. It marks the connection state as 1, records the device as the
     * current call, starts audio and playback, and asks for the defence state, whose reply arrives
     * as RET_GET_REMOTE_DEFENCE.
     */
    void readyCallDevice() {
        P2PConnect.setCurrent_state(1);
        P2PConnect.setCurrent_call_id(callId);
        connectType = P2PCONECT;
        if (connectType == P2PCONECT) P2PHandler.getInstance().openAudioAndStartPlaying(1);
        else P2PHandler.getInstance().openAudioAndStartPlaying(3);// 打开声音，监控建立连接
        P2PHandler.getInstance().getDefenceStates(callId, password);// 获取布防、撤防
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Playback is restarted, the view is set up again and the strip is refreshed on each
        // return to the foreground.
        readyCallDevice();
        initp2pView();
        updateRecycleView();
    }


    /**
     * pathList always holds the leading extra entry. A size of 2 or more therefore means at least
     * one real screenshot, and the strip is shown. Otherwise the empty placeholder is shown.
     */
    void updateRecycleView() {
        if (pathList.size() > 1) {
            recycleView.setVisibility(View.VISIBLE);
            llScreenShotEmpty.setVisibility(View.GONE);
        } else {
            recycleView.setVisibility(View.GONE);
            llScreenShotEmpty.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 监控通话
     */
    public void callDevice(int connectType) {
        // The push text is the account number from NpcCommon, a colon, then the localized call
        // message. For example, account 123 gives "123:" followed by that string.
        String push_mesg = NpcCommon.mThreeNum + ":"
                + mContext.getResources().getString(R.string.p2p_call_push_mesg);

        connectType = P2PCONECT;
        // Starts the call with the account, password, call mode, device type, device id and IP
        // flag.
        if (connectType == P2PCONECT)
            P2PHandler.getInstance().call(NpcCommon.mThreeNum, password,
                    isOutCall, type, callId, ipFlag, push_mesg);
        else if (connectType == RTSPCONNECT) {
            P2PHandler.getInstance().RTSPConnect(NpcCommon.mThreeNum, password,
                    isOutCall, 3, callId, ipFlag, push_mesg, ipAddress, rtspHandler);
            T.showLong(mContext, "RTSP");
        }


    }

    /**
     * 初始化布防对象
     */
    private List<Contact> lists = new ArrayList<>();

    /**
     * Looks for the device among the active user's contacts. When several contacts share the id,
     * the last match wins. A null or empty callId skips the search, so contact stays null.
     */
    void initDefence() {
        // 获取Contacat对象
        if (null != callId && !"".equals(callId)) {
            lists = DataManager.findContactByActiveUser(MyApp.app,
                    NpcCommon.mThreeNum);// 获取当前激活用户的所有联系人
            if (lists != null)
                for (Contact item : lists) {
                    if (item.contactId.equals(callId)) contact = item;
                }
        }
        // Replaces the intent password only when a matching contact was found.
        if (contact != null) password = contact.contactPassword;// 获取密码

    }

    /**
     * Sends the opposite of the current state: 1 sends 0 and 0 sends 1. Any other value, such as
     * -1 from a reply with no state, sends nothing. The icon changes only when
     * RET_GET_REMOTE_DEFENCE reports back.
     */
    public void setDefence() {// 设置布防
        // With no password there is nothing to send.
        if (password == null || "".equals(password)) {
            return;
        }
        if (defenceState == 1)
            P2PHandler.getInstance().setRemoteDefence(callId, password, 0);
        else if (defenceState == 0) {
            P2PHandler.getInstance().setRemoteDefence(callId, password, 1);
        }
    }

    /**
     * Pressing Home ends the session instead of leaving it running in the background.
     */
    @Override
    public void onHomePressed() {
        super.onHomePressed();
        reject();

    }

    /**
     * 电话状态的监听
     */

    private void startWatcher() {
        // An incoming phone call ends the session through reject.
        mPhoneWatcher = new PhoneWatcher(mContext);
        mPhoneWatcher
                .setOnCommingCallListener(new PhoneWatcher.OnCommingCallListener() {
                    @Override
                    public void onCommingCall() {
                        reject();
                    }
                });
        mPhoneWatcher.startWatcher();
    }

    /**
     * 初始化视频播放界面
     */

    public void initComponent() {
        // Builds the views in a fixed order. The strip and its adapter come first. Then the pager
        // with its three fragments, the error overlay, the quality buttons and popup, and the
        // landscape bar. updateVideoModeText needs the popup's text views, so initPopWindow must
        // run before it.
        pView = (P2PView) findViewById(R.id.pView1);
        rlScreemShot = (RelativeLayout) findViewById(R.id.rl_screenshot);

        Back = (ImageView) findViewById(R.id.iv_monitor_back);
        Back.setOnClickListener(this);
        leftPoint = (ImageView) findViewById(R.id.iv_point_left);
        rightPoint = (ImageView) findViewById(R.id.iv_point_right);
        threePoint = (ImageView) findViewById(R.id.iv_point_three);
        changLandScape = (ImageView) findViewById(R.id.iv_monitor_fullscreen);

        changLandScape.setOnClickListener(this);
        ivShadowNumber = (ImageView) findViewById(R.id.iv_shadow_number);
        progressBar = (ProgressBar) findViewById(R.id.prg_monitor);
        recycleView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleView.setLayoutManager(layoutManager);
        // Includes the leading extra entry; see searchTheFile.
        pathList = searchTheFile(callId);// 获取所有preView图片路径的数据源
        mAdapter = new RecyclerAdapter(this, pathList, rlScreemShot);
        recycleView.setAdapter(mAdapter);
        recycleView.setItemAnimator(new ScaleInTopAnimator());


        llScreenShotEmpty = (LinearLayout) findViewById(R.id.ll_screenshot_empty);
        tx_wait_for_connect = (TextView) findViewById(R.id.tx_wait_for_connect);
        mAdapter.setOnItemClickListener(adapterOnitemClick);// 设置单击事件
        viewPager = (ViewPager) findViewById(R.id.monitor_control_viewPager);
        viewPager.setOnPageChangeListener(this);
        leftFragment = new MonitorLeftFragment();
        rightFragment = new MonitorRightFragment();
        threeFragment = new MonitorPrepointFragment();
        // prepointFrg gets the same arguments as threeFragment but is not added to the pager.
        prepointFrg = new MonitorPrepointFragment();

        // Both preset fragments receive the device id and the password chosen by initDefence.
        Bundle bundle = new Bundle();
        bundle.putString("contactid", callId);
        bundle.putString("contactpwd", password);
        threeFragment.setArguments(bundle);
        prepointFrg.setArguments(bundle);
        rightFragment.setOnRecodingListener(recodingListener);// 录像的监听事件
        // 添加fragment到容器
        fragments.add(leftFragment);
        // The page order fixes the indexes that changePoint maps to the three dots: 0 is left, 1
        // is right, 2 is the preset page.
        fragments.add(rightFragment);
        fragments.add(threeFragment);
        // MainFragmentAdapter的实例化需要一个FragmentManager和一个fragment
        fragmentManager = getSupportFragmentManager();
        MainFragmentAdapter adpter = new MainFragmentAdapter(fragmentManager,
                fragments);
        viewPager.setAdapter(adpter);
        showLeft();
        rlPrgTxError = (RelativeLayout) findViewById(R.id.rl_prgError);

        txError = (TextView) findViewById(R.id.tx_monitor_error);
        btnRefrash = (Button) findViewById(R.id.btn_refrash);
        rlPrgTxError.setOnClickListener(this);
        btnRefrash.setOnClickListener(this);
        viewPager.setOnTouchListener(ViewpagerTouch);
        text_number = (TextView) findViewById(R.id.text_number);
        // Shows the label followed by the current viewer count. mReceiver updates it on
        // P2P_MONITOR_NUMBER_CHANGE.
        text_number.setText(getResources().getString(R.string.monitor_number)
                + P2PConnect.getNumber()); // 初始化人数

        btnVideoControl = (Button) findViewById(R.id.btn_monitor_video_control);// 切换画质
        btnLVideoControl = (Button) findViewById(R.id.btn_monitor_l_video_control);
        // Records the button size after layout, for the popup's width and row height.
        masureBtn(btnVideoControl);

        initPopWindow();
        btnVideoControl.setOnClickListener(this);
        btnLVideoControl.setOnClickListener(this);

        // Starts from the mode P2PConnect holds, so the label matches before any change broadcast.
        current_video_mode = P2PConnect.getMode();
        monitorControl = (RelativeLayout) findViewById(R.id.rl_control_monitor);
        rlViewPager = (RelativeLayout) findViewById(R.id.rl_viewpager);
        rlPoint = (RelativeLayout) findViewById(R.id.rl_piont);
        rlMonitorTitle = (RelativeLayout) findViewById(R.id.rl_monitor_title);

        llMonitorControl = (LinearLayout) findViewById(R.id.ll_monitor_l_control);
        LtoProtrial = (ImageView) findViewById(R.id.iv_monitor_l_portrait);

        LDefence = (ImageView) findViewById(R.id.iv_monitor_l_defence);
        LTalk = (ImageView) findViewById(R.id.iv_monitor_l_talk);
        LVideo = (ImageView) findViewById(R.id.iv_monitor_l_video);
        LScreenShot = (ImageView) findViewById(R.id.iv_monitor_l_screemshot);
        LVoice = (ImageView) findViewById(R.id.iv_monitor_l_voice);
        LReject = (ImageView) findViewById(R.id.iv_monitor_l_reject);
        LbtnToSeePrepoint = (Button) findViewById(R.id.btn_monitor_l_prepoint);

        LReject.setOnClickListener(this);
        LtoProtrial.setOnClickListener(this);
        LDefence.setOnClickListener(this);
        LVideo.setOnClickListener(this);
        LScreenShot.setOnClickListener(this);
        LVoice.setOnClickListener(this);
        LbtnToSeePrepoint.setOnClickListener(this);

        // PreFunctionMode is static, so a value received earlier can already show the landscape
        // preset button here.
        if (PreFunctionMode == 1) {
            LbtnToSeePrepoint.setVisibility(View.VISIBLE);
        } else {
            LbtnToSeePrepoint.setVisibility(View.GONE);
        }

        // Talking is press-and-hold, handled by TalkTouch rather than by a click.
        LTalk.setOnTouchListener(TalkTouch);

        updateVideoModeText(current_video_mode);
    }

/*-------计算ImageTextView得高度----------*/
    /**
     * 计算设备剩余的空间 返回一个 数组  0-剩余空间的高度； 1-剩余空间的宽度；
     * @return
     */
    private int[] getP2PRemainingSpace() {
        // Returns the height left around the video as |startBottom − viewHeight| and the screen
        // width. For example, 900 and 600 give 300.
        int ret[] = {
                Math.abs(pView.getStartBottonm() - pView.getmHeight()),
                MyApp.SCREENWIGHT };

        return ret;
    }

    /**
     * 获取文字的位置
     *
     * @param w
     *            文字的宽度
     * @param h
     *            文字的高度
     * @param type
     *            位置 0 -居上 ；1 - 居下；
     * @return
     */
    private int[] getTextMarginTop(int w, int h, int type) {
        // Only the vertical margin depends on type. Any type other than 0 or 1 leaves it at 0.
        int ret[] = new int[2];
        int remainingHeight = getP2PRemainingSpace()[0];
        // Type 0 centers the text in the top half of the remaining height. With 400 remaining and
        // h = 40: |200 − 40| / 2 = 80. Type 1 gives startBottom − 200 − 40. The left margin is
        // screen width minus w.
        if (type == 0) ret[0] = Math.abs((remainingHeight / 2) - h) / 2;
        else if (type == 1)  ret[0] = pView.getStartBottonm() - remainingHeight / 2 - h;
        // 水平方向 剩余空间 - 文字的宽度
        ret[1] = getP2PRemainingSpace()[1] - w;
        return ret;
    }


    /**
     * 根据设备ID查询所有的图片地址
     *
     * @param id
     * @return
     */
    List<String> searchTheFile(String id) {
        // Takes the device's screenshot paths from Utils and puts an extra entry at index 0.
        // Everything that indexes the strip relies on that offset.
        List<String> paths = Utils.getScreenShotImagePath(id, 1);
        paths.add(0, "2135");
        return paths;
    }

    /**
     * 根据设备ID获取最新的图片路径
     *
     * @param id
     * @return
     */
    String searchTheNewFile(String id) {
        // Index 1 is the first real path, the same file as index 0 of
        // Utils.getScreenShotImagePath. It expects at least one screenshot to exist.
        return searchTheFile(id).get(1);
    }

    /**
     * 初始化P2Pview
     */
    public void initp2pView() {
        // Seven-character device ids use display ratio 7; all others use 2. callId must not be
        // null here.
        if (callId.length() == 7) {
            initP2PView(7);// 设置设备显示比例
        } else {
            initP2PView(2);
        }

        // The window size in pixels is passed to initScaleView for zoom handling.
        WindowManager manager = getWindowManager();
        // 获取窗口宽度
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();
        initScaleView(this, window_width, window_height);
        // Starts muted. The talk button unmutes only while it is held.
        setMute(true);// 关闭声音
    }

    private void LayoutTextAndButton() {
    }

    /**
     * 是否显示高清按钮
     */
    void isShowHD() {
        if (P2PConnect.getCurrentDeviceType() == 7) {
            video_mode_hd.setVisibility(View.VISIBLE);
            vPopLine.setVisibility(View.VISIBLE);
        } else {
            video_mode_hd.setVisibility(View.GONE);
            vPopLine.setVisibility(View.GONE);
        }
    }

    /**
     * 话筒
     */
    private View.OnTouchListener TalkTouch = new View.OnTouchListener() {
        // Does nothing until P2P_READY sets userCanClick. The down and up events are consumed so
        // the button gets the whole press.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (userCanClick) {
                switch (event.getAction()) {
                    // On press, mark talking so the landscape bar stays up, start the voice
                    // animation, show the pressed icon and unmute.
                    case MotionEvent.ACTION_DOWN:
                        isTalk = true;
                        VoiceAnimStart();// 开始语音动画
                        LTalk.setImageResource(R.mipmap.monitor_l_talk_press);
                        setMute(false);
                        return true;
                    // On release, undo the press and mute. The delayed mrunnable repeats the mute
                    // one second later.
                    case MotionEvent.ACTION_UP:
                        VoiceAnimStop();
                        isTalk = false;
                        LTalk.setImageResource(R.mipmap.monitor_l_talk_normal);
                        setMute(true);
                        mhandler.postDelayed(mrunnable, 1000);
                        return true;// 关闭语音
                }
            }
            return false;
        }
    };

    /**
     * 语音动画
     */
    void VoiceAnimStart() {
        // The views are looked up on first use and then kept.
        if (llVoiceAnim == null || LVoiceAnim == null) {
            llVoiceAnim = (LinearLayout) findViewById(R.id.ll_voice_anim);
            LVoiceAnim = (ImageView) findViewById(R.id.voice_anim);
        }
        // The image's background must be an AnimationDrawable. A fresh reference is taken on each
        // start.
        VoiceAnim = (AnimationDrawable) LVoiceAnim.getBackground();
        llVoiceAnim.setVisibility(View.VISIBLE);
        VoiceAnim.start();

    }

    /**
     * Uses llVoiceAnim as found by VoiceAnimStart. VoiceAnim is cleared so a second stop only
     * hides the layout.
     */
    void VoiceAnimStop() {
        if (VoiceAnim != null) VoiceAnim.stop();
        llVoiceAnim.setVisibility(View.GONE);
        VoiceAnim = null;
    }

    /**
     * The listener stays registered, so the size is measured again on every global layout.
     * measure(0, 0) passes UNSPECIFIED specs, which gives the button's natural size.
     */
    void masureBtn(final View mView) {
        ViewTreeObserver vto = mView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mView.measure(0, 0);
                btWidth = mView.getMeasuredWidth();
                btHeight = mView.getMeasuredHeight();
            }
        });
    }

    /**
     * 测量Textview的宽高
     *
     * @param mView
     */
    boolean isLayout = false;

    /**
     * Places the view using getTextMarginTop for the given type. The listener is never removed, so
     * it repositions on every layout pass.
     */
    void masureTextView(final View mView, final int type) {

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ViewTreeObserver vto = mView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listner = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skipped while isLayout is true, which changeTextNumberLocation sets in
                // landscape.
                if (!isLayout) {
                    mView.measure(0, 0);
                    params.topMargin = getTextMarginTop(
                            mView.getMeasuredWidth(),
                            mView.getMeasuredHeight(),
                            type)[0];
                    params.leftMargin = getTextMarginTop(
                            mView.getMeasuredWidth(),
                            mView.getMeasuredHeight(),
                            type)[1];

                    mView.setLayoutParams(params);
                }
            }
        };
        vto.addOnGlobalLayoutListener(listner);

    }

    /**
     * The transparent background drawable lets the popup close on an outside touch once
     * showPopWindow makes it focusable and outside-touchable.
     */
    void initPopWindow() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_monitor_videocontrol, null, false);
        popWindow = new PopupWindow(popView);

        popWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popWindow.setAnimationStyle(R.style.popdown_up);
        video_mode_hd = (TextView) popView.findViewById(R.id.tx_video_model_hd);
        video_mode_sd = (TextView) popView.findViewById(R.id.tx_video_model_sd);
        video_mode_ld = (TextView) popView.findViewById(R.id.tx_video_model_ld);
        vPopLine = popView.findViewById(R.id.v_popline);
        video_mode_hd.setOnClickListener(this);
        video_mode_sd.setOnClickListener(this);
        video_mode_ld.setOnClickListener(this);
    }

    /**
     * Width comes from the measured button. Height is four rows when the device type is 7, three
     * otherwise, plus 10. For example, a 40 px button gives 170 or 130. This matches isShowHD,
     * which shows the HD row only for type 7.
     */
    void showPopWindow(View view, int x, int y) {
        int[] location = new int[2];
        llMonitorControl.getLocationOnScreen(location);
        popWindow.setWidth(btWidth);
        if (P2PConnect.getCurrentDeviceType() == 7) {
            popWindow.setHeight(btHeight * 4 + 10);
        } else {
            popWindow.setHeight(btHeight * 3 + 10);
        }
        // The y position is the bar's top minus the popup height, so the popup sits just above the
        // bar. The x value comes from the tapped button.
        popWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, location[1] - popWindow.getHeight());
        // Focus and outside-touch are set after showing, so update() is called to apply them.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.update();

    }

    /**
     * 注册监听
     */
    public void regFilter() {
        // Covers the call, viewer-count, resolution, defence, password, ready and preset replies.
        // All of them are handled by mReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nvas.P2P_REJECT");
        filter.addAction("com.nvas.P2P_MONITOR_NUMBER_CHANGE");
        filter.addAction("com.nvas.P2P_RESOLUTION_CHANGE");
        filter.addAction("com.nvas.RET_GET_REMOTE_DEFENCE");
        filter.addAction("com.nvas.ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.nvas.P2P_ACCEPT");
        filter.addAction("com.nvas.P2P_READY");
        filter.addAction("com.nvas.RET_GET_PRESETMOTOROS");
        // Senders of these actions must hold the app's broadcast permission.
        mContext.registerReceiver(mReceiver, filter, MyApp.BROADCAST_PERMISSION, null);
        // The system sends screen-off and holds no permission of this app's
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // A single unregisterReceiver in onDestroy removes both registrations, because they use
        // the same receiver object.
        isRegFilter = true;
    }

    /**
     * 发送Ready
     */
    private void playReady() {
        // Waits 300 ms on the calling thread before announcing ready. The broadcast is handled by
        // mReceiver's P2P_READY branch.
        Utils.sleepThread(300);
        Intent ready = new Intent();
        ready.setAction("com.nvas.P2P_READY");
        sendBroadcast(ready);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The saved language is applied again before super handles the new configuration.
        changeLanguange();
        super.onConfigurationChanged(newConfig);
        // Landscape hides every portrait section, slides in the bottom bar, closes the quality
        // popup, switches the P2P view to landscape and starts the 60-second hide timer.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScrrenOrientation = Configuration.ORIENTATION_LANDSCAPE;

            monitorControl.setVisibility(View.GONE);
            rlMonitorTitle.setVisibility(View.GONE);
            rlScreemShot.setVisibility(View.GONE);
            rlViewPager.setVisibility(View.GONE);
            rlPoint.setVisibility(View.GONE);
            ChangeMonitorControl(true);
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
            }
            setIsLand(true);
            excuteTimeOutTimer();
            // The same preset call is made when P2P_READY arrives.
            Utils.setPrePoints(callId, password, 2, 0);


        } else {
            // Portrait slides the bar out and restores the portrait sections. It also leaves full
            // screen zoom if it was on.
            ChangeMonitorControl(false);
            ScrrenOrientation = Configuration.ORIENTATION_PORTRAIT;
            monitorControl.setVisibility(View.VISIBLE);
            rlMonitorTitle.setVisibility(View.VISIBLE);
            rlScreemShot.setVisibility(View.VISIBLE);
            rlViewPager.setVisibility(View.VISIBLE);
            rlPoint.setVisibility(View.VISIBLE);
            setIsLand(false);
            if (isFullScreen) {
                isFullScreen = false;
                pView.halfScreen();
            }
        }
        // Moves the viewer count to fit the new orientation.
        changeTextNumberLocation();
        // Queued rather than called, so the view's orientation update runs after this method
        // returns.
        mHandler.sendEmptyMessage(0);

    }

    /**
     * Showing starts the slide-in and makes the bar visible at once. Hiding keeps it visible until
     * the slide-out ends, then dismisses both popups and sets GONE. During that animation,
     * getVisibility still reports VISIBLE.
     */
    void ChangeMonitorControl(Boolean isShow) {
        if (isShow) {
            Animation anim = (AnimationUtils.loadAnimation(this,
                    R.anim.slide_in_bottom));
            llMonitorControl.startAnimation(anim);
            llMonitorControl.setVisibility(View.VISIBLE);
        } else {
            Animation anim = (AnimationUtils.loadAnimation(this,
                    R.anim.slide_out_bottom));
            llMonitorControl.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    if (PrepointPopwindow != null && PrepointPopwindow.isShowing()) {
                        PrepointPopwindow.dismiss();
                    }
                    llMonitorControl.setVisibility(View.GONE);
                }
            });

        }

    }


    /**
     * 改变文字位置
     */
    void changeTextNumberLocation() {
        // Both orientations align the count to the right. Landscape adds a 5 px top margin and the
        // shadow image. It also sets isLayout, which stops masureTextView from moving views.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (ScrrenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (llMonitorControl.getVisibility() == View.VISIBLE) {
            }
            params.topMargin = 5;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivShadowNumber.setVisibility(View.VISIBLE);
            isLayout = true;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivShadowNumber.setVisibility(View.GONE);
            isLayout = false;
        }
        text_number.setLayoutParams(params);
    }


    void changeDefencePi() {
        // Only state 1 shows the "on" image. 0, -1 and any other value show "off".
        if (defenceState == 1)

            LDefence.setImageResource(R.drawable.bg_image_monitor_l_defence_on);
        else {
            LDefence.setImageResource(R.drawable.bg_image_monitor_l_defence_off);
        }

    }

    /**
     * 更新画质显示
     *
     * @param mode 7 高清，5 标清，6 流畅
     **/
    public void updateVideoModeText(int mode) {

        // 7, 5 and 6 highlight the HD, SD and LD rows and set both buttons' labels. Any other
        // value leaves the text as it was.
        if (mode == 7) {//高清
            video_mode_hd.setTextColor(mContext.getResources().getColor(R.color.radar_blue));
            video_mode_sd.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
            video_mode_ld.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
            btnVideoControl.setText(R.string.video_mode_hd);// hd 按钮
            btnLVideoControl.setText(R.string.video_mode_hd);// 横屏
        } else if (mode == 5) {//标清
            video_mode_hd.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
            video_mode_sd.setTextColor(mContext.getResources().getColor(R.color.radar_blue));
            video_mode_ld.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
            btnVideoControl.setText(R.string.video_mode_sd);
            btnLVideoControl.setText(R.string.video_mode_sd);
        } else if (mode == 6) {//流畅
            video_mode_hd.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
            video_mode_sd.setTextColor(mContext.getResources().getColor(R.color.text_color_white));
            video_mode_ld.setTextColor(mContext.getResources().getColor(R.color.radar_blue));
            btnVideoControl.setText(R.string.video_mode_ld);
            btnLVideoControl.setText(R.string.video_mode_ld);
        }


    }

    @Override
    public void onClick(View v) {
        // In landscape, every click restarts the 60-second hide timer.
        if (ScrrenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            excuteTimeOutTimer();
        }
        switch (v.getId()) {
            case R.id.iv_monitor_back:
            case R.id.iv_monitor_l_reject:
                reject();
                break;
            case R.id.btn_monitor_l_video_control:
            case R.id.btn_monitor_video_control:
                //显示PopWindow
                int[] location_video_control = new int[2];
                // The first tap on either quality button opens the popup. A tap while it is
                // showing closes it.
                v.getLocationOnScreen(location_video_control);
                if (popWindow != null && !popWindow.isShowing()) {
                    showPopWindow(v, location_video_control[0],
                            location_video_control[1]);
                } else {
                    popWindow.dismiss();
                }


                break;
            case R.id.btn_monitor_l_prepoint:
                int[] locations_prepoint = new int[2];
                v.getLocationOnScreen(locations_prepoint);
                // Lists the presets the device reports, above the landscape bar.
                showPrepointPop(v, locations_prepoint[0], locations_prepoint[1]);
                break;
            case R.id.iv_monitor_l_voice:
                // Toggles the flag, then applies the icons and the stream volume in changeVoice.
                mIsVoiceClose = !mIsVoiceClose;
                changeVoice();
                break;
            case R.id.iv_monitor_l_screemshot:
                // -1 marks an ordinary screenshot; see onCaptureScreenResult.
                captureScreen(-1);
                break;
            case R.id.iv_monitor_l_video:
                // Keeps the fragment's recording state and this activity's recording in step, in
                // both directions.
                if (isRecoding) {
                    if (rightFragment != null)
                        rightFragment.StopRecode();
                    stopMoniterReocding();
                } else {
                    if (rightFragment != null)
                        rightFragment.startRecode();
                    startMoniterRecoding(callId);
                }
                break;
            case R.id.iv_monitor_l_defence:
                setDefence();
                break;
            case R.id.iv_monitor_l_portrait:
                // Hides the bar without animation, then asks for portrait. onConfigurationChanged
                // then restores the portrait views.
                llMonitorControl.setVisibility(View.GONE);
                ScrrenOrientation = Configuration.ORIENTATION_PORTRAIT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (isFullScreen) {
                    isFullScreen = false;
                    pView.halfScreen();
                }
                break;
            case R.id.iv_monitor_fullscreen:
                ScrrenOrientation = Configuration.ORIENTATION_LANDSCAPE;
                // Asking for landscape leads to onConfigurationChanged, which shows the landscape
                // bar.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case R.id.rl_prgError:
            case R.id.btn_refrash:
                // Acts only while the refresh button is showing, which means showError has run.
                // The spinner comes back and the call is placed again.
                if (btnRefrash.getVisibility() == View.VISIBLE) {
                    hideError();
                    callDevice(connectType);
                }
                break;
            case R.id.hungup:
                reject();
                break;
            case R.id.tx_video_model_hd:
                // A change is sent to the device only when the mode differs. The popup closes in
                // either case.
                if (current_video_mode != 7) {
                    current_video_mode = 7;
                    updateVideoModeText(current_video_mode);
                    P2PHandler.getInstance().setVideoMode(current_video_mode);
                    changeLandVideoControl();
                }
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }

                break;
            case R.id.tx_video_model_sd:
                if (current_video_mode != 5) {
                    current_video_mode = 5;
                    updateVideoModeText(current_video_mode);
                    P2PHandler.getInstance().setVideoMode(current_video_mode);
                    changeLandVideoControl();
                }
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }

                break;
            case R.id.tx_video_model_ld:
                Log.i("current_video_mode", "current_video_mode点击-->"
                        + current_video_mode);
                if (current_video_mode != 6) {
                    current_video_mode = 6;
                    updateVideoModeText(current_video_mode);
                    P2PHandler.getInstance().setVideoMode(current_video_mode);
                    changeLandVideoControl();
                }

                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();

                }


                break;

            default:
                break;
        }
    }

    private void showPrepointPop(View v, int x, int y) {

        // The bar's screen position sets the popup's vertical placement.
        int[] location = new int[2];
        llMonitorControl.getLocationOnScreen(location);
        // Each slot flagged 1 in the expanded PrePointInfo becomes an entry with its index, image
        // path and stored name. For example, slots 0 and 2 flagged give two entries.
        int[] preInfo = Utils.getByteBinnery(PrePointInfo, true);
        Prepoint points = DataManager.findPrepointByDevice(mContext, callId);
        List<OnePrepoint> data = new ArrayList<OnePrepoint>();
        for (int i = 0; i < preInfo.length; i++) {
            if (preInfo[i] == 1) {
                OnePrepoint po = new OnePrepoint();
                po.prepoint = i;
                po.imagePath = Utils.getPrepointPath(callId, i);
                po.name = points.getName(i);
                data.add(po);

            }
        }

        // With no flagged slots, a message is shown instead of an empty list.
        if (data != null && data.size() <= 0) {

            T.showLong(mContext, R.string.prepoint_nooneprepoint);
        } else {
            // A new popup is built on each call and kept in PrepointPopwindow, so
            // ChangeMonitorControl can dismiss it.
            PrepointPopwindow = new MyListPopupWindow(mContext, v, data, 1);
            PrepointPopwindow
                    .setOnListPopItemClickListner(new MyListPopupWindow.OnListPopItemClickListner() {
                        @Override
                        public void onClick(View view, int position, OnePrepoint item) {
                            // Choosing a preset sends its index with operation 0, then closes the
                            // list.
                            Utils.setPrePoints(callId, password, 0,
                                    item.prepoint);
                            PrepointPopwindow.dismiss();
                        }
                    });

            PrepointPopwindow.showMyListPop(
                    Gravity.NO_GRAVITY, x,
                    location[1] - PrepointPopwindow.getHeight());
        }

    }

    public void changeVoice() {
        // Updates the landscape icon and, when its view exists, the left fragment's icon. It then
        // sets the stream volume.
        if (!mIsVoiceClose) {// 打开声音
            LVoice.setImageResource(R.drawable.bg_image_monitor_l_voice);
            if (leftFragment != null && leftFragment.getView() != null) {
                ImageView iv_voice = (ImageView) leftFragment.getView()
                        .findViewById(R.id.iv_monitor_voice);
                iv_voice
                        .setImageResource(R.mipmap.monitor_voice);
            }
            // Turning sound back on at zero would stay silent, so the level is raised to 1.
            if (mCurrentVolume == 0) {
                mCurrentVolume = 1;
            }

            if (mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mCurrentVolume, 0);
            }

        } else {
            // Muting sets the stream to 0 but keeps mCurrentVolume. For example, at 8, turning off
            // gives 0, and turning on again restores 8.
            LVoice.setImageResource(R.drawable.bg_image_monitor_l_novice);
            if (leftFragment != null && leftFragment.getView() != null) {
                ImageView iv_voice = (ImageView) leftFragment.getView()
                        .findViewById(R.id.iv_monitor_voice);
                iv_voice
                        .setImageResource(R.mipmap.monitor_novoice);
            }
            if (mAudioManager != null) {
                mAudioManager
                        .setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }

        }
    }

    /**
     * Replaces the spinner and waiting text with the error text and the refresh button. The
     * refresh click handler checks that button's visibility.
     */
    public void showError(String error) {
        progressBar.setVisibility(View.GONE);
        tx_wait_for_connect.setVisibility(View.GONE);
        txError.setVisibility(View.VISIBLE);
        btnRefrash.setVisibility(View.VISIBLE);
        txError.setText(error);
    }

    /**
     * Puts the view back into its waiting state before a new call.
     */
    private void hideError() {
        progressBar.setVisibility(View.VISIBLE);
        tx_wait_for_connect.setVisibility(View.VISIBLE);
        txError.setVisibility(View.GONE);
        btnRefrash.setVisibility(View.GONE);
    }

    /**
     * 为了改变画质时候改变
     */
    void changeLandVideoControl() {
        if (ScrrenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("monitor_life", "--------onBackPressed()");
        reject();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Log.i("monitor_life", "--------dispatchKeyEvent");
        // Volume up raises the tracked level by one, capped at the maximum. For example, 15 with a
        // maximum of 15 stays 15. Any level above 0 marks the sound as on.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            mCurrentVolume = mCurrentVolume + 1; // 当前value+1

            if (mCurrentVolume > mMaxVolume) {
                mCurrentVolume = mMaxVolume;
            }

            if (mCurrentVolume != 0) {
                mIsVoiceClose = false;
            }

            // Returns false without calling super for volume keys, so only the tracked level
            // changes here.
            return false;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mCurrentVolume = mCurrentVolume - 1; // 当前value-1

            if (mCurrentVolume < 0) {
                mCurrentVolume = 0;
            }

            // Volume down lowers the level, never below 0, and reaching 0 marks the sound as off.
            // For example, 1 becomes 0 and sets mIsVoiceClose.
            if (mCurrentVolume == 0) {
                mIsVoiceClose = true;
            }

            return false;

        } else // 其它key code交由 old handler 去处理
            return super.dispatchKeyEvent(event);
    }

    /**
     * 如果60s后没进行点击，隐藏控制栏
     */
    public void excuteTimeOutTimer() {
        // For example, a tap at 0 s schedules a check at 60 s. A tap at 30 s cancels that check
        // and schedules one at 90 s.
        clickTime = System.currentTimeMillis();
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }
        timeOutTimer = new Timer();
        TimerTask mTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. It only posts VIEWGONE, and mHandler checks the
                // conditions again on the main thread.
                if (llMonitorControl.getVisibility() == View.VISIBLE && !isTalk) {
                    Message message = new Message();
                    message.what = VIEWGONE;
                    mHandler.sendMessage(message);
                }
            }
        };
        timeOutTimer.schedule(mTask, 60000);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("monitor_life", "--------onDestroy()");
        // Resets preset mode so the next session does not show the preset button before its own
        // reply.
        PreFunctionMode = -1;
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
        }

        // Leaves the music stream at the last tracked level, which is 0 if the user muted.
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    mCurrentVolume, 0);
        }
        if (isRegFilter) {
            mContext.unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
        if (mPhoneWatcher != null) {
            mPhoneWatcher.stopWatcher();
        }

        P2PConnect.setPlaying(false);// 关闭p2pview
        // Ends the call here only if reject() has not done so already.
        if (!isReject) {
            isReject = true;
            P2PHandler.getInstance().reject();
        }
        if (isRecoding) {
            stopMoniterReocding();
            isRecoding = false;
        }
        // Opens the main screen when activity_stack has no entry for key 1.
        if (!activity_stack.containsKey(1)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Tells listeners to reload the contact list after monitoring ends.
        Intent refreshContans = new Intent();
        refreshContans.setAction("com.nvas.refresh.contants");
        mContext.sendBroadcast(refreshContans);
    }

    @Override
    protected void onGoBack() {
        Log.i("monitor_life", "--------onGoBack()");
    }

    @Override
    protected void onGoFront() {
        Log.i("monitor_life", "--------onGoFront()");
    }

    @Override
    protected void onExit() {
        Log.i("monitor_life", "--------onExit()");
    }

    @Override
    public int getActivityInfo_2() {
        return 35;
    }

    @Override
    protected void onP2PViewSingleTap() {
        // Taps only matter in landscape. A hidden bar is shown and the timer restarted. A visible
        // bar is hidden unless the user is talking.
        if (ScrrenOrientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            if (llMonitorControl.getVisibility() == View.GONE) {
                ChangeMonitorControl(true);
                excuteTimeOutTimer();

            } else {
                if (!isTalk) {
                    ChangeMonitorControl(false);
                }

            }
            changeTextNumberLocation();

        }

    }


    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int prepoint) {
        if (isSuccess) {
            // -1 is an ordinary screenshot: a message, the new file added to the strip, and a copy
            // saved to the gallery.
            if (prepoint == -1) {
                T.showShort(mContext, R.string.capture_success);
                updataScreenShot();
                Utils.saveImgToGallery(searchTheNewFile(callId));
            } else {
                // For a preset, the newest screenshot (index 0 of the raw list) is copied to that
                // preset's image path. The result goes to CopyImageHandler.
                new CopyImgaShootTask(CopyImageHandler, prepoint).execute(
                        Utils.getScreenShotImagePath(callId, 1).get(0),
                        Utils.getPrepointPath(callId, prepoint));
            }
        } else {
            T.showShort(mContext, R.string.capture_failed);
        }
    }

    /**
     * Passes msg.arg1 and msg.what from the copy task to the preset fragment.
     */
    private Handler CopyImageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (threeFragment != null) {
                threeFragment.addPrepoint(msg.arg1, msg.what);
            }
            return false;
        }
    });

    /**
     * 跳转到保存录像界面
     */
    public void intentToModifileActivity() {
        // Opens the recordings screen with this device's credentials, then ends the session.
        Intent intent = new Intent();
        intent.setClass(mContext, MoniterFileActoivity.class);
        intent.putExtra("callId", callId);// 设备ID
        intent.putExtra("password", password);// 设备密码
        intent.putExtra("isOutCall", true);// 监控方式 false 为短信监控
        intent.putExtra("ipFlag", ipFlag);// IP标识
        intent.putExtra("type", type);// 设备类型
        startActivity(intent);
        reject();
    }

    /**
     * Safe to call from Home, back, hang-up, an incoming call and the error path. The first call
     * rejects the session and finishes. Later calls do nothing.
     */
    public void reject() {
        if (!isReject) {
            isReject = true;
            P2PHandler.getInstance().reject();
            finish();
        }
    }

    public void setIsTalk(boolean isTalking) {
        this.isTalk = isTalking;
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("monitor_life", "onKeyDown");
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A first Back shows a hint. A second within 2000 ms ends the session. For example,
            // presses 1500 ms apart end it, while 2500 ms apart show the hint again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                T.showShort(mContext, R.string.press_again_monitor);
                exitTime = System.currentTimeMillis();
            } else {
                reject();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pagerState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // When the pager rests fully on page 0, the left fragment's talk icon and animation are
        // reset.
        if (position == 0 && positionOffset == 0.0 && positionOffsetPixels == 0) {
            if (leftFragment != null && leftFragment.getView() != null) {
                ImageView talk = (ImageView) leftFragment.getView().findViewById(R.id.iv_monitor_talk);
                leftFragment.VoiceAnimStop();
                talk.setImageResource(R.mipmap.monitor_talk_nomal);
            }

        }

    }


    @Override
    public void onPageSelected(int position) {
        changePoint(position);

    }

    private void changePoint(int position) {
        // Updates the dots. Page 2 falls through to default, which does nothing more.
        switch (position) {
            case 0:
                showLeft();
                break;
            case 1:
                showRight();
                break;
            case 2:
                showThree();
            default:
                break;
        }
        viewPager.setCurrentItem(position);
    }

    private void showThree() {
        rightPoint.setImageResource(R.mipmap.monitor_point_gary);
        leftPoint.setImageResource(R.mipmap.monitor_point_gary);
        threePoint.setImageResource(R.mipmap.monitor_point_blue);
    }

    private void showRight() {
        rightPoint.setImageResource(R.mipmap.monitor_point_blue);
        leftPoint.setImageResource(R.mipmap.monitor_point_gary);
        threePoint.setImageResource(R.mipmap.monitor_point_gary);
    }

    private void showLeft() {
        leftPoint.setImageResource(R.mipmap.monitor_point_blue);
        rightPoint.setImageResource(R.mipmap.monitor_point_gary);
        threePoint.setImageResource(R.mipmap.monitor_point_gary);
    }

    @SuppressWarnings("deprecation")
    private void stopMoniterReocding() {
        // The flag is cleared first so the landscape button starts a new recording next time.
        isRecoding = false;
        int isRecodingSuccess = MediaPlayer.getInstance().stopRecoder();
        P2PHandler.getInstance().setRecvAVDataEnable(false);
        LVideo.setImageResource(R.drawable.bg_image_monitor_l_video);
        // 0 from stopRecoder means the recording was too short; any other value means it stopped.
        if (isRecodingSuccess == 0) {
            T.show(mContext, R.string.recode_time_short, 2000);
        } else {
            T.show(mContext, R.string.stop_recoding, 2000);
        }
        Log.i("isRecodingSuccess", "isRecodingSuccess--->" + isRecodingSuccess);
    }

    @SuppressWarnings("deprecation")
    private void startMoniterRecoding(String callId) {
        Log.e(TAG, "全屏点击录像前");
        String pathName = Utils.getVideoRecodeName(callId);
        Log.e(TAG, "获得录像保存地址");
        // "noSD" is what Utils returns when no storage is available.
        if (pathName.equals("noSD")) {
            T.show(mContext, R.string.sd_no_exist, 2000);
        } else {
            Log.e(TAG, "存在SD卡");
            MediaPlayer.getInstance().setAVFilePath(
                    pathName);
            Log.e(TAG, "设置保存路径成功");
            // Only a return of 1 counts as started. Then AV data is routed to the recorder, the
            // icon animates and the flag is set.
            if (MediaPlayer.getInstance().startRecoder() == 1) {
                Log.e(TAG, "设置可以录像");
                P2PHandler.getInstance().setRecvAVDataEnable(true);
                Log.e(TAG, "设置视频源输出");
                LVideo.setImageResource(R.drawable.bg_video_l_recode);
                Log.e(TAG, "设置全屏录像动画资源");
                // bg_video_l_recode must be an AnimationDrawable for this cast.
                animation = (AnimationDrawable) LVideo.getDrawable();
                Log.e(TAG, "获得全屏录像动画资源");
                animation.start();
                Log.e(TAG, "全屏录像动画开始");
                T.show(mContext, Utils.getStringForId(R.string.recodering),
                        2000);
                Log.e(TAG, "全屏录像Tosat");
                isRecoding = true;
                Log.i(TAG, "startrecoding");
            } else {
                T.show(mContext,
                        Utils.getStringForId(R.string.error_initrecoder), 2000);
                Log.e(TAG, "设置可以录像失败");
            }
        }
    }


    @Override
    protected void onStart() {
        Log.i("monitor_life", "--------onStart()");
        super.onStart();
    }

    /**
     * 监控相关的广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is matched by string. Intents with no action are ignored.
            if (intent.getAction() == null) return;
            if (intent.getAction().equals("com.nvas.P2P_ACCEPT")) {
                int[] type = intent
                        .getIntArrayExtra("type");
                // Needs at least two ints: view type and scale.
                if (type == null || type.length < 2) return;
                P2PView.type = type[0];
                P2PView.scale = type[1];
                Log.e("isrtspcon", "P2P_ACCEPT" + type[0] + type[1]);
            } else if (intent.getAction().equals("com.nvas.P2P_REJECT")) {
                Log.e("monitor_life", "Constants.P2P.P2P_REJECT");
                String error = intent.getStringExtra("error");
                showError(error);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                String error = intent.getStringExtra("error");
                showError(error);

            }
            /**
             * 人数改变的广播
             */
            else if (intent.getAction().equals(
                    "com.nvas.P2P_MONITOR_NUMBER_CHANGE")) {
                // The extra only confirms that a count was sent. The text is built from
                // P2PConnect.getNumber().
                int number = intent.getIntExtra("number", -1);

                if (number != -1) {
                    text_number.setText(mContext.getResources().getString(
                            R.string.monitor_number)
                            + P2PConnect.getNumber());
                }

            } else if (intent.getAction().equals(
                    "com.nvas.P2P_RESOLUTION_CHANGE")) {
                // Updates only the labels. Nothing is sent back, because the device reported the
                // mode itself.
                int mode = intent.getIntExtra("mode", -1);
                if (mode != -1 && current_video_mode != mode) {
                    current_video_mode = mode;
                    updateVideoModeText(current_video_mode);
                }
            }
            /**
             * 返回布防状态
             */
            else if (intent.getAction().equals(
                    "com.nvas.RET_GET_REMOTE_DEFENCE")) {
                String contactId = intent.getStringExtra("contactId");
                // Replies for other devices are ignored.
                if (contactId == null || contactId.equals("") || !contactId.equals(callId)) return;
                // Becomes -1 if the reply has no state, which changeDefencePi shows as "off".
                defenceState = intent.getIntExtra("state", -1);
                // Posted sticky, so fragments that subscribe later still get the latest permission
                // and state.
                EventBus.getDefault().postSticky(new DefenceStateAnPermission(isPermissions, defenceState));
                changeDefencePi();
            } else if (intent.getAction().equals("com.nvas.P2P_READY")) {
                Log.e("monitor_life", "Constants.P2P.P2P_READY");
                // The stream is ready: talking is enabled, presets are requested, the overlay is
                // hidden and the count is shown.
                userCanClick = true;
                Utils.setPrePoints(callId, password, 2, 0);
                rlPrgTxError.setVisibility(View.GONE);
                text_number.setVisibility(View.VISIBLE);
                // Portrait controls are revealed only in portrait. Landscape uses the bottom bar.
                if (ScrrenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    monitorControl.setVisibility(View.VISIBLE);
                    changLandScape.setVisibility(View.VISIBLE);
                }
                isShowHD();
                pView.updateScreenOrientation();
            } else if (intent.getAction().equals(
                    "com.nvas.ACK_RET_CHECK_PASSWORD")) {
                // 9997 grants permission and shows the defence button. 9998 sends the check again.
                // 9996 clears permission and preset data and hides the button. Other values are
                // ignored.
                int result = intent.getIntExtra("result", -1);
                if (result == 9997) {//有权限
                    isPermissions = true;
                    LDefence.setVisibility(View.VISIBLE);
                    EventBus.getDefault().postSticky(new DefenceStateAnPermission(isPermissions, defenceState));
                } else if (result == 9998) {//请求权限
                    P2PHandler.getInstance().checkPassword(callId, password);
                } else if (result == 9996) {
                    isPermissions = false;
                    PreFunctionMode = -1;
                    PrePointInfo = -1;
                    LDefence.setVisibility(View.GONE);
                    EventBus.getDefault().postSticky(new DefenceStateAnPermission(isPermissions, defenceState));
                }
            } else if (intent.getAction().equals("com.nvas.RET_GET_PRESETMOTOROS")) {
                byte[] result = intent.getByteArrayExtra("result");
                // result[1] selects the mode. Modes 0 and 1 also read result[3], so they need at
                // least four bytes.
                if (result == null || result.length < 2) return;
                if ((result[1] == 0 || result[1] == 1) && result.length < 4) return;
                if (result[1] == 0) {

                    PreFunctionMode = 0;
                    // For example, {x, 1, x, 5} gives mode 1 with PrePointInfo 5 and shows the
                    // preset button.
                    PrePointInfo = result[3];

                } else if (result[1] == 1) {
                    PreFunctionMode = 1;
                    PrePointInfo = result[3];
                    LbtnToSeePrepoint.setVisibility(View.VISIBLE);
                } else if (result[1] == 84) {
                    PreFunctionMode = 84;
                } else if (result[1] == (byte) 0xFE) {
                    // The byte is compared as signed, so 0xFE matches the value -2. It is stored
                    // as 254.
                    PreFunctionMode = 254;
                } else {
                    PreFunctionMode = -1;
                }
                Log.e("RememberPoins", "PrePointInfo=" + PrePointInfo + "PreFunctionMode=" + PreFunctionMode);
            }


        }

    };

    /**
     * Message 0 refreshes the view orientation after a configuration change. VIEWGONE hides the
     * landscape bar.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pView.updateScreenOrientation();
                    break;
                case VIEWGONE:
                    long nowTime = System.currentTimeMillis();
                    // Hides only if the activity is still landscape, 60 seconds have passed since
                    // the last click, and the bar is visible. A click after the task was queued
                    // therefore cancels the hide.
                    if (ScrrenOrientation == Configuration.ORIENTATION_LANDSCAPE
                            && nowTime - clickTime >= 60 * 1000
                            && llMonitorControl.getVisibility() == View.VISIBLE) {
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                        ChangeMonitorControl(false);
                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Current quality mode: 7, 5 or 6, as read from P2PConnect or chosen in the popup.
     */
    int current_video_mode;

    public void ScreenShot(int prePoint) {// 截图
        // Scrolls the strip to the start before capturing, so the new item inserted at index 1 is
        // in view.
        recycleView.scrollToPosition(0);
        captureScreen(prePoint);
    }

    public void updataScreenShot() {
        // Inserts the newest file right after the leading extra entry.
        mAdapter.add(searchTheNewFile(callId), 1);
        updateRecycleView();
    }

    /**
     * Fragment的实现接口
     */
    private MonitorRightFragment.RecodingListener recodingListener = new MonitorRightFragment.RecodingListener() {

        @Override
        public void startRecoding() {
            startMoniterRecoding(callId);
        }

        // Always reports 1 back to the fragment.
        @Override
        public int stopRecoding() {
            stopMoniterReocding();
            return 1;
        }

    };
    private ViewPager viewPager;


    private RecyclerAdapter.onItemClickListener adapterOnitemClick = new RecyclerAdapter.onItemClickListener() {

        @Override
        public void onClick(View view, int position) {
            // The dialog's position counts real images only, so removal from the adapter adds 1
            // for the leading entry.
            if (position != -1) {
                MyImageViewDialog imageDialog = new MyImageViewDialog(mContext,
                        position, callId, 1);
                imageDialog
                        .setOnDeleteListener(new MyImageViewDialog.onDeleteListener() {
                            @Override
                            public void delete(int position) {
                                // 执行删除动画
                                mAdapter.remove(position + 1);
                            }
                        });
                imageDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // After the dialog closes, cached images are released and the
                                // strip or placeholder is shown again.
                                mAdapter.releaseMemorCache();
                                updateRecycleView();
                            }
                        });
                imageDialog.show();
            }
        }

    };
    private View.OnTouchListener ViewpagerTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // When a pager touch ends, talk is reset and sound muted. The mute is repeated
                // after one second. false lets the pager still handle the swipe.
                case MotionEvent.ACTION_UP:
                    if (leftFragment != null && leftFragment.getView() != null) {
                        ImageView talk = (ImageView) leftFragment.getView().findViewById(R.id.iv_monitor_talk);
                        talk.setImageResource(R.mipmap.monitor_talk_nomal);
                        leftFragment.VoiceAnimStop();
                    }
                    setMute(true);
                    mhandler.postDelayed(mrunnable, 1000);
                    break;
            }
            return false;
        }
    };


}
