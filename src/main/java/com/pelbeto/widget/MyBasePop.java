/*
 * Full-width popup whose height is a fraction of the screen height. The constructor shows it at
 * the bottom of a parent view at once and dims the host activity's window to alpha 0.4, and the
 * dismiss listener restores alpha 1. Afterwards, setContent looks up five row layouts and five
 * labels and fills the labels from an array. setShowItem then shows or hides each row by flag, so
 * setContent must run first or the rows are still null.
 */
package com.pelbeto.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.global.MyApp;

@SuppressLint("NewApi")
public class MyBasePop extends PopupWindow {
	private View parent;
	private View inner;
	private LinearLayout ll1,ll2,ll3,ll4,ll5;
	private TextView tx1,tx2,tx3,tx4,tx5;
	private float Hight;
	private Context mContext;
	/**
	 * hight is a fraction of MyApp.SCREENHIGHT, and context must be an Activity because its window
	 * is cast and changed.
	 */
	public MyBasePop(View parent,View inner, Context context,float hight) {
		super(inner);
		this.parent=parent;
		this.inner=inner;
		this.mContext = context;
		this.Hight=hight;
		initPopWindow();
	}

	private void initPopWindow() {
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// For example, hight 0.5 on a 1920-pixel screen gives a height of 960; the int cast drops
		// any fractional pixel.
		this.setHeight((int)(MyApp.SCREENHIGHT*Hight));
		this.setFocusable(true);
		// 设置AnimationStyle
		this.setAnimationStyle(R.style.AnimationFade);
		// A fully transparent background drawable is set together with outside-touchable so that a
		// tap outside the popup can dismiss it.
		this.setBackgroundDrawable(new PaintDrawable(0x00000000));
		this.setOutsideTouchable(true);	
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		Window dialogWindow = ((Activity)mContext).getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha=(float) 0.4;
		
		((Activity) mContext).getWindow().setAttributes(lp);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		
			this.update();
		
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Window dialogWindow = ((Activity)mContext).getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.alpha=1f;
				((Activity) mContext).getWindow().setAttributes(lp);
			}
		});
	}
	
	public void setContent(String[] prepontName)
	{
			ll1=(LinearLayout)inner.findViewById(R.id.ll_preposition1);
			ll2=(LinearLayout)inner.findViewById(R.id.ll_preposition2);
			ll3=(LinearLayout)inner.findViewById(R.id.ll_preposition3);
			ll4=(LinearLayout)inner.findViewById(R.id.ll_preposition4);
			ll5=(LinearLayout)inner.findViewById(R.id.ll_preposition5);
			tx1=(TextView)inner.findViewById(R.id.tx_preposition1);
			tx2=(TextView)inner.findViewById(R.id.tx_preposition2);
			tx3=(TextView)inner.findViewById(R.id.tx_preposition3);
			tx4=(TextView)inner.findViewById(R.id.tx_preposition4);
			tx5=(TextView)inner.findViewById(R.id.tx_preposition5);
			
			// With fewer than five names every label keeps its old text, and names beyond the
			// fifth are ignored.
			if (prepontName.length>=5) {
				tx1.setText(prepontName[0]);
				tx2.setText(prepontName[1]);
				tx3.setText(prepontName[2]);
				tx4.setText(prepontName[3]);
				tx5.setText(prepontName[4]);
			}
			
			
	}
	
	public void setShowItem(int[] showItem){
		// showItem needs at least five entries, and any value other than 1 hides its row, so
		// {1,0,1,2,1} hides rows two and four.
		for (int i=0;i<5;i++) {
			if (showItem[i]==1) {
				lightText(i);
			}else
			{
				GrayText(i);
			}
		}
		
		
	}
	
	private void lightText(int i){
		switch (i) {
		case 0:
			ll1.setVisibility(View.VISIBLE);
			break;
		case 1:
			ll2.setVisibility(View.VISIBLE);
			break;
		case 2:
			ll3.setVisibility(View.VISIBLE);
			break;
		case 3:
			ll4.setVisibility(View.VISIBLE);
			break;
		case 4:
			ll5.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private void GrayText(int i){
		switch (i) {
		case 0:
			ll1.setVisibility(View.GONE);
			break;
		case 1:
			ll2.setVisibility(View.GONE);
			break;
		case 2:
			ll3.setVisibility(View.GONE);
			break;
		case 3:
			ll4.setVisibility(View.GONE);
			break;
		case 4:
			ll5.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
