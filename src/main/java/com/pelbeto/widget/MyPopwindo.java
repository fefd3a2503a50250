/*
 * A chooser popup pinned to the bottom of the screen, built on a caller-supplied layout with three
 * option rows (mu, alarm, time) and, when popType is 3, a fourth buzzer-close row. The constructor
 * binds the rows and sets their texts according to popType. It then sizes the window, dims the
 * host Activity and shows the popup at once; dismissing the popup restores full opacity.
 * setSelected marks an initial choice without reporting it. A tap on a row marks that row, sets
 * the confirm button's text, reports the row index and popType through the getData callback, and
 * then dismisses the popup.
 */
package com.pelbeto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.global.MyApp;

import java.util.ArrayList;
import java.util.List;

public class MyPopwindo extends PopupWindow implements View.OnClickListener {

    private View inner;
    private View parent;
    private Context mContext;
    private TextView txMu, txTitle, txAlarm, txTime;
    private ImageView imgMu, imgAlarm, imgTime;
    private ImageView imageBuzzerClose;
    private LinearLayout llMu, llAlarm, llTime;
    /**
     * Check icons are kept in row order, so a list index equals the item number used by onClick
     * and setImageResourse: 0 is mu, 1 is alarm, 2 is time, and 3 is buzzer close, which exists
     * only for popType 3.
     */
    private List<ImageView> ivs = new ArrayList<ImageView>();
    private LinearLayout llBuzzerClose;
    private View buzzerCloseLine;

    /**
     * Index of the most recently tapped row; it stays 0 until a row is tapped.
     */
    private int currentItem;
    private getData data;
    private int popType;

    /**
     * context must be an Activity, because initPopWindow casts it to dim the window. inner must
     * contain every id looked up in initUI, as well as the btn_do button.
     */
    public MyPopwindo(Context context, View parent, View inner, int popType) {
        super();
        this.mContext = context;
        this.parent = parent;
        this.inner = inner;
        this.popType = popType;
        initUI(popType);
        initPopWindow();
    }

    private void initUI(int popType) {
        txTitle = (TextView) inner.findViewById(R.id.tx_recode_pop_title);
        txMu = (TextView) inner.findViewById(R.id.tx_recode_mu);
        txAlarm = (TextView) inner.findViewById(R.id.tx_recode_alarm);
        txTime = (TextView) inner.findViewById(R.id.tx_recode_time);
        imgMu = (ImageView) inner.findViewById(R.id.iv_recode_mu);
        imgAlarm = (ImageView) inner.findViewById(R.id.iv_recode_alarm);
        imgTime = (ImageView) inner.findViewById(R.id.iv_recode_time);
        imageBuzzerClose = (ImageView) inner.findViewById(R.id.iv_buzzer_close);
        ivs.add(imgMu);
        ivs.add(imgAlarm);
        ivs.add(imgTime);

        llMu = (LinearLayout) inner.findViewById(R.id.ll_recode_mu);
        llAlarm = (LinearLayout) inner.findViewById(R.id.ll_recode_alarm);
        llTime = (LinearLayout) inner.findViewById(R.id.ll_recode_time);
        llBuzzerClose = (LinearLayout) inner.findViewById(R.id.ll_buzzer_close);
        buzzerCloseLine = inner.findViewById(R.id.v_buzzer_close_line);

        llMu.setOnClickListener(this);
        llAlarm.setOnClickListener(this);
        llTime.setOnClickListener(this);
        llBuzzerClose.setOnClickListener(this);

        // popType 2 and 3 relabel the rows as one, two and three minutes; any other value keeps
        // the layout's own texts. Only popType 3 shows the buzzer-close row and adds its icon, so
        // for other types item 3 has no icon to check.
        if (popType == 2) {
            txTitle.setText(R.string.selecte_recode_time);
            txMu.setText(R.string.one_min);
            txAlarm.setText(R.string.two_min);
            txTime.setText(R.string.three_min);
        } else if (popType == 3) {
            txTitle.setText(R.string.buzzer_time_selecte);
            txMu.setText(R.string.one_min);
            txAlarm.setText(R.string.two_min);
            txTime.setText(R.string.three_min);
            llBuzzerClose.setVisibility(View.VISIBLE);
            buzzerCloseLine.setVisibility(View.VISIBLE);
            ivs.add(imageBuzzerClose);
        }
    }

    private void initPopWindow() {
        this.setContentView(inner);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is the product of two MyApp values, truncated to an int.
        this.setHeight((int) (MyApp.SCREENHIGHT * MyApp.PopUpHight));
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimationFade);
        this.setBackgroundDrawable(new PaintDrawable(00000000));
        this.setOutsideTouchable(true);
        // Dim the activity while the popup is shown
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        // An alpha of 0.4 dims the whole Activity window; the dismiss listener below sets it back
        // to 1.
        lp.alpha = 0.4f;
        ((Activity) mContext).getWindow().setAttributes(lp);

        // Because showing happens inside the constructor, the popup is on screen as soon as it is
        // created.
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        this.update();
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) mContext)
                        .getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * For popType 3, an item of -1 selects the buzzer-close row, so setSelected(-1) checks icon 3.
     * For other types, -1 or any other out-of-range item leaves every icon unchecked.
     */
    public void setSelected(int item) {
        if (popType == 3 && item == -1) {
            setImageResourse(3);
        } else {
            setImageResourse(item);
        }
    }

    boolean isClicked = false;

    /**
     * Checks the icon at position item and unchecks all the others. Once any row has been tapped,
     * it also reports currentItem and dismisses, so a setSelected call made after a tap reports as
     * well.
     */
    void setImageResourse(int item) {
        for (int i = 0; i < ivs.size(); i++) {
            if (i == item) {
                ivs.get(i).setImageResource(R.mipmap.check1_video_mode);
            } else {
                ivs.get(i).setImageResource(R.mipmap.check2_video_mode);
            }
        }
        if (isClicked)
            getCurrentItem();
    }

    @Override
    public void onClick(View v) {
        // isClicked must be set before setImageResourse so that the tap gets reported.
        // setOnGetData must already have been called, because getCurrentItem calls data directly.
        isClicked = true;
        ((Button) inner.findViewById(R.id.btn_do)).setText(R.string.confirm);
        switch (v.getId()) {
            case R.id.ll_recode_mu:
                currentItem = 0;
                setImageResourse(0);
                break;
            case R.id.ll_recode_alarm:
                currentItem = 1;
                setImageResourse(1);
                break;
            case R.id.ll_recode_time:
                currentItem = 2;
                setImageResourse(2);
                break;
            case R.id.ll_buzzer_close:
                currentItem = 3;
                setImageResourse(3);
                break;
        }
    }

    /**
     * Passes currentItem and popType to the callback. Dismissing then fires the listener that
     * restores the window's alpha.
     */
    public void getCurrentItem() {
        data.getCurrent(currentItem, popType);
        this.dismiss();
    }

    public void setOnGetData(
            getData data) {
        this.data = data;
    }

    public interface getData {
        public void getCurrent(int item, int popType);
    }
}
