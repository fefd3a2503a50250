/*
 * Drives a control panel for one device: two toggles for remote arming and recording, and six
 * switchable outputs (lock, TV, air conditioning, appliances, wireless alarm, curtain). Each tap
 * shows a spinner, sends either a P2P setting call or a text command built from a padded company
 * prefix, and records the index of the pending output in a queue. A broadcast receiver matches
 * replies to the oldest queued index and turns the spinner back into an on or off checkbox. On
 * start the fragment asks the device for all output states and fills the icons from the reply. It
 * unregisters the receiver when its view is destroyed.
 */
package com.pelbeto.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelbeto.R;
import com.pelbeto.data.Contact;
import com.pelbeto.global.CCManager;
import com.pelbeto.global.CustomMode;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;

/**
 * The fragment is its own click listener, so every row and curtain radio goes through onClick, and
 * the view id picks the action.
 */
public class RemoteControlFrag2 extends BaseFragment implements View.OnClickListener{

    /**
     * Read from the "contact" argument in onCreateView; its id and password go with every P2P
     * call, so the fragment needs that argument before any click or broadcast.
     */
    private Contact contact;

    private Context mContext;

    private RelativeLayout remote_deployment,remote_video,remote_lock,remote_control_tv,remote_control_air_conditioning,
            remote_control_curtain,remote_control_home_appliances,wireless_alarm;

    private ImageView img_remote_deployment,img_remote_video,img_remote_lock,img_remote_control_tv,
            img_remote_control_air_conditioning,img_remote_control_curtain,img_remote_control_home_appliances,
            img_wireless_alarm;

    ProgressBar pro_remote_deployment,pro_remote_video,pro_remote_lock,pro_remote_control_tv,
            pro_remote_control_air_conditioning
            ,pro_remote_control_curtain,pro_remote_control_home_appliances,
            pro_wireless_alarm;

    /**
     * Prefix of every custom command, padded with underscores to 16 characters in ReadSwitch and
     * getSetCmd.
     */
    private  final String COMPANY="ALERTOR";
    private LinearLayout control_curtain_choose;
    private RadioButton radioopen,radioclose,radiostop;
    /**
     * Set while the receiver is registered and cleared after it is unregistered in onDestroyView.
     */
    private boolean isRegFilter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity context registers the receiver and shows toasts. It stays in use until
        // onDestroy sends its closing broadcast.
        mContext = getActivity();
        Bundle bundle = getArguments();
        // Throws a NullPointerException later, at the first use of contact, if the arguments carry
        // no Contact under this key.
        contact = (Contact) bundle.getSerializable("contact");
        View view = inflater.inflate(R.layout.fragment_remote_control2, container, false);
        // Views are bound before the receiver is registered, because any broadcast handler touches
        // the icon and spinner fields.
        initComponent(view);
        regFilter();
        // Empties the pending-command store before the state query below adds the first entry, so
        // resend lookups only see commands from this screen.
        CCManager.getInstance().clearAllModes();
        ReadSwitch();

