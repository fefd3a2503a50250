/*
 * Shows eight on/off tiles for one contact's device and drives them with custom text commands sent
 * through P2PHandler. On creation it registers a receiver, empties the CCManager store and sends a
 * status read, whose reply sets every tile's checkbox. A tap shows that tile's spinner, sends an
 * on or off command and queues the tile index in list; each later RET_CUSTOMCMD reply settles the
 * oldest queued tile. Every sent command is also stored in CCManager under its message id, so a
 * 9998 ack can resend the same text under a new id.
 */
package com.pelbeto.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelbeto.R;
import com.pelbeto.data.Contact;
import com.pelbeto.global.CCManager;
import com.pelbeto.global.CustomMode;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;

/**
 * The fragment is its own click listener for the eight tile layouts. The tile index, 0 to 7, is
 * the shared key into imgs, pros, isopens, setOpens and setClose, so the five must keep the same
 * order.
 */
public class LightingControlFrag extends BaseFragment implements View.OnClickListener {

    /**
     * Device id and password used for every send and resend; read from the "contact" argument in
     * onCreateView.
     */
    private Contact contact;

    /**
     * Host activity captured in onCreateView; used to register and unregister the receiver, show
     * toasts and send the back broadcast in onDestroy.
     */
    private Context mContext;
    private int currentMode;
    private boolean isRegFilter = false;

    /**
     * 厂商名称
     */
    private final String COMPANY = "ALERTOR";
    /**
     * 布局
     */
    private RelativeLayout living_room_lights, //客厅灯
            the_balcony_lights, //阳台灯
            the_bedroom_light,    //卧室灯
            corridor_lights,   //走廊灯
            reception_mode, //接待模式
            eating_patterns, //用餐模式
            theater_mode,   //影音模式
            sleep_mode;    //睡眠模式

    /**
     * 对应状态图
     */
    private ImageView img_living_room_lights,
            img_the_balcony_lights,
            img_the_bedroom_light,
            img_corridor_lights,
            img_reception_mode,
            img_eating_patterns,
            img_theater_mode,
            img_sleep_mode;
    /**
     * 加载进度条
     */
    private ProgressBar pro_living_room_lights,
            pro_the_balcony_lights,
            pro_the_bedroom_light,
            pro_corridor_lights,
            pro_reception_mode,
            pro_eating_patterns,
            pro_theater_mode,
            pro_sleep_mode;

    /**
     * Spinner for each tile by tile index. Array initializers copy the field values at
     * construction, before any view exists, so initComponent must fill every slot itself.
     */
    private ProgressBar[] pros = {
            pro_living_room_lights,
            pro_the_balcony_lights,
            pro_the_bedroom_light,
            pro_corridor_lights,
            pro_reception_mode,
            pro_eating_patterns,
            pro_theater_mode,
            pro_sleep_mode
    };

    /**
     * Checkbox image for each tile by tile index, filled in initComponent like pros.
     */
    private ImageView[] imgs = {
            img_living_room_lights,
            img_the_balcony_lights,
            img_the_bedroom_light,
            img_corridor_lights,
            img_reception_mode,
            img_eating_patterns,
            img_theater_mode,
            img_sleep_mode
    };

    /**
     * Per tile, true means the next tap sends setOpens and its confirmation shows the on checkbox;
     * false means the next tap sends setClose. Only a confirmed reply or a status read changes it,
     * never the tap itself.
     */
    private boolean[] isopens = {true, true, true, true, true, true, true, true};
    String command;
    /**
     * 设备开关对应值
     */
    String[] setOpens = {"1103", "1113", "1123", "1133", "1143", "1153", "1163", "1173"};
    /**
     * Off payloads, in the same tile order as setOpens; getSetCmd appends one of the two after the
     * header.
     */
    String[] setClose = {"1100", "1110", "1120", "1130", "1140", "1150", "1160", "1170"};

    /**
     * commandType and option are the two single characters that follow the 16-character vendor
     * header in both the read and the set commands.
     */
    String commandType = "0";
    String option = "0";
    String commandRead;
    /**
     * 读取开关状态
     */
    String readlight = "01";

