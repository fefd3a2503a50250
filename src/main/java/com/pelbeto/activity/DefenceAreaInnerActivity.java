/*
 * Shows the eight items of one defence-area group on a device. The user can rename the group or
 * its items, learn or clear an item's code, switch each item's alarm on or off, and bind an item
 * to a preset position. Every device request goes out through P2PHandler, and every answer comes
 * back as a broadcast to mReceiver, which updates the shared groupItems list and the support
 * flags. AppAdapter redraws each row from its GroupItem on notifyDataSetChanged. onCreate reads
 * group, deviceID and contact from the Intent, builds the items, registers the receiver and then
 * sends its queries. The current_group, current_item and current_type fields hold the last
 * request, so replies and resends know which item they concern.
 */
package com.pelbeto.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.data.DefenceAreaName;
import com.pelbeto.data.SharedPreferencesManager;
import com.pelbeto.entity.GroupItem;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;
import com.pelbeto.widget.MyBasePop;
import com.pelbeto.widget.MyTimerToast;
import com.pelbeto.widget.NormalDialog;
import com.lib.deletelistview.SwipeMenu;
import com.lib.deletelistview.SwipeMenuCreator;
import com.lib.deletelistview.SwipeMenuItem;
import com.lib.deletelistview.SwipeMenuListView;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefenceAreaInnerActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBack;
    TextView txDefenceInnerTitle;
    LinearLayout llParentView;
    ImageView ivEditor;
    /**
     * Modes for showEditorPop: EDITOR_GROUP renames the whole group, and EDITOR_ITEM renames the
     * list row whose position is passed along.
     */
    private static int EDITOR_GROUP = 1;
    private static int EDITOR_ITEM = 2;

    View view;
    private boolean isRegFilter = false;
    private TextView PopTitle;
    private EditText etDefenceName;
    private Button btnOk;
    private SwipeMenuListView mListView;
    private AppAdapter mAdapter;
    private List<ApplicationInfo> mAppList;
    Context mContext;
    ArrayList<int[]> data = new ArrayList<>();
    /**
     * Holds one GroupItem per item, eight in all, built by initGroupItems, with list position
     * equal to group_item. Receiver handlers, the adapter and the label list all index by that
     * item number.
     */
    List<GroupItem> groupItems = new ArrayList<>();
    String deviceID;
    private Contact contact;
    NormalDialog dialog_loading;
    DefenceAreaName name;
    /**
     * Holds the group index from the Intent (default 1); 0 marks the remote-control group. study
     * and clear overwrite it with the group they act on. Switch and preset calls send it
     * zero-based as current_group - 1.
     */
    int current_group;
    int current_item;
    int current_type;//0:study,1:clear
    /**
     * Holds the value sent by the last toggle (1 to turn on, 0 to turn off). A successful
     * RET_SET_SENSOR_SWITCH applies it to current_item through graySwitch.
     */
    int currentSwitch;
    String defenceAreaName;
    String oldDefenceAreaName;
    private Button btnPositionOk;

    private MyTimerToast myToast;
    /**
     * Holds one label per item, indexed by group_item. setPrePositionText moves each label into
     * whichever recycled row currently shows that item.
     */
    private List<TextView> txPrePositions = new ArrayList<>();

    /**
     * Set only for group 0; it hides the editor icon, the preset view and the switch image.
     */
    private boolean isRemoteCotrol = false;
    /**
     * Turned off for good when RET_DEVICE_NOT_SUPPORT arrives; rows for learned items then skip
     * checkOffAndOn.
     */
    private boolean isSurpport = true;
    /**
     * Set only when RET_GET_PRESETMOTOROS reports result[1] == 1, and Prepoint then takes
     * result[3]. showPrePositionPop passes Prepoint to Utils.getByteBinnery to choose the popup's
     * shown rows, and it refuses to open when support is on but Prepoint is zero.
     */
    private boolean isSurpportPrepoint = false;
    private byte Prepoint = 0;

    private ImageView ivPosition1;
    private ImageView ivPosition2;
    private ImageView ivPosition3;
    private ImageView ivPosition4;
    private ImageView ivPosition5;
    private ImageView ivPosition6;
    private LinearLayout llPosition1;
    private LinearLayout llPosition2;
    private LinearLayout llPosition3;
    private LinearLayout llPosition4;
    private LinearLayout llPosition5;
    private LinearLayout llPosition6;

    /**
     * Both arrays start with null entries, because the fields they copy are still null at
     * initialization. showPrePositionPop refills them from each newly inflated popup, matching
     * ivId and llId by index.
     */
    ImageView[] imageviews = {ivPosition1, ivPosition2, ivPosition3, ivPosition4, ivPosition5, ivPosition6};
    LinearLayout[] lls = {llPosition1, llPosition2, llPosition3, llPosition4, llPosition5, llPosition6};
    /**
     * Index i in both id arrays is preset row i; changeImageById maps a tapped layout id back to
     * that index.
     */
    int[] ivId = {R.id.iv_preposition1, R.id.iv_preposition2, R.id.iv_preposition3, R.id.iv_preposition4, R.id.iv_preposition5, R.id.iv_preposition6};
    int[] llId = {R.id.ll_preposition1, R.id.ll_preposition2, R.id.ll_preposition3, R.id.ll_preposition4, R.id.ll_preposition5, R.id.ll_preposition6};
    /**
     * Reset each time a popup opens and set by any row tap. The OK button sends a binding only
     * when it is true, so closing without a choice sends nothing.
     */
    private boolean isPrepositionClick = false;

    private int hasCheckted = -1;  //当前选中的预制点下标，-1表示未选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defence_areainner);
        mContext = this;
        // Defaults to group 1 when the extra is missing; group 0 switches the screen into
        // remote-control mode.
        current_group = getIntent().getIntExtra("group", 1);
        if (current_group == 0) {
            isRemoteCotrol = true;
        }
        deviceID = getIntent().getStringExtra("deviceID");
        contact = (Contact) getIntent().getSerializableExtra("contact");
        // The editor popup edits the fields of name in place, so the title and item names read
        // from it stay current.
        name = DataManager.findDefenceAreaNameByGroup(mContext, current_group, deviceID);
        // 记录初始名称，用于后面判断哪些项名称被改变
        oldDefenceAreaName = name.defenceAreaName;
        Utils.setPrePoints(deviceID, contact.contactPassword, 2, 0);
        // Must run before initTxPrePositions, which sizes the label list from groupItems, and
        // before initUI, whose adapter counts groupItems.
        initGroupItems();
        initTxPrePositions();
        // Registered before the queries below are sent, so mReceiver can handle their replies.
        regFilter();
        initUI();
        initPrePosition();
        // The argument is only logged; the title comes from name.defenceAreaName.
        setTitle(current_group);
        P2PHandler.getInstance().getDefenceAreaAlarmSwitch(contact.contactId, contact.contactPassword);// 获取布防撤防开关状态
        // The RET_GET_DEFENCE_AREA reply goes to initData, which marks each item as learned or not
        // and stops its spinner.
        P2PHandler.getInstance().getDefenceArea(contact.contactId, contact.contactPassword);
    }

    /**
     * Creates one empty TextView per group item, so the eight items give eight labels indexed 0 to
     * 7.
     */
    private void initTxPrePositions() {
        for (int i = 0; i < groupItems.size(); i++) {
            TextView txPrePosition = new TextView(mContext);
            txPrePositions.add(txPrePosition);
        }
    }

    /**
     * Looks up the views and hides the editor for remote control. It attaches the adapter before
     * initListView installs the swipe and click handlers.
     */
    private void initUI() {
        txDefenceInnerTitle = (TextView) this.findViewById(R.id.tv_defence_area_title);
        mListView = (SwipeMenuListView) this.findViewById(R.id.listView);
        llParentView = (LinearLayout) this.findViewById(R.id.ll_parentview);
        ivBack = (ImageView) this.findViewById(R.id.back_btn);
        ivEditor = (ImageView) this.findViewById(R.id.iv_editor);
        if (isRemoteCotrol) {
            ivEditor.setVisibility(View.GONE);
        }
        ivBack.setOnClickListener(this);
        ivEditor.setOnClickListener(this);

        mAdapter = new AppAdapter();
        mListView.setAdapter(mAdapter);

        initListView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.iv_editor:
                showEditorPop(EDITOR_GROUP, -1);
                break;
        }
    }

    /**
     * Opens a rename popup. EDITOR_GROUP fills in the group name; otherwise the title changes and
     * the field shows the stored name of list position item. On OK the trimmed input is stored in
     * name and written through DataManager.upDataDefenceNameByOne, where slot 0 is the group name
     * and slots 1 to 8 are the items. A result of -1 reports failure; any other result refreshes
     * the title (group case) and the list, and sets the name-changed preference. The popup closes
     * in both cases.
     */
    private void showEditorPop(final int EditorType, final int item) {
        View view = getLayoutInflater().inflate(R.layout.pop_item_defence_name_editor, llParentView, false);
        final MyBasePop popEditor = new MyBasePop(llParentView, view, DefenceAreaInnerActivity.this, MyApp.PopUpHight);
        PopTitle = (TextView) view.findViewById(R.id.tv_modify_area_name);
        etDefenceName = (EditText) view.findViewById(R.id.et_defencename_editor);
        btnOk = (Button) view.findViewById(R.id.btn_editor_ok);
        if (EditorType == EDITOR_GROUP) {
            etDefenceName.setText(name.defenceAreaName);
        } else {
            PopTitle.setText(R.string.modify_item_area_name);
            etDefenceName.setText(Utils.getDefenceAreaItemNameByGroup(mContext, current_group, deviceID, item));
        }
        etDefenceName.requestFocus();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userInput = etDefenceName.getText().toString().trim();
                long result;
                if (EditorType == EDITOR_GROUP) {
                    // Logged before the group name is replaced, so the count compares items
                    // against the old group name.
                    Log.i("dxsdatachange", "有几个被更改了" + countItemsNamedAsGroup(name, userInput));
                    name.defenceAreaName = userInput;
                    defenceAreaName = userInput;
                    result = DataManager.upDataDefenceNameByOne(mContext, deviceID, userInput, 0, current_group);
                } else {
                    // List positions start at 0 while name slots run 1 to 8, so tapping position 2
                    // writes slot 3, both in memory and in storage.
                    setItemName(userInput, item + 1);
                    result = DataManager.upDataDefenceNameByOne(mContext, deviceID, userInput, item + 1, current_group);
                }
                if (result != -1) {
                    T.show(mContext, R.string.modify_success, 2000);
                    if (EditorType == EDITOR_GROUP) {
                        txDefenceInnerTitle.setText(userInput);
                    }
                    mAdapter.notifyDataSetChanged();
                    SharedPreferencesManager.getInstance().putIsChanegDefenceName(mContext, true);
                } else {
                    T.show(mContext, R.string.modify_error, 2000);
                }
                popEditor.dismiss();
            }
        });
    }

    /**
     * 统计有几个项名与组名相同
     **/
    int countItemsNamedAsGroup(DefenceAreaName name, String userinput) {
        // Compares name.defenceAreaName with item slots 1 to 8 through getItemNames. For example,
        // group "Hall" with items 1 and 4 also named "Hall" gives 2.
        int k = 0;
        for (int i = 1; i <= 8; i++) {
            if (name.defenceAreaName.equals(getItemNames(i, name))) {
                k++;
            }
        }
        return k;
    }

    /**
     * Maps slot numbers 1 to 8 to the matching name field; any other number returns the empty
     * string.
     */
    String getItemNames(int item, DefenceAreaName name) {
        String itemName = "";
        switch (item) {
            case 1:
                itemName = name.defenceAreaItemName1;
                break;
            case 2:
                itemName = name.defenceAreaItemName2;
                break;
            case 3:
                itemName = name.defenceAreaItemName3;
                break;
            case 4:
                itemName = name.defenceAreaItemName4;
                break;
            case 5:
                itemName = name.defenceAreaItemName5;
                break;
            case 6:
                itemName = name.defenceAreaItemName6;
                break;
            case 7:
                itemName = name.defenceAreaItemName7;
                break;
            case 8:
                itemName = name.defenceAreaItemName8;
                break;
        }
        return itemName;
    }

    /**
     * Writes the input into slot 1 to 8 of name; other numbers change nothing. The caller stores
     * the name separately through DataManager.
     */
    private void setItemName(String userInput, int item) {
        switch (item) {
            case 1:
                name.defenceAreaItemName1 = userInput;
                break;
            case 2:
                name.defenceAreaItemName2 = userInput;
                break;
            case 3:
                name.defenceAreaItemName3 = userInput;
                break;
            case 4:
                name.defenceAreaItemName4 = userInput;
                break;
            case 5:
                name.defenceAreaItemName5 = userInput;
                break;
            case 6:
                name.defenceAreaItemName6 = userInput;
                break;
            case 7:
                name.defenceAreaItemName7 = userInput;
                break;
            case 8:
                name.defenceAreaItemName8 = userInput;
                break;
        }
    }

    /**
     * Opens the preset-binding popup for one item. If support is reported but Prepoint is zero, it
     * only shows a message. Otherwise it fills the list with the device's preset names and the
     * rows to show, and wires the six rows so a tap checks one and sets isPrepositionClick. It
     * then checks the item's current binding. OK sends the checked index as the binding and asks
     * for the switch states again.
     */
    private void showPrePositionPop(final int groupItem) {
        isPrepositionClick = false;
        if (isSurpportPrepoint && Prepoint == 0) {
            T.showLong(mContext, R.string.prepoint_nooneprepoint);
        } else {
            // groupItem is the item number, which equals its list position because initGroupItems
            // adds the items in order.
            final GroupItem item = groupItems.get(groupItem);
            View view = getLayoutInflater().inflate(R.layout.pop_item_preposition, llParentView, false);
            final MyBasePop popPrePosition = new MyBasePop(llParentView, view, DefenceAreaInnerActivity.this, 0.55f);
            if (hasCheckted != -1 && hasCheckted <= imageviews.length) {
                changeImageIcon(hasCheckted);
            }
            //设置列表中显示的预制点名称
            popPrePosition.setContent(DataManager.findPrepointByDevice(mContext, deviceID).getNames());
            popPrePosition.setShowItem(Utils.getByteBinnery(Prepoint, true));
            btnPositionOk = (Button) view.findViewById(R.id.btn_position_ok);
            btnPositionOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a row tap since opening, OK only closes the popup. After a tap it
                    // shows the wait toast, which setPrePositionData later fills with success or
                    // failure and ends through isSuccess.
                    if (isPrepositionClick) {
                        myToast = new MyTimerToast();
                        myToast.setParams(mContext, mContext.getResources().getString(R.string.waite_set_pre_position), 10 * 1000);
                        myToast.shows();
                        // Row 5 is the sixth row, which changeImageIcon also uses for -1 and 7. So
                        // choosing it sends 255, the clear value, rather than 5.
                        if (hasCheckted == 5) {//0xff为清空指令
                            hasCheckted = 255;
                        }
                        // Passes group 0 here, while deletePrepoint passes current_group - 1.
                        setAlarmPresetMotorPos(0, groupItem, hasCheckted);// 设置绑定
                        P2PHandler.getInstance().getDefenceAreaAlarmSwitch(contact.contactId, contact.contactPassword);
                    }
                    popPrePosition.dismiss();
                }
            });
            // Fills imageviews and lls from this popup by index, so changeImageIcon and the OK
            // handler work on the rows now shown.
            for (int i = 0; i < imageviews.length; i++) {
                imageviews[i] = (ImageView) view.findViewById(ivId[i]);
                lls[i] = (LinearLayout) view.findViewById(llId[i]);
                lls[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPrepositionClick = true;
                        btnPositionOk.setText(R.string.ensure);
                        changeImageById(v.getId());
                    }
                });
            }
            /**
             * 预制点图标设置
             */
            changeImageIcon(item.prePosition);
        }
    }

    /**
     * 根据button的id改变image
     **/
    void changeImageById(int viewId) {
        // Searches the six ids in order; an id not in llId leaves every icon unchanged.
        for (int i = 0; i < llId.length; i++) {
            if (viewId == llId[i]) {
                changeImageIcon(i);
            }
        }
    }

    /**
     * Checks icon i, unchecks the others and records i in hasCheckted. -1 (no binding) and 7 both
     * map to 5, the last row; for example, prePosition 7 checks row 5 and sets hasCheckted to 5.
     * Any other index above 5 matches no row, so every icon is unchecked and hasCheckted keeps its
     * old value.
     */
    private void changeImageIcon(int i) {
        if (i == -1 || i == 7) {
            i = 5;
        }
        for (int j = 0; j < imageviews.length; j++) {
            if (j == i) {
                hasCheckted = i;
                imageviews[j].setImageResource(R.mipmap.check1_video_mode);
            } else {
                imageviews[j].setImageResource(R.mipmap.check2_video_mode);
            }
        }
    }

    // 添加菜单到列表
    private void initListView() {
        // Each row gets a single swipe action, a red delete button 90dp wide, so menu index 0 is
        // always delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());    // 创建要显示的条目
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));    // 给条目设置背景
                deleteItem.setWidth(dp2px(90));    // 设置宽度，px单位
                deleteItem.setIcon(R.mipmap.delet);    // 给条目设置图标
                menu.addMenuItem(deleteItem);    // 将条目添加到菜单中，这个菜单就是向左/向右滑动时显示出来的那个菜单
            }
        };

        mListView.setMenuCreator(creator);

        // 列表项的点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap renames the item; position is the item number starting at 0.
                showEditorPop(EDITOR_ITEM, position);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 长按列表项的事件
                Utils.PhoneVibrator(mContext);
                // After a vibration, a long press opens the clear confirmation; returning true
                // consumes the press, so the tap listener does not also rename.
                clear(position);
                return true;
            }
        });

        // 菜单项的点击事件
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button.
                switch (index) {
                    case 0:
                        clear(position);
                        break;
                }
                return false;
            }
        });

        // 左右滑动的监听
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    /**
     * Only learned items can be cleared; others get a notice. The confirmation and the request
     * come from clear(group, item). The row turns grey only when RET_SET_DEFENCE_AREA reports the
     * result.
     */
    void clear(int item) {
        if (groupItems.get(item).isActive) {
            clear(current_group, item);
            mAdapter.notifyDataSetChanged();
        } else {
            T.show(mContext, mContext.getResources().getString(R.string.unstudy_group_item), 2000);
        }
    }

    /**
     * Sends 0xff as the preset number, the value setAlarmPresetMotorPos documents as clearing the
     * binding.
     */
    void deletePrepoint(int group, int item) {
        setAlarmPresetMotorPos(group, item, 0xff);
    }

    @Override
    public int getActivityInfo_2() {
        return 58;
    }

    @Override
    public void setTitle(int group) {
        Log.i("DDD", "" + group);
        defenceAreaName = name.defenceAreaName;
        txDefenceInnerTitle.setText(defenceAreaName);
    }

    /**
     * Backs the list with groupItems, one row per item. getView derives each row's spinner,
     * learned colour, switch image and preset icon from its GroupItem.
     */
    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupItems.size();
        }

        @Override
        public GroupItem getItem(int position) {
            return groupItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_list_defence_area, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            final GroupItem item = getItem(position);
            checkWaiteData(item, holder);
            holder.tv_name.setText(Utils.getDefenceAreaItemNameByGroup(mContext, current_group, deviceID, position));
            holder.iv_defence_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item.group is the group set when the items were built, and study copies it
                    // into current_group.
                    study(item.group, item.group_item);
                }
            });
            holder.iv_off_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the opposite of the current state: an item that is on sends 0, an item
                    // that is off sends 1. The group goes out zero-based, so group 2 item 3 sends
                    // group 1, item 3. offAndOn changes only when RET_SET_SENSOR_SWITCH reports
                    // success.
                    current_item = item.group_item;
                    if (item.offAndOn) {
                        currentSwitch = 0;
                    } else {
                        currentSwitch = 1;
                    }
                    P2PHandler.getInstance().setDefenceAreaAlarmSwitch(contact.contactId, contact.contactPassword, currentSwitch, current_group - 1, current_item);
                }
            });
            holder.iv_pre_position.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preset popup opens only for items whose switch is on.
                    if (item.offAndOn) {
                        showPrePositionPop(item.group_item);
                    }
                }
            });
            return convertView;
        }

        /**
         * Shows the spinner instead of the add icon until initData clears isWaiteData, then hands
         * off to checkActive, which hides the add icon again for learned items.
         */
        private void checkWaiteData(GroupItem item, ViewHolder holder) {
            if (item.isWaiteData) {
                holder.preWaiteData.setVisibility(View.VISIBLE);
                holder.iv_defence_add.setVisibility(View.GONE);
            } else {
                holder.preWaiteData.setVisibility(View.GONE);
                holder.iv_defence_add.setVisibility(View.VISIBLE);
            }
            checkActive(item, holder);
        }

        private void checkActive(GroupItem item, ViewHolder holder) {
            // Learned items get the switch image and possibly the preset area; unlearned items are
            // black and show neither.
            if (item.isActive) {
                holder.tv_name.setTextColor(Utils.getColorByResouce(R.color.radar_blue));
                holder.iv_off_on.setVisibility(View.VISIBLE);
                holder.iv_defence_add.setVisibility(View.GONE);//已学习过
                if (isSurpport) {
                    checkOffAndOn(item, holder);
                } else {//设备不支持开关布撤防时全部显示蓝色
                    holder.tv_name.setTextColor(Color.BLUE);
                    holder.iv_off_on.setImageResource(R.mipmap.ic_wifi_selected);
                }
                checkPrePosition(item, holder);
            } else {//没有学习过时的组件
                holder.tv_name.setTextColor(Color.BLACK);
                holder.iv_off_on.setVisibility(View.GONE);
                holder.rl_pre_position.setVisibility(View.INVISIBLE);
            }
        }

        private void checkPrePosition(GroupItem item, ViewHolder holder) {
            // item.group is fixed at current_group by initGroupItems, so only a group numbered 1
            // shows preset icons, and only after support has been reported.
            if (!isRemoteCotrol && isSurpportPrepoint && item.group == 1) {//单个项支持预制点设置
                setPrePositionView(item, holder);
                holder.rl_pre_position.setVisibility(View.VISIBLE);
            } else {//预制点广播未返回或不支持预制点时隐藏预制点view
                holder.rl_pre_position.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * For ordinary groups isPrePosition follows the switch, so the preset icon is blue only
         * for items that are on. A failed binding in setPrePositionData can set it false again.
         */
        private void checkOffAndOn(GroupItem item, ViewHolder holder) {
            if (current_group != 0) {//非远程遥控
                if (item.offAndOn == true) {
                    holder.tv_name.setTextColor(Color.BLUE);
                    holder.iv_off_on.setImageResource(R.mipmap.on);
                    item.isPrePosition = true;
                } else {
                    holder.tv_name.setTextColor(Color.BLACK);
                    holder.iv_off_on.setImageResource(R.mipmap.off);
                    item.isPrePosition = false;
                }
            } else {//远程遥控时不显示开关而显示wifi图标
                holder.tv_name.setTextColor(Color.BLUE);
                holder.iv_off_on.setImageResource(R.mipmap.ic_wifi_selected);
            }
        }

        /**
         * Caches the row's child views, so recycled rows skip repeated lookups.
         */
        class ViewHolder {
            TextView tv_name;
            ImageView iv_defence_add;
            ImageView iv_off_on;
            ImageView iv_pre_position;
            RelativeLayout rl_pre_position;
            ProgressBar preWaiteData;

            public ViewHolder(View view) {
                iv_defence_add = (ImageView) view.findViewById(R.id.iv_defence_area_add);
                iv_off_on = (ImageView) view.findViewById(R.id.iv_off_on);
                iv_pre_position = (ImageView) view.findViewById(R.id.iv_pre_position);
                tv_name = (TextView) view.findViewById(R.id.tv_defence_area_inner_name);
                rl_pre_position = (RelativeLayout) view.findViewById(R.id.rl_pre_position);
                preWaiteData = (ProgressBar) view.findViewById(R.id.progressBar_defence_area);
                // getView reads the holder back through this tag.
                view.setTag(this);
            }
        }
    }

    /**
     * True when the stored item name differs from the group name saved in onCreate.
     */
    private boolean isChangeItemName(int item) {
        String itemName = Utils.getDefenceAreaItemNameByGroup(mContext, current_group, deviceID, item);
        return !oldDefenceAreaName.equals(itemName);
    }

    /**
     * Adds two spaces and the item number when the item still has the starting group name. For
     * example, stored name "Hall", old group name "Hall" and item 3 give "Hall  3".
     */
    private String getItemName(int item) {
        String itemName = Utils.getDefenceAreaItemNameByGroup(mContext, current_group, deviceID, item);
        if (!isChangeItemName(item)) {
            itemName = itemName + "  " + item;
        }
        return itemName;
    }

    /**
     * Asks for confirmation, then shows the loading dialog and records type 0, the group and the
     * item before sending setDefenceAreaState. These fields let RET_SET_DEFENCE_AREA light the
     * right row and let an ACK resend repeat the same request.
     */
    public void study(final int group, final int item) {
        NormalDialog dialog = new NormalDialog(mContext, mContext.getResources().getString(R.string.learing_code),
                mContext.getResources().getString(R.string.learing_code_prompt)
                , mContext.getResources().getString(R.string.ensure)
                , mContext.getResources().getString(R.string.cancel));
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
            @Override
            public void onClick() {
                // An existing dialog is reused. Each reply handler dismisses it and sets it to
                // null, so the next request builds a new one.
                if (dialog_loading == null) {
                    dialog_loading = new NormalDialog(mContext, mContext.getResources().getString(R.string.studying)
                            , "", "", "");
                    dialog_loading.setStyle(NormalDialog.STYLE_LOADING);
                }
                dialog_loading.showDialog();

                current_type = 0;//学习
                current_group = group;
                current_item = item;
                P2PHandler.getInstance().setDefenceAreaState(contact.contactId, contact.contactPassword, group, item, current_type);
            }
        });
        dialog.showNormalDialog();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Works like study, but with type 1. When presets are supported it also clears the item's
     * preset binding.
     */
    public void clear(final int group, final int item) {
        NormalDialog dialog = new NormalDialog(mContext, mContext.getResources().getString(R.string.clear_code),
                mContext.getResources().getString(R.string.clear_code_prompt)
                , mContext.getResources().getString(R.string.ensure)
                , mContext.getResources().getString(R.string.cancel));
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
            @Override
            public void onClick() {
                if (dialog_loading == null) {
                    dialog_loading = new NormalDialog(mContext, mContext.getResources().getString(R.string.clearing)
                            , "", "", "");
                    dialog_loading.setStyle(NormalDialog.STYLE_LOADING);
                }
                dialog_loading.showDialog();

                current_type = 1;//清除
                current_group = group;
                current_item = item;
                P2PHandler.getInstance().setDefenceAreaState(contact.contactId, contact.contactPassword, group, item, current_type);
                if (isSurpportPrepoint) {// 若设备支持预制点，则删除单项预制点设置
                    // current_group was just set to group, so this clears the binding for group -
                    // 1.
                    deletePrepoint(current_group - 1, item);
                }
            }
        });
        dialog.showNormalDialog();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 1 turns the item on and any other value turns it off; for example, sensor value 0 sets
     * offAndOn to false. The list is then redrawn.
     */
    public void graySwitch(int groupItem, int currentSwitch) {
        Log.i("dxstestswitch", "currentSwitch" + "----" + currentSwitch);
        if (currentSwitch == 1) {
            groupItems.get(groupItem).offAndOn = true;
        } else {
            groupItems.get(groupItem).offAndOn = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Converts with the screen density; for example, 90dp at density 2.0 gives 180px, and the cast
     * drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Dispatches on the action string. RET_* actions carry results: item status, learn and clear
     * outcomes, switch states, and preset support or binding replies. ACK_RET_* actions carry a
     * result code: 9999 forwards a CONTROL_SETTING_PWD_ERROR broadcast, and 9998 sends the same
     * request again from the current_* fields.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nvas.RET_GET_DEFENCE_AREA")) {
                ArrayList<int[]> data = (ArrayList<int[]>) intent.getSerializableExtra("data");
                initData(data);
            } else if (intent.getAction().equals("com.nvas.P2P_SET_ALARM_PRESET_MOTOR_POS")) {// 设置接口返回(用于查看结果)
                byte[] data = intent.getByteArrayExtra("result");
                // Replies shorter than seven bytes are dropped, since setPrePositionData reads
                // indexes 1, 5 and 6.
                if (data == null || data.length < 7) {
                    return;
                }
                int result = data[1];// 0：设置成功 84：设置不成功
                setPrePositionData(data);
                mAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.nvas.RET_SET_DEFENCE_AREA")) {
                // Any reply ends the loading dialog, and nulling it makes study or clear create a
                // new one.
                if (dialog_loading != null) {
                    dialog_loading.dismiss();
                    dialog_loading = null;
                }
                int result = intent.getIntExtra("result", -1);
                // Result 0 completes the request in current_type: clear greys the row and study
                // lights it. 30 is handled like a completed clear, 32 shows the group and item
                // taken from the extras, and 41 reports that the device lacks support.
                if (result == 0) {
                    if (current_type == 1) {
                        // The row is chosen by current_item, the item recorded when the request
                        // was made.
                        grayButton(current_group, current_item);
                        T.showShort(mContext, R.string.clear_success);
                    } else {
                        lightButton(current_group, current_item);
                        T.showShort(mContext, R.string.learning_success);
                    }
                } else if (result == 30) {
                    grayButton(current_group, current_item);
                    T.showShort(mContext, R.string.clear_success);
                } else if (result == 32) {
                    int group = intent.getIntExtra("group", -1);
                    int item = intent.getIntExtra("item", -1);
                    Log.e("my", "group:" + group + " item:" + item);
                    T.showShort(mContext, Utils.getAreaAndItemInfo(group, item, contact.contactId) + " " + mContext.getResources().getString(R.string.has_been_learning));
                } else if (result == 41) {
                    T.showShort(mContext, R.string.device_unsupport_defence_area);
                } else {
                    T.showShort(mContext, R.string.operator_error);
                }
            } else if (intent.getAction().equals("com.nvas.RET_CLEAR_DEFENCE_AREA")) {
                if (dialog_loading != null) {
                    dialog_loading.dismiss();
                    dialog_loading = null;
                }
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    // Greys all eight rows, index 0 to 7, after a successful clear of the whole
                    // group.
                    grayButton(current_group, 0);
                    grayButton(current_group, 1);
                    grayButton(current_group, 2);
                    grayButton(current_group, 3);
                    grayButton(current_group, 4);
                    grayButton(current_group, 5);
                    grayButton(current_group, 6);
                    grayButton(current_group, 7);
                    T.showShort(mContext, R.string.clear_success);
                } else {
                    T.showShort(mContext, R.string.operator_error);
                }
            } else if (intent.getAction().equals("com.nvas.RET_DEVICE_NOT_SUPPORT")) {
                if (dialog_loading != null) {
                    dialog_loading.dismiss();
                    dialog_loading = null;
                }
                // From now on the adapter draws learned items blue with the wifi image instead of
                // the on/off switch.
                isSurpport = false;
            } else if (intent.getAction().equals("com.nvas.ACK_RET_GET_DEFENCE_AREA")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    Intent i = new Intent();
                    i.setAction("com.nvas.CONTROL_SETTING_PWD_ERROR");
                    mContext.sendBroadcast(i);
                } else if (result == 9998) {
                    Log.e("my", "net error resend:get defence area");
                    P2PHandler.getInstance().getDefenceArea(contact.contactId, contact.contactPassword);
                }
            } else if (intent.getAction().equals("com.nvas.ACK_RET_SET_DEFENCE_AREA")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    Intent i = new Intent();
                    i.setAction("com.nvas.CONTROL_SETTING_PWD_ERROR");
                    mContext.sendBroadcast(i);
                } else if (result == 9998) {
                    Log.e("my", "net error resend:set defence area");
                    // Sends the request again with the group, item and type recorded by study or
                    // clear.
                    P2PHandler.getInstance().setDefenceAreaState(contact.contactId, contact.contactPassword, current_group, current_item, current_type);
                }
            } else if (intent.getAction().equals("com.nvas.ACK_RET_CLEAR_DEFENCE_AREA")) {
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    Intent i = new Intent();
                    i.setAction("com.nvas.CONTROL_SETTING_PWD_ERROR");
                    mContext.sendBroadcast(i);
                } else if (result == 9998) {
                    Log.e("my", "net error resend:clear defence area");
                    // Sends the clear for the whole of current_group again.
                    P2PHandler.getInstance().clearDefenceAreaState(contact.contactId, contact.contactPassword, current_group);
                }
            } else if (intent.getAction().equals("com.nvas.ACK_RET_GET_SENSOR_SWITCH")) {//获取开关回调
                int result = intent.getIntExtra("result", -1);
                if (result == 9999) {
                    Intent i = new Intent();
                    i.setAction("com.nvas.CONTROL_SETTING_PWD_ERROR");
                    mContext.sendBroadcast(i);
                } else if (result == 9998) {
                    Log.e("my", "net error resend:set defence area");
                    P2PHandler.getInstance().getDefenceAreaAlarmSwitch(contact.contactId, contact.contactPassword);
                }
            } else if (intent.getAction().equals("com.nvas.ACK_RET_SET_SENSOR_SWITCH")) {//设置开关返回值
                int result = intent.getIntExtra("result", -1);
                Log.i("dxstestswitch", "ACK_RET_SET_SENSOR_SWITCH" + result);
            } else if (intent.getAction().equals("com.nvas.RET_GET_SENSOR_SWITCH")) {
                int result = intent.getIntExtra("result", -1);
                ArrayList<int[]> sensors = (ArrayList<int[]>) intent.getSerializableExtra("data");
                // Only result 1 is applied, and group 0 (remote control) skips it.
                if (result == 1) {
                    if (current_group != 0) {//远程遥控不支持
                        initSensorSwitch(sensors);
                    }
                }
            } else if (intent.getAction().equals("com.nvas.RET_SET_SENSOR_SWITCH")) {
                int result = intent.getIntExtra("result", -1);
                Log.i("dxstestswitch", "RET_SET_SENSOR_SWITCH" + result);
                // On success, the value sent by the toggle is applied to the item recorded at the
                // click.
                if (result == 0) {//操作成功
                    graySwitch(current_item, currentSwitch);
                }
            } else if (intent.getAction().equals("com.nvas.RET_GET_PRESETMOTOROS")) {
                byte[] result = intent.getByteArrayExtra("result");
                // Needs at least four bytes, because index 3 is read when support is reported.
                if (result == null || result.length < 4) {
                    return;
                }
                // Only result[1] == 1 turns support on and stores the preset byte; every other
                // value leaves support off.
                if (result[1] == 0) {//不支持
                    isSurpportPrepoint = false;
                } else if (result[1] == 1) {
                    isSurpportPrepoint = true;//支持
                    Prepoint = result[3];
                } else if (result[1] == 84) {//操作不成功
                    isSurpportPrepoint = false;//还是不支持
                } else if (result[1] == 254) {//不支持
                    isSurpportPrepoint = false;
                } else {
                    isSurpportPrepoint = false;
                }
            }
        }

        // Marks the row at index current_item as learned and switched on; the group argument does
        // not choose the row.
        private void lightButton(int current_group, int current_item) {
            GroupItem item = groupItems.get(current_item);
            item.isActive = true;
            item.offAndOn = true;
            mAdapter.notifyDataSetChanged();
        }

        // Marks the row at index current_item as not learned and switched off, then redraws the
        // list.
        private void grayButton(int current_group, int current_item) {
            GroupItem item = groupItems.get(current_item);
            item.isActive = false;
            item.offAndOn = false;
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Registers with MyApp.BROADCAST_PERMISSION, so only senders that hold this permission reach
     * mReceiver. isRegFilter lets onDestroy unregister only once.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nvas.ACK_RET_SET_DEFENCE_AREA");
        filter.addAction("com.nvas.ACK_RET_GET_DEFENCE_AREA");
        filter.addAction("com.nvas.ACK_RET_CLEAR_DEFENCE_AREA");
        filter.addAction("com.nvas.RET_CLEAR_DEFENCE_AREA");
        filter.addAction("com.nvas.RET_SET_DEFENCE_AREA");
        filter.addAction("com.nvas.RET_GET_DEFENCE_AREA");
        filter.addAction("com.nvas.RET_DEVICE_NOT_SUPPORT");
        filter.addAction("com.nvas.ACK_RET_GET_SENSOR_SWITCH");
        filter.addAction("com.nvas.ACK_RET_SET_SENSOR_SWITCH");
        filter.addAction("com.nvas.RET_GET_SENSOR_SWITCH");
        filter.addAction("com.nvas.RET_SET_SENSOR_SWITCH");
        filter.addAction("com.nvas.P2P_SET_ALARM_PRESET_MOTOR_POS");
        filter.addAction("com.nvas.RET_GET_PRESETMOTOROS");
        mContext.registerReceiver(mReceiver, filter, MyApp.BROADCAST_PERMISSION, null);
        isRegFilter = true;
    }

    /**
     * 初始化布防撤防开关状态
     *
     * @param sensors 各组的开关状态，1表示开启，其他表示关闭（倒序排列）
     */
    public void initSensorSwitch(ArrayList<int[]> sensors) {
        // sensors is indexed by group - 1, so group 0 and groups past the list end return early.
        if (sensors == null || current_group - 1 < 0 || current_group - 1 >= sensors.size()) {
            return;
        }
        int[] sensor = sensors.get(current_group - 1);
        if (sensor == null) {
            return;
        }
        Log.i("dxspre", "感应开关数据" + Arrays.toString(sensor));
        // The entries are reversed: item j reads sensor[7 - j]. With eight values
        // {1,0,0,0,0,0,0,0}, j = 7 reads sensor[0] = 1 and turns item 7 on, while the others go
        // off. With fewer entries, only j above 7 - length and below length qualify; six entries
        // update items 2 to 5, and four or fewer update none.
        for (int j = 0; j < sensor.length && j < groupItems.size(); j++) {
            if (7 - j < sensor.length) {
                graySwitch(j, sensor[7 - j]);
            }
        }
    }

    /**
     * 初始化绑定点状态
     */
    public void initPrePosition() {
        // Sends one binding query per item, eight in all, for group current_group - 1.
        if (current_group != 0) {// 遥控功能不用获取绑定点信息
            for (int i = 0; i < groupItems.size(); i++) {
                getAlarmPresetMotorPos(current_group - 1, i);
            }
        }
    }

    /**
     * 设置绑定点状态
     *
     * @param data
     */
    public void setPrePositionData(byte[] data) {
        // Reads the status from byte 1, the item from byte 5 and the bound preset from byte 6.
        // Java bytes are signed, so 0xff arrives as -1, which changeImageIcon and
        // setPrePositionText treat as no binding.
        if (data == null || data.length < 7) {
            return;
        }
        int result = data[1];
        int item = data[5];// 项下标（0~7）
        int prePosition = data[6];// 绑定的预制点序号
        // Item numbers outside 0 to 7 are ignored.
        if (item < 0 || item >= groupItems.size()) {
            return;
        }

        Log.i("vRetExtenedCmd", "data-->" + Arrays.toString(data));

        // 84 marks a failure and greys the item's preset icon; 0 stores the binding. Both end the
        // toast wait when a toast exists. Any other status stores the binding without touching the
        // toast.
        if (result == 84) {
            groupItems.get(item).isPrePosition = false;
            if (myToast != null) {
                myToast.setText(Utils.getStringForId(R.string.set_failed));// 吐司显示设置失败
                myToast.isSuccess = true;// 结束吐司等待
            }
        } else if (result == 0) {
            groupItems.get(item).prePosition = prePosition;
            if (myToast != null) {
                myToast.setText(Utils.getStringForId(R.string.set_success));// 吐司显示设置成功
                myToast.isSuccess = true;// 结束吐司等待
            }
        } else {
            groupItems.get(item).prePosition = prePosition;
        }
    }

    /**
     * The icon is blue when isPrePosition is set and grey otherwise; the bound number is then
     * drawn over it.
     */
    public void setPrePositionView(GroupItem item, AppAdapter.ViewHolder holder) {
        if (item.isPrePosition) {
            holder.iv_pre_position.setImageResource(R.mipmap.pre_position_blue);
        } else {
            holder.iv_pre_position.setImageResource(R.mipmap.pre_position_gray);
        }
        setPrePositionText(item, holder);
    }

    void setPrePositionText(GroupItem item, AppAdapter.ViewHolder holder) {
        // The label belongs to the item, not to the row, so it is looked up by group_item.
        TextView txPrePosition = txPrePositions.get(item.group_item);
        // A recycled row may still hold another item's label, and this label may still sit in
        // another row.
        for (TextView label : txPrePositions) {
            holder.rl_pre_position.removeView(label);
        }
        // A view can have only one parent, and addView throws if the child is still attached
        // elsewhere, so the label is detached first.
        if (txPrePosition.getParent() != null) {
            ((ViewGroup) txPrePosition.getParent()).removeView(txPrePosition);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Shows the preset as a number counted from 1, so prePosition 2 shows "3"; -1 and 7 show
        // an empty label.
        if (item.prePosition == -1 || item.prePosition == 7) {
            txPrePosition.setText("");
        } else {
            txPrePosition.setText(String.valueOf(item.prePosition + 1));
        }
        txPrePosition.setTextColor(Color.WHITE);
        txPrePosition.setGravity(Gravity.CENTER);
        txPrePosition.setPadding(0, 0, 0, 8);
        txPrePosition.setLayoutParams(lp);
        holder.rl_pre_position.addView(txPrePosition);
    }

    /**
     * Picks the status array by current_group itself, not group - 1. A value of 1 means not
     * learned and any other value means learned; for example, {1,0,...} leaves item 0 unlearned
     * and item 1 learned. Every row covered by the array stops waiting.
     */
    public void initData(ArrayList<int[]> data) {
        if (data == null || current_group < 0 || current_group >= data.size()) {
            return;
        }
        int[] status = data.get(current_group);
        if (status == null) {
            return;
        }
        for (int j = 0; j < status.length && j < groupItems.size(); j++) {
            GroupItem item = groupItems.get(j);
            item.isWaiteData = false;
            if (status[j] == 1) {
                item.isActive = false;
            } else {
                item.isActive = true;
            }
        }
        mAdapter.notifyDataSetChanged();

        logData(data);
    }

    /**
     * Maps slot numbers 1 to 8 to the matching name field, the same way as getItemNames; other
     * numbers give the empty string.
     */
    private String getItemNameByGroup(int Item) {
        String itemName = "";
        switch (Item) {
            case 1:
                itemName = name.defenceAreaItemName1;
                break;
            case 2:
                itemName = name.defenceAreaItemName2;
                break;
            case 3:
                itemName = name.defenceAreaItemName3;
                break;
            case 4:
                itemName = name.defenceAreaItemName4;
                break;
            case 5:
                itemName = name.defenceAreaItemName5;
                break;
            case 6:
                itemName = name.defenceAreaItemName6;
                break;
            case 7:
                itemName = name.defenceAreaItemName7;
                break;
            case 8:
                itemName = name.defenceAreaItemName8;
                break;
        }
        return itemName;
    }

    /**
     * Builds items 0 to 7 of current_group as not learned, switched off and waiting, so each row
     * shows a spinner until initData answers.
     */
    void initGroupItems() {
        for (int j = 0; j < 8; j++) {
            GroupItem item = new GroupItem();
            item.group = current_group;
            item.group_item = j;
            item.offAndOn = false;
            item.isPrePosition = false;
            item.isActive = false;//数据返回前默认未学习
            item.isWaiteData = true;
            groupItems.add(item);
        }
    }

    void logData(ArrayList<int[]> data) {
        // Logs each group's status array from the defence-area reply.
        for (int i = 0; i < data.size(); i++) {
            int[] status = data.get(i);
            Log.i("dxspre", "是否被学习" + Arrays.toString(status));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when regFilter ran, and clears the flag so it cannot unregister twice.
        if (isRegFilter) {
            mContext.unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
    }

    /**
     * 设置设备绑定警号与预制点
     *
     * @param presetNum 预制点序号(255为清除绑定)
     */
    private void setAlarmPresetMotorPos(int group, int item, int presetNum) {
        // Packs a seven-byte request with group, item and preset number at indexes 4, 5 and 6. The
        // casts keep the low eight bits, so 255 becomes byte -1.
        byte[] alarmSetPresetMotorPos = {90, 0, 1, 0, (byte) group, (byte) item,
                (byte) presetNum};
        P2PHandler.getInstance().sMesgSetAlarmPresetMotorPos(contact.contactId,
                contact.contactPassword, alarmSetPresetMotorPos);

        Log.e("dxsbindprepoint", "alarmSetPresetMotorPos-->"
                + Arrays.toString(alarmSetPresetMotorPos));
    }

    /**
     * 获取设备绑定警号与预制点
     *
     * @param group 相关联的布防撤防组
     * @param item  相关联的布防撤防组里的具体项（0-7）
     */
    private void getAlarmPresetMotorPos(int group, int item) {
        // Uses the same layout as the set request, with the preset byte left at 0 because this
        // asks for the current binding.
        byte[] alarmPresetMotorPos = {89, 0, 1, 0, (byte) group, (byte) item,
                0};
        P2PHandler.getInstance()
                .sMesgGetAlarmPresetMotorPos(contact.contactId,
                        contact.contactPassword, alarmPresetMotorPos);
        Log.e("dxsbindprepoint", "alarmPresetMotorPos-->"
                + Arrays.toString(alarmPresetMotorPos));
    }

}