        // Requests the device settings. An ACK with result 9998 makes the receiver ask again.
        P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);
        return view;
    }

    /**
     * Binds every row, icon, spinner and curtain radio, and fills the parallel pros and imgs
     * arrays. Both arrays use the same index order as setOpen, setclose and isOpens: 0 lock, 1 TV,
     * 2 air conditioning, 3 appliances, 4 wireless alarm, 5 curtain.
     */
    public void initComponent(View view){

        remote_deployment = (RelativeLayout) view.findViewById(R.id.remote_deployment);
        remote_video = (RelativeLayout) view.findViewById(R.id.remote_video);
        remote_lock = (RelativeLayout) view.findViewById(R.id.remote_lock);
        remote_control_tv = (RelativeLayout) view.findViewById(R.id.remote_control_tv);
        remote_control_air_conditioning = (RelativeLayout) view.findViewById(R.id.remote_control_air_conditioning);
        remote_control_curtain = (RelativeLayout) view.findViewById(R.id.remote_control_curtain);
        remote_control_home_appliances = (RelativeLayout) view.findViewById(R.id.remote_control_home_appliances);
        wireless_alarm = (RelativeLayout) view.findViewById(R.id.wireless_alarm);

        img_remote_deployment = (ImageView) view.findViewById(R.id.img_remote_deployment);
        img_remote_video = (ImageView) view.findViewById(R.id.img_remote_video);
        img_remote_lock = (ImageView) view.findViewById(R.id.img_remote_lock);
        img_remote_control_tv = (ImageView) view.findViewById(R.id.img_remote_control_tv);
        img_remote_control_air_conditioning = (ImageView) view.findViewById(R.id.img_remote_control_air_conditioning);
        img_remote_control_curtain = (ImageView) view.findViewById(R.id.img_remote_control_curtain);
        img_remote_control_home_appliances = (ImageView) view.findViewById(R.id.img_remote_control_home_appliances);
        img_wireless_alarm = (ImageView) view.findViewById(R.id.img_wireless_alarm);


        pro_remote_deployment = (ProgressBar) view.findViewById(R.id.pro_remote_deployment);
        pro_remote_video = (ProgressBar) view.findViewById(R.id.pro_remote_video);
        pro_remote_lock = (ProgressBar) view.findViewById(R.id.pro_remote_lock);
        pro_remote_control_tv = (ProgressBar) view.findViewById(R.id.pro_remote_control_tv);
        pro_remote_control_air_conditioning = (ProgressBar) view.findViewById(R.id.pro_remote_control_air_conditioning);
        pro_remote_control_curtain = (ProgressBar) view.findViewById(R.id.pro_remote_control_curtain);
        pro_remote_control_home_appliances = (ProgressBar) view.findViewById(R.id.pro_remote_control_home_appliances);
        pro_wireless_alarm = (ProgressBar) view.findViewById(R.id.pro_wireless_alarm);

        // These slots replace the nulls put in by the field initializer, which runs at
        // construction before any view exists.
        pros[0] = (ProgressBar) view.findViewById(R.id.pro_remote_lock);
        pros[1] = (ProgressBar) view.findViewById(R.id.pro_remote_control_tv);
        pros[2] = (ProgressBar) view.findViewById(R.id.pro_remote_control_air_conditioning);
        pros[3] = (ProgressBar) view.findViewById(R.id.pro_remote_control_home_appliances);
        pros[4] = (ProgressBar) view.findViewById(R.id.pro_wireless_alarm);
        pros[5] = (ProgressBar) view.findViewById(R.id.pro_remote_control_curtain);

        // Same order as pros, so one index always selects a matching spinner and icon pair.
        imgs[0] = (ImageView) view.findViewById(R.id.img_remote_lock);
        imgs[1] = (ImageView) view.findViewById(R.id.img_remote_control_tv);
        imgs[2] = (ImageView) view.findViewById(R.id.img_remote_control_air_conditioning);
        imgs[3] = (ImageView) view.findViewById(R.id.img_remote_control_home_appliances);
        imgs[4] = (ImageView) view.findViewById(R.id.img_wireless_alarm);
        imgs[5] = (ImageView) view.findViewById(R.id.img_remote_control_curtain);
        control_curtain_choose = (LinearLayout) view.findViewById(R.id.control_curtain_choose);
        radioopen= (RadioButton) view.findViewById(R.id.radio_open);
        radioclose= (RadioButton) view.findViewById(R.id.radio_close);
        radiostop= (RadioButton) view.findViewById(R.id.radio_stop);


        // Only the rows and the three radios get this listener. Icons and spinners react to
        // nothing.
        remote_deployment.setOnClickListener(this);
        remote_video.setOnClickListener(this);
        remote_lock.setOnClickListener(this);
        remote_control_tv.setOnClickListener(this);
        remote_control_air_conditioning.setOnClickListener(this);
        remote_control_curtain.setOnClickListener(this);
        remote_control_home_appliances.setOnClickListener(this);
        wireless_alarm.setOnClickListener(this);
        radioopen.setOnClickListener(this);
        radioclose.setOnClickListener(this);
        radiostop.setOnClickListener(this);

    }

    /**
     * The initializer copies the view fields while they are still null; the real views arrive in
     * initComponent.
     */
    private ImageView[] imgs={img_remote_lock,img_remote_control_tv,
            img_remote_control_air_conditioning,img_remote_control_home_appliances,img_wireless_alarm,img_remote_control_curtain};
    private ProgressBar[] pros={pro_remote_lock,pro_remote_control_tv,
            pro_remote_control_air_conditioning,pro_remote_control_home_appliances,pro_wireless_alarm,pro_remote_control_curtain};
    /**
     * Command ids sent when isOpens[i] is true, indexed like imgs and pros; index 5 is the
     * curtain's open radio.
     */
    private String[] setOpen={"1023","1033","1043","1063","1073","1053"};
    /**
     * Command ids sent when isOpens[i] is false; index 5 is the curtain's close radio.
     */
    private String[] setclose={"1020","1030","1040","1060","1070","1050"};
    /**
     * True means the next tap sends the setOpen id. A success reply flips it, and a state query
     * sets it from the reported status.
     */
    boolean[] isOpens={true,true,true,true,true,true};
    /**
     * True makes the next tap send 1 to setRemoteDefence. A state-1 report clears it and a state-0
     * report sets it, so each tap asks for the opposite of the shown state.
     */
    boolean isOpenDeployment = false;
    boolean isOpenRecord = false;
    /**
     * FIFO queue of output indices waiting for a reply. Indices 0 to 4 appear at most once,
     * because their taps are ignored while queued, but curtain taps can queue 5 several times.
     */
    ArrayList<Integer> list = new ArrayList<>();
    /**
     * True while the curtain choice panel is hidden; each curtain-row tap toggles the panel and
     * this flag.
     */
    boolean CurtainIsOpen = true;
    private int currentMsg;
    /**
     * Last curtain action sent, read when a success reply for index 5 picks which toast to show.
     */
    private int CurtainState;

    /**
     * Sends the state query command. With COMPANY "ALERTOR" (7 chars) the text is ALERTOR plus 9
     * underscores, then "0", "0", "00": 20 characters in all.
     */
    public void ReadSwitch(){

        StringBuffer stringBuffer = new StringBuffer();
        // Pads only a prefix shorter than 16; a longer or equal prefix would be dropped entirely
        // rather than cut.
        if(COMPANY.length()<16){
            stringBuffer.append(COMPANY);
            for(int i=0;i<16-COMPANY.length();i++){
                stringBuffer.append("_");
            }
        }
        stringBuffer.append("0");
        stringBuffer.append("0");
        stringBuffer.append("00");
        // sendCustomCmd returns the message id as a string, and parseInt throws
        // NumberFormatException if it is not numeric.
        String mid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, stringBuffer.toString());
        CustomMode mode2 = new CustomMode();
        mode2.setMesgId(Integer.parseInt(mid));
        mode2.setCmd(stringBuffer.toString());
        // Stored by message id so an ACK asking for a resend can find and resend the exact text.
        CCManager.getInstance().addGets(mode2);

    }

    /**
     * Builds a set command in the same layout as ReadSwitch, with id in place of "00". For
     * example, setOpen[0] "1023" gives ALERTOR, 9 underscores, "00", then "1023", 22 characters.
     */
    public String getSetCmd(String id){

        StringBuffer stringBuffer = new StringBuffer();
        if(COMPANY.length()<16){
            stringBuffer.append(COMPANY);
            for(int i=0;i<16-COMPANY.length();i++){
                stringBuffer.append("_");
            }
        }
        stringBuffer.append("0");
        stringBuffer.append("0");
        stringBuffer.append(id);
        return stringBuffer.toString();
    }

    /**
     * Must run after initComponent, since the receiver updates views, and must be paired with the
     * unregister call in onDestroyView.
     */
    public void regFilter()
    {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.nvas.RET_GET_REMOTE_DEFENCE");
        mIntentFilter.addAction("com.nvas.RET_GET_REMOTE_RECORD");
        mIntentFilter.addAction("com.nvas.ACK_RET_CUSTOMCMD");
        mIntentFilter.addAction("com.nvas.RET_CUSTOMCMD");
        mIntentFilter.addAction("com.nvas.ACK_RET_GET_NPC_SETTINGS");
        // Only senders holding MyApp.BROADCAST_PERMISSION can reach this receiver, and a null
        // handler means it runs on the main thread.
        mContext.registerReceiver(br, mIntentFilter, MyApp.BROADCAST_PERMISSION, null);
        isRegFilter = true;
    }

    /**
     * Runs on the main thread, so it can change views directly. Switch replies are matched to taps
     * purely by order through list, not by message id.
     */
    BroadcastReceiver br  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.nvas.ACK_RET_GET_NPC_SETTINGS")){
                int state = intent.getIntExtra("result", -1);
                // Any other result is ignored; only 9998 repeats the settings request.
                if(state == 9998){
                    P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);
                }
            }else if(intent.getAction().equals("com.nvas.RET_GET_REMOTE_DEFENCE")){
                // A missing extra reads as -1 and, like any value other than 0 or 1, leaves the
                // spinner showing.
                int state = intent.getIntExtra("state", -1);
                if(state == 1){
                    pro_remote_deployment.setVisibility(View.GONE);
                    img_remote_deployment.setVisibility(View.VISIBLE);
                    img_remote_deployment.setBackgroundResource(R.mipmap.ic_checkbox_on);
                    isOpenDeployment = false;
                }else if(state == 0){
                    pro_remote_deployment.setVisibility(View.GONE);
                    img_remote_deployment.setVisibility(View.VISIBLE);
                    img_remote_deployment.setBackgroundResource(R.mipmap.ic_checkbox_off);
                    isOpenDeployment = true;
                }
            }else if(intent.getAction().equals("com.nvas.RET_GET_REMOTE_RECORD")){
                int state = intent.getIntExtra("state", -1);
                if(state == 1){
                    pro_remote_video.setVisibility(View.GONE);
                    img_remote_video.setVisibility(View.VISIBLE);
                    img_remote_video.setBackgroundResource(R.mipmap.ic_checkbox_on);
                    isOpenRecord = false;
                }else if(state == 0){
                    pro_remote_video.setVisibility(View.GONE);
                    img_remote_video.setVisibility(View.VISIBLE);
                    img_remote_video.setBackgroundResource(R.mipmap.ic_checkbox_off);
                    isOpenRecord = true;
                }
            }else if(intent.getAction().equals("com.nvas.ACK_RET_CUSTOMCMD")){
                // Result 9998 resends the stored command, 9999 rolls back every pending tap, and
                // other results are ignored.
                int result = intent.getIntExtra("result", -1);
                if (result == 9998){//重新发送
                    int msgid = intent.getIntExtra("msgId",-1);
                    // Returns null when the id is unknown, for example after clearAllModes. The
                    // resend is then skipped.
                    CustomMode mode = CCManager.getInstance().findModeByMesgId(msgid);
                    if(mode!=null) {
                        String modecmd = mode.getCmd();
                        String mid = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, modecmd);
                        // The entry is deleted under its old id before the mode is given the new
                        // id and added again, so the store keeps a single entry for the command.
                        CCManager.getInstance().deleteModeByMesgId(msgid);
                        int mesgid = Integer.parseInt(mid);
                        mode.setMesgId(mesgid);
                        CCManager.getInstance().addGets(mode);
                    }
                }else if(result == 9999){//密码错误
                    // Every queued output gets its spinner hidden without flipping isOpens,
                    // because none of those commands took effect. The queue is then emptied.
                    T.showShort(mContext,R.string.password_error);
                    for(int i:list){
                        updataSwitch(pros[i],imgs[i]);
                    }
                    list.clear();
                }
            }else if(intent.getAction().equals("com.nvas.RET_CUSTOMCMD")){//设备返回状态
                int ret = intent.getIntExtra("result", -1);
                // Result 1 confirms the oldest set command, 2 carries query data, and any other
                // value counts as a failed set.
                if(ret == 1)//发送成功
                {
                    // each reply answers the oldest command still waiting
                    if(!list.isEmpty()){
                        // remove(0) on an ArrayList<Integer> is the index overload, so this takes
                        // the head of the queue, not the value 0.
                        int i=list.remove(0);
                        // Curtain replies only show a toast; radio checks and isOpens[5] are left
                        // as they are.
                        if (i==5){
                            if (CurtainState==0){
                                Toast.makeText(mContext,"窗帘开",Toast.LENGTH_SHORT).show();
                            }else if (CurtainState==1){
                                Toast.makeText(mContext,"窗帘关",Toast.LENGTH_SHORT).show();
                            }else if (CurtainState==2){
                                Toast.makeText(mContext,"窗帘停",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // Success means the requested change happened, so the flag flips and
                            // the icon shows the new state. For example, isOpens[1] true and
                            // command "1033" give isOpens[1] false and the on icon.
                            if(isOpens[i]){
                                isOpens[i]=false;
                                imgs[i].setBackgroundResource(R.mipmap.ic_checkbox_on);
                                updataSwitch(pros[i],imgs[i]);
                            }else {
                                isOpens[i]=true;
                                imgs[i].setBackgroundResource(R.mipmap.ic_checkbox_off);
                                updataSwitch(pros[i],imgs[i]);
                            }
                        }
                    }

                }else if(ret==2){//判断是否为查询指令返回
                    // A reply is read as query data only when it has at least 24 characters and
                    // character 19 is '0'. Fields start at offset 24 and are separated by '_'.
                    String data = intent.getStringExtra("datas");
                    if(data!=null && data.length()>=24 && data.charAt(19)=='0'){
                        String substring = data.substring(24);
                        String[] Switchs = substring.split("_");
                        // Field i maps to output i. Extra fields past six are ignored, and fewer
                        // fields update only the first ones.
                        for(int i=0;i<Switchs.length && i<imgs.length && i<pros.length;i++){
                            int status;
                            try {
                                // A field that is not a number is skipped, so that output keeps
                                // its current icon and spinner.
                                status = Integer.parseInt(Switchs[i].trim());
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            if(i==5){
                                if(status==0){//0窗帘关
                                    radioclose.setChecked(true);
                                }else if (status==3){//3，窗帘开
                                    radioopen.setChecked(true);
                                }else if(status==1){//1，窗帘停
                                    radiostop.setChecked(true);
                                }
                            }
                            else {
                                // Status 0 shows off and arms an open command for the next tap; 3
                                // shows on and arms a close command; any other status only hides
                                // the spinner.
                                if (status==0){
                                    isOpens[i]=true;
                                    imgs[i].setBackgroundResource(R.mipmap.ic_checkbox_off);
                                }else if (status==3){
                                    isOpens[i]=false;
                                    imgs[i].setBackgroundResource(R.mipmap.ic_checkbox_on);
                                }
                            }
                            // Runs for every parsed field, including the curtain, so the startup
                            // query clears each spinner it reports on.
                            updataSwitch(pros[i], imgs[i]);
                        }
                    }
                }
                else {
                    // The head of the queue is taken as the failed command and its icon is
                    // restored without flipping isOpens, so a retry sends the same command.
                    T.showShort(mContext,R.string.setting_failed);
                    if(!list.isEmpty()){
                        int i=list.remove(0);
                        updataSwitch(pros[i],imgs[i]);
                    }
                }
            }
        }
    };


    /**
     * Taps on outputs 0 to 4 show a spinner, send the open or close id chosen by isOpens, register
     * the command for resends, and queue the index. Curtain radios send their command without a
     * spinner, and the curtain row only shows or hides the radios.
     */
    @Override
    public void onClick(View v) {
        // A new mode per click; only the branches that send a custom command store it in the
        // manager.
        CustomMode mode = new CustomMode();
        CCManager manager = CCManager.getInstance();
        String msgid;
        switch (v.getId()){
            // Arming and recording use dedicated P2P calls and never touch list. Their spinners
            // clear only when a RET_GET_REMOTE_DEFENCE or RET_GET_REMOTE_RECORD broadcast arrives.
            case R.id.remote_deployment:
                // 布防状态
                updataProImg(pro_remote_deployment, img_remote_deployment);
                if(isOpenDeployment){
                    P2PHandler.getInstance().setRemoteDefence(contact.contactId,contact.contactPassword, 1);
                }else {
                    P2PHandler.getInstance().setRemoteDefence(contact.contactId,contact.contactPassword, 0);
                }
                // Requests the settings again after the change.
                P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);
                break;

            case R.id.remote_video:
                // 视频录像
                updataProImg(pro_remote_video, img_remote_video);

                if(isOpenRecord){
                    P2PHandler.getInstance().setRemoteRecord(contact.contactId,contact.contactPassword, 1);
                }else {
                    P2PHandler.getInstance().setRemoteRecord(contact.contactId,contact.contactPassword, 0);
                }

                P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);
                break;

            case R.id.remote_lock:
                // 门锁
                if(list.contains(0)){
                    // Ignores a second lock tap while one is still pending, which keeps index 0 at
                    // most once in list.
                    break;
                }
                // The spinner stays up until a RET_CUSTOMCMD or ACK broadcast removes this index.
                updataProImg(pro_remote_lock,img_remote_lock);

                // Both branches differ only in the id taken from setOpen or setclose; steps are
                // otherwise identical in every case for outputs 1 to 4.
                if (isOpens[0]){
                    String setCmd = getSetCmd(setOpen[0]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }else {
                    String setCmd = getSetCmd(setclose[0]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }

                // Added after sending, so a reply is matched to this tap only by its place in the
                // queue.
                list.add(0);
                break;

            case R.id.remote_control_tv:
                // 电视机
                if(list.contains(1)){
                    // Same single-pending guard as the lock, using index 1 for the TV.
                    break;
                }
                updataProImg(pro_remote_control_tv, img_remote_control_tv);

                if (isOpens[1]){
                    String setCmd = getSetCmd(setOpen[1]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }else {
                    String setCmd = getSetCmd(setclose[1]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }
                list.add(1);
                break;

            case R.id.remote_control_air_conditioning:
                // 空调
                if(list.contains(2)){
                    break;
                }
                updataProImg(pro_remote_control_air_conditioning, img_remote_control_air_conditioning);

                if (isOpens[2]){
                    String setCmd = getSetCmd(setOpen[2]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }else {
                    String setCmd = getSetCmd(setclose[2]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }
                list.add(2);
                break;

            case R.id.remote_control_home_appliances:
                // 家电
                if(list.contains(3)){
                    break;
                }
                updataProImg(pro_remote_control_home_appliances, img_remote_control_home_appliances);

                if (isOpens[3]){
                    String setCmd = getSetCmd(setOpen[3]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }else {
                    String setCmd = getSetCmd(setclose[3]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }
                list.add(3);
                break;

            case R.id.wireless_alarm:
                // 无线告警
                if(list.contains(4)){
                    break;
                }
                updataProImg(pro_wireless_alarm, img_wireless_alarm);

                if (isOpens[4]){
                    String setCmd = getSetCmd(setOpen[4]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }else {
                    String setCmd = getSetCmd(setclose[4]);
                    msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                    int mesgid = Integer.parseInt(msgid);
                    mode.setMesgId(mesgid);
                    mode.setCmd(setCmd);
                    manager.addGets(mode);
                }
                list.add(4);
                break;

            case R.id.remote_control_curtain:
                // 窗帘
                if(CurtainIsOpen){
                    // Opening the panel switches the row to a middle-corner background so the
                    // radios appear attached below it.
                    remote_control_curtain.setBackgroundResource(R.drawable.coners_middle_alarm);
                    control_curtain_choose.setVisibility(View.VISIBLE);
                    CurtainIsOpen = false;

                }else {
                    remote_control_curtain.setBackgroundResource(R.drawable.coners_bottom_alarm);
                    control_curtain_choose.setVisibility(View.GONE);
                    CurtainIsOpen = true;
                }

                break;

            // Curtain radios have no pending guard, so repeated taps queue index 5 again and each
            // needs its own reply.
            case R.id.radio_open:
                String setCmd = getSetCmd(setOpen[5]);
                msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                int mesgid = Integer.parseInt(msgid);
                mode.setMesgId(mesgid);
                mode.setCmd(setCmd);
                manager.addGets(mode);
                CurtainState=0;//0是开，1是关，2是停
                // The queued 5 makes the next reply show a toast chosen by CurtainState.
                list.add(5);
                break;

            case R.id.radio_close:
                setCmd = getSetCmd(setclose[5]);
                msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                mesgid = Integer.parseInt(msgid);
                mode.setMesgId(mesgid);
                mode.setCmd(setCmd);
                manager.addGets(mode);
                CurtainState=1;//0是开，1是关，2是停
                list.add(5);
                break;

            case R.id.radio_stop:
                // Stop has no entry in setOpen or setclose, so its id is written out here.
                setCmd = getSetCmd("1051");
                msgid = P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword, setCmd);
                mesgid = Integer.parseInt(msgid);
                mode.setMesgId(mesgid);
                mode.setCmd(setCmd);
                manager.addGets(mode);
                CurtainState=2;//0是开，1是关，2是停
                list.add(5);
                break;

            default:
                break;
        }
    }

    /**
     * Marks an output as waiting: spinner shown, checkbox hidden.
     */
    public void updataProImg(ProgressBar pro, ImageView img){
        pro.setVisibility(View.VISIBLE);
        img.setVisibility(View.GONE);
    }

    /**
     * Clears the waiting state; the icon keeps whatever background was last set.
     */
    public void updataSwitch(ProgressBar pro, ImageView img){
        pro.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver must be unregistered here because it holds views that belong to the
        // destroyed layout. A second unregister would throw IllegalArgumentException.
        isRegFilter = true;
        mContext.unregisterReceiver(br);
        isRegFilter = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Broadcasts CONTROL_BACK through the activity context once the fragment is destroyed.
        Intent it = new Intent();
        it.setAction("com.nvas.CONTROL_BACK");
        mContext.sendBroadcast(it);
    }
}