    /**
     * Indices of taps whose set command has not yet been answered, oldest first. Each reply
     * answers the oldest one; a light is not tapped again while it waits.
     */
    ArrayList<Integer> list = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mContext must be set before regFilter, which registers through it.
        mContext = getActivity();
        // A missing arguments bundle throws here; a missing "contact" key leaves contact null and
        // the send in ReadSwitch throws instead.
        contact = (Contact) getArguments().getSerializable("contact");
        View view = inflater.inflate(R.layout.fragment_lighting_control,
                container, false);
        initComponent(view);
        // The receiver is registered before the read goes out, so the status reply cannot arrive
        // unheard.
        regFilter();
        // clearAllModes runs before ReadSwitch stores its entry, so the read itself is never among
        // what is cleared.
        CCManager.getInstance().clearAllModes();
        ReadSwitch();
        return view;
    }


    /**
     * Binds each tile's layout, checkbox and spinner by resource id, index 0 for the living room
     * tile up to index 7 for sleep mode; onClick and the receiver rely on this order matching
     * setOpens and setClose.
     */
    public void initComponent(View view) {
        living_room_lights = (RelativeLayout) view.findViewById(R.id.living_room_lights);
        the_balcony_lights = (RelativeLayout) view.findViewById(R.id.the_balcony_lights);
        the_bedroom_light = (RelativeLayout) view.findViewById(R.id.the_bedroom_light);
        corridor_lights = (RelativeLayout) view.findViewById(R.id.corridor_lights);
        reception_mode = (RelativeLayout) view.findViewById(R.id.reception_mode);
        eating_patterns = (RelativeLayout) view.findViewById(R.id.eating_patterns);
        theater_mode = (RelativeLayout) view.findViewById(R.id.theater_mode);
        sleep_mode = (RelativeLayout) view.findViewById(R.id.sleep_mode);

        img_living_room_lights = (ImageView) view.findViewById(R.id.img_living_room_lights);
        img_the_balcony_lights = (ImageView) view.findViewById(R.id.img_the_balcony_lights);
        img_the_bedroom_light = (ImageView) view.findViewById(R.id.img_the_bedroom_light);
        img_corridor_lights = (ImageView) view.findViewById(R.id.img_corridor_lights);
        img_reception_mode = (ImageView) view.findViewById(R.id.img_reception_mode);
        img_eating_patterns = (ImageView) view.findViewById(R.id.img_eating_patterns);
        img_theater_mode = (ImageView) view.findViewById(R.id.img_theater_mode);
        img_sleep_mode = (ImageView) view.findViewById(R.id.img_sleep_mode);
        pro_living_room_lights = (ProgressBar) view.findViewById(R.id.pro_living_room_lights);
        pro_the_balcony_lights = (ProgressBar) view.findViewById(R.id.pro_the_balcony_lights);
        pro_the_bedroom_light = (ProgressBar) view.findViewById(R.id.pro_the_bedroom_light);
        pro_corridor_lights = (ProgressBar) view.findViewById(R.id.pro_corridor_lights);
        pro_reception_mode = (ProgressBar) view.findViewById(R.id.pro_reception_mode);
        pro_eating_patterns = (ProgressBar) view.findViewById(R.id.pro_eating_patterns);
        pro_theater_mode = (ProgressBar) view.findViewById(R.id.pro_theater_mode);
        pro_sleep_mode = (ProgressBar) view.findViewById(R.id.pro_sleep_mode);


        // Assigning the fields above does not change the arrays, which hold their own references,
        // so each slot is looked up and set here.
        imgs[0] = (ImageView) view.findViewById(R.id.img_living_room_lights);
        imgs[1] = (ImageView) view.findViewById(R.id.img_the_balcony_lights);
        imgs[2] = (ImageView) view.findViewById(R.id.img_the_bedroom_light);
        imgs[3] = (ImageView) view.findViewById(R.id.img_corridor_lights);
        imgs[4] = (ImageView) view.findViewById(R.id.img_reception_mode);
        imgs[5] = (ImageView) view.findViewById(R.id.img_eating_patterns);
        imgs[6] = (ImageView) view.findViewById(R.id.img_theater_mode);
        imgs[7] = (ImageView) view.findViewById(R.id.img_sleep_mode);

        pros[0] = (ProgressBar) view.findViewById(R.id.pro_living_room_lights);
        pros[1] = (ProgressBar) view.findViewById(R.id.pro_the_balcony_lights);
        pros[2] = (ProgressBar) view.findViewById(R.id.pro_the_bedroom_light);
        pros[3] = (ProgressBar) view.findViewById(R.id.pro_corridor_lights);
        pros[4] = (ProgressBar) view.findViewById(R.id.pro_reception_mode);
        pros[5] = (ProgressBar) view.findViewById(R.id.pro_eating_patterns);
        pros[6] = (ProgressBar) view.findViewById(R.id.pro_theater_mode);
        pros[7] = (ProgressBar) view.findViewById(R.id.pro_sleep_mode);

        // Every tile routes to onClick, which tells them apart by view id.
        living_room_lights.setOnClickListener(this);
        the_balcony_lights.setOnClickListener(this);
        the_bedroom_light.setOnClickListener(this);
        corridor_lights.setOnClickListener(this);
        reception_mode.setOnClickListener(this);
        eating_patterns.setOnClickListener(this);
        theater_mode.setOnClickListener(this);
        sleep_mode.setOnClickListener(this);

    }

    /**
     * 状态读取
     */
    public void ReadSwitch() {

        // Builds the read command: the vendor name padded with underscores to 16 characters, then
        // commandType, option and readlight. "ALERTOR" gets nine underscores, then "0", "0" and
        // "01", 20 characters in all. A vendor name of 16 or more characters is left out entirely
        // rather than cut.
        StringBuffer buffer = new StringBuffer();

        if (COMPANY.length() < 16) {
            buffer.append(COMPANY);
            for (int i = 0; i < 16 - COMPANY.length(); i++) {
                buffer.append("_");
            }
        }
        buffer.append(commandType);
        buffer.append(option);
        buffer.append(readlight);
        // sendCustomCmd returns the message id as a string; acks are matched to stored commands by
        // this id.
        String mesgId = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, buffer.toString());

        CustomMode model = new CustomMode();
        // A non-numeric id throws NumberFormatException here, before the entry is stored.
        model.setMesgId(Integer.parseInt(mesgId));
        model.setCmd(buffer.toString());
        // Stored so that a 9998 ack for this id can resend the same text.
        CCManager.getInstance().addGets(model);


    }

    /**
     * 注册广播
     */
    public void regFilter() {
        // Three actions are handled by br: acks for custom commands, replies to custom commands
        // and acks for NPC settings requests.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.nvas.ACK_RET_CUSTOMCMD");
        intentfilter.addAction("com.nvas.RET_CUSTOMCMD");
        intentfilter.addAction("com.nvas.ACK_RET_GET_NPC_SETTINGS");
        // Only senders holding MyApp.BROADCAST_PERMISSION reach br; with a null handler it runs on
        // the main thread, the same thread as onClick, so list needs no locking.
        mContext.registerReceiver(br, intentfilter, MyApp.BROADCAST_PERMISSION, null);

    }

    /**
     * 组合发送命令
     */
    public String getSetCmd(String option) {

        // Same header as ReadSwitch. The parameter option shadows the field, so this.option is the
        // field's "0" and option is the four-character payload; for setOpens[0] the result is the
        // 16-character header, "0", "0" and that payload, 22 characters.
        StringBuffer buffer = new StringBuffer();
        if (COMPANY.length() < 16) {
            buffer.append(COMPANY);
            for (int i = 0; i < 16 - COMPANY.length(); i++) {
                buffer.append("_");
            }
        }
        buffer.append(commandType);
        buffer.append(this.option);
        buffer.append(option);
        return buffer.toString();

    }

    /**
     * All eight cases follow one pattern for tile index i: ignore the tap while i is queued, swap
     * the checkbox for the spinner, send setOpens[i] if isopens[i] is true and setClose[i]
     * otherwise, store the command in CCManager under its message id, then queue i.
     */
    @Override
    public void onClick(View v) {
        // One new CustomMode per tap, so each stored entry keeps its own id and command text.
        CustomMode model = new CustomMode();
        CCManager manager = CCManager.getInstance();
        switch (v.getId()) {
            case R.id.living_room_lights:
                // A tile still waiting on a reply ignores further taps, which keeps each index in
                // list at most once.
                if (list.contains(0)) {
                    break;
                }
                // The spinner stays until a reply for this index, or a password error, calls
                // updateImg.
                updateProImg(pros[0], imgs[0]);
                if (isopens[0]) {
                    String cmd = getSetCmd(setOpens[0]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    // A non-numeric id throws before the index is queued, so the spinner already
                    // shown is never swapped back by a reply.
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                } else {
                    String cmd = getSetCmd(setClose[0]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                }
                // Recorded after sending, so the reply to this command flips this light.
                list.add(0);
                break;
            case R.id.the_balcony_lights:
                // Same steps as the living room case, for tile index 1.
                if (list.contains(1)) {
                    break;
                }
                updateProImg(pros[1], imgs[1]);
                if (isopens[1]) {
                    String cmd = getSetCmd(setOpens[1]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                } else {
                    String cmd = getSetCmd(setClose[1]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                }

                list.add(1);
                break;
            case R.id.the_bedroom_light:
                // Same steps, for tile index 2.
                if (list.contains(2)) {
                    break;
                }
                updateProImg(pros[2], imgs[2]);
                if (isopens[2]) {
                    String cmd = getSetCmd(setOpens[2]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                } else {
                    String cmd = getSetCmd(setClose[2]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                }


                list.add(2);
                break;
            case R.id.corridor_lights:
                // Same steps, for tile index 3.
                if (list.contains(3)) {
                    break;
                }
                updateProImg(pros[3], imgs[3]);
                if (isopens[3]) {
                    String cmd = getSetCmd(setOpens[3]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                } else {

                    String cmd = getSetCmd(setClose[3]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                }


                list.add(3);
                break;
            case R.id.reception_mode:
                // Same steps, for tile index 4; the mode tiles use the same on and off handling as
                // the lights.
                if (list.contains(4)) {
                    break;
                }
                updateProImg(pros[4], imgs[4]);
                if (isopens[4]) {
                    String cmd = getSetCmd(setOpens[4]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                } else {
                    String cmd = getSetCmd(setClose[4]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                }


                list.add(4);
                break;
            case R.id.eating_patterns:
                // Same steps, for tile index 5.
                if (list.contains(5)) {
                    break;
                }
                updateProImg(pros[5], imgs[5]);
                if (isopens[5]) {
                    String cmd = getSetCmd(setOpens[5]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                } else {

                    String cmd = getSetCmd(setClose[5]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                }

                list.add(5);
                break;
            case R.id.theater_mode:
                // Same steps, for tile index 6.
                if (list.contains(6)) {
                    break;
                }
                updateProImg(pros[6], imgs[6]);
                if (isopens[6]) {
                    String cmd = getSetCmd(setOpens[6]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                } else {
                    String cmd = getSetCmd(setClose[6]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                }


                list.add(6);
                break;
            case R.id.sleep_mode:
                // Same steps, for tile index 7, the last entry of every per-tile array.
                if (list.contains(7)) {
                    break;
                }
                updateProImg(pros[7], imgs[7]);
                if (isopens[7]) {
                    String cmd = getSetCmd(setOpens[7]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                } else {

                    String cmd = getSetCmd(setClose[7]);
                    String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                    int msgid = Integer.parseInt(id);
                    model.setMesgId(msgid);
                    model.setCmd(cmd);
                    manager.addGets(model);
                }

                list.add(7);
                break;
            default:
                break;
        }

    }

    /**
     * Keeps list, isopens and the tile views in step with device acks and replies; it needs
     * contact and the views set up in onCreateView before any broadcast arrives.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A 9998 ack to an NPC settings request asks again with the same credentials; any
            // other result is ignored.
            if (intent.getAction().equals("com.nvas.ACK_RET_GET_NPC_SETTINGS")) {
                int result = intent.getIntExtra("result", -1); // 是否成功
                if (result == 9998) {
                    P2PHandler.getInstance().getNpcSettings(contact.contactId, contact.contactPassword);

                }
            } else if (intent.getAction().equals("com.nvas.ACK_RET_CUSTOMCMD")) {
                int result = intent.getIntExtra("result", -1); // 是否成功
                // 9998 resends the stored command under a new id: the old entry is deleted and the
                // same CustomMode is stored again with the new id, so a later ack for the old id
                // finds nothing. An id with no stored entry is ignored.
                if (result == 9998) {
                    int msgId = intent.getIntExtra("msgId", -1);
                    CustomMode model = CCManager.getInstance().findModeByMesgId(msgId);
                    if (model != null) {
                        String cmd = model.getCmd();
                        String id = P2PHandler.getInstance().sendCustomCmd(contact.contactId, contact.contactPassword, cmd);
                        CCManager.getInstance().deleteModeByMesgId(msgId);
                        int repeatid = Integer.parseInt(id);
                        model.setMesgId(repeatid);
                        CCManager.getInstance().addGets(model);
                    }
                } else if (result == 9999) {
                    // 9999 means the password was rejected: every waiting tile gets its checkbox
                    // back unchanged and the queue is emptied, so later replies do not pop indices
                    // that no longer wait.
                    T.showShort(mContext, R.string.password_error);
                    for (int index : list) {
                        updateImg(pros[index], imgs[index]);
                    }
                    list.clear();

                }
            } else if (intent.getAction().equals("com.nvas.RET_CUSTOMCMD")) {
                int result = intent.getIntExtra("result", -1); // 是否成功
                // 1 confirms the oldest set command still waiting. Flipping from true shows the on
                // checkbox.
                if (result == 1) {
                    // A confirmation with nothing queued, for example after a 9999 has emptied the
                    // list, is dropped.
                    if (!list.isEmpty()) {
                        // With an int argument, remove(0) removes by position, returning the
                        // oldest queued index rather than searching for the value 0.
                        int index = list.remove(0);
                        if (isopens[index]) {
                            isopens[index] = false;
                            imgs[index].setBackgroundResource(R.mipmap.ic_checkbox_on);
                            updateImg(pros[index], imgs[index]);
                        } else {
                            isopens[index] = true;
                            imgs[index].setBackgroundResource(R.mipmap.ic_checkbox_off);
                            updateImg(pros[index], imgs[index]);

                        }
                    }
                } else if (result == 2) {
                    // Result 2 carries the device state under "datas"; a missing string or one
                    // shorter than 20 characters is skipped.
                    String data = intent.getStringExtra("datas");
                    if (data == null || data.length() < 20) {
                        return;
                    }
                    // Everything after the first 20 characters is the state list, one
                    // underscore-separated field per tile in tile order.
                    String datas = data.substring(20);
                    Log.e("data", "data:" + datas);
                    // Parsed only when the character at index 19 is '1', the same position as the
                    // last character of the 20-character read command.
                    if (data.charAt(19) == '1') {
                        String[] Switchs = datas.split("_");
                        Log.e("length", "length" + Switchs.length);
                        // Fields beyond the eighth are ignored and missing ones leave their tiles
                        // as they were; "0_3" shows tile 0 off, shows tile 1 on and leaves tiles 2
                        // to 7 alone.
                        int count = Math.min(Switchs.length, Math.min(imgs.length, pros.length));
                        for (int i = 0; i < count; i++) {
                            int state;
                            try {
                                state = Integer.parseInt(Switchs[i]);
                            } catch (NumberFormatException e) {
                                // A non-numeric field skips that tile, leaving its spinner or
                                // checkbox as it was.
                                continue;
                            }
                            // 0 shows the off checkbox and makes the next tap send setOpens; 3
                            // shows the on checkbox and makes the next tap send setClose; any
                            // other number keeps the state but still hides the spinner.
                            if (state == 0) {
                                isopens[i] = true;
                                imgs[i].setBackgroundResource(R.mipmap.ic_checkbox_off);
                            } else if (state == 3) {
                                isopens[i] = false;
                                imgs[i].setBackgroundResource(R.mipmap.ic_checkbox_on);
                            }
                            // The status reply does not remove indices from list, so a tile still
                            // queued stays locked against taps after its spinner hides.
                            updateImg(pros[i], imgs[i]);
                        }
                    }

                } else if (!list.isEmpty()) {
                    // A failed command: its light keeps its state.
                    int index = list.remove(0);
                    // Reached for any result other than 1 or 2 while a tile waits, including -1
                    // when the extra is missing.
                    updateImg(pros[index], imgs[index]);
                }


            }

        }
    };


    /**
     * Swaps a tile's checkbox for its spinner while a command waits for its reply; updateImg below
     * is the inverse.
     */
    public void updateProImg(ProgressBar pro, ImageView img) {

        pro.setVisibility(View.VISIBLE);
        img.setVisibility(View.GONE);
    }

    public void updateImg(ProgressBar pro, ImageView img) {

        pro.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
    }

    /**
     * Pads a name with underscores to 16 characters, the header that ReadSwitch and getSetCmd
     * build inline; "ALERTOR" gains nine underscores, while a name of 16 or more characters comes
     * back unchanged instead of being left out.
     */
    public String SupplementCompany(String company) {

        String command = company;
        while (command.length() < 16) {
            command = command + "_";
        }
        return command;
    }


    /**
     * 销毁时发送返回广播
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; a recreated view registers again through
        // regFilter, so each registration has one matching unregister.
        mContext.unregisterReceiver(br);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // A com.nvas.CONTROL_BACK broadcast with no extras and no required permission goes out
        // through the activity captured in onCreateView after the fragment is destroyed.
        Intent it = new Intent();
        it.setAction("com.nvas.CONTROL_BACK");
        mContext.sendBroadcast(it);

    }
}
