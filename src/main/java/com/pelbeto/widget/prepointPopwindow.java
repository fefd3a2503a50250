package com.pelbeto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.data.DataManager;
import com.pelbeto.data.Prepoint;
import com.pelbeto.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The five preset points of a device, each with its picture and name. A tap on a set point turns
 * the camera to it, a tap on an empty one asks the listener to add it; in delete mode taps select
 * set points and "delete" hands the selection to the listener.
 */
public class prepointPopwindow extends PopupWindow implements View.OnClickListener {
	private static final int PREPOINTCOUNTS = 5;
	/**
	 * The four id arrays run in parallel: index i of each belongs to point i, and each holds
	 * PREPOINTCOUNTS ids.
	 */
	private int[] rlIds = {R.id.rl_prepoint1, R.id.rl_prepoint2, R.id.rl_prepoint3, R.id.rl_prepoint4, R.id.rl_prepoint5};
	private int[] ivIds = {R.id.iv_prepoint_img1, R.id.iv_prepoint_img2, R.id.iv_prepoint_img3, R.id.iv_prepoint_img4, R.id.iv_prepoint_img5};
	private int[] txIds = {R.id.tx_prepoint_name1, R.id.tx_prepoint_name2, R.id.tx_prepoint_name3, R.id.tx_prepoint_name4, R.id.tx_prepoint_name5};
	private int[] selectIds = {R.id.iv_prepoint_select1, R.id.iv_prepoint_select2, R.id.iv_prepoint_select3, R.id.iv_prepoint_select4, R.id.iv_prepoint_select5};

	private Context mContext;
	private String contactId;
	private String pwd;
	private int popHeight;
	private OnPopwindowListner listner;

	private RelativeLayout[] rlPoints = new RelativeLayout[PREPOINTCOUNTS];
	private ImageView[] ivPoints = new ImageView[PREPOINTCOUNTS];
	private TextView[] txPoints = new TextView[PREPOINTCOUNTS];
	private ImageView[] ivSelects = new ImageView[PREPOINTCOUNTS];
	private TextView txEdit, txDelete;

	// 1: the point is set on the device
	private int[] isSet = new int[PREPOINTCOUNTS];
	private boolean[] isSelected = new boolean[PREPOINTCOUNTS];
	private boolean isDeleteMode = false;
	private Bitmap[] bitmaps = new Bitmap[PREPOINTCOUNTS];
	private Prepoint points;

	/**
	 * prePointInfo: one bit for each point that is set (Utils.getByteBinnery).
	 */
	public prepointPopwindow(Context context, int height, String contactId, String pwd, byte prePointInfo) {
		super(context);
		this.mContext = context;
		this.popHeight = height;
		this.contactId = contactId;
		this.pwd = pwd;
		int[] info = Utils.getByteBinnery(prePointInfo, true);
		// Bit i is point i. For example, prePointInfo 0x05 marks points 0 and 2 as set.
		for (int i = 0; i < PREPOINTCOUNTS && i < info.length; i++) {
			isSet[i] = info[i];
		}
		// Point names are read from here once, in initUI. Later changes show only in a new popup.
		points = DataManager.findPrepointByDevice(mContext, contactId);
		initPopWindow();
	}

	private void initPopWindow() {
		View popView = LayoutInflater.from(mContext).inflate(R.layout.new_ui2_prepoint_pop, null);
		this.setContentView(popView);
		initUI(popView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(popHeight);
		// Focusable so the popup gets Back and the outside touch dismisses it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popdown_up);
		// A transparent background is set so that outside touches dismiss the popup.
		this.setBackgroundDrawable(new PaintDrawable(0x00000000));
		this.setOutsideTouchable(true);
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal drops delete mode and the selection, so the popup reopens in
				// normal mode.
				exitDeleteMode();
			}
		});
	}

	private void initUI(View view) {
		txEdit = (TextView) view.findViewById(R.id.tx_prepoint_edit);
		txDelete = (TextView) view.findViewById(R.id.tx_prepoint_delete);
		txEdit.setOnClickListener(this);
		txDelete.setOnClickListener(this);
		for (int i = 0; i < PREPOINTCOUNTS; i++) {
			rlPoints[i] = (RelativeLayout) view.findViewById(rlIds[i]);
			ivPoints[i] = (ImageView) view.findViewById(ivIds[i]);
			txPoints[i] = (TextView) view.findViewById(txIds[i]);
			ivSelects[i] = (ImageView) view.findViewById(selectIds[i]);
			// onClick's default branch reads this index back from the tag.
			rlPoints[i].setTag(i);
			rlPoints[i].setOnClickListener(this);
			String name = points.getName(i);
			txPoints[i].setText(name == null ? "" : name);
			showPoint(i);
		}
	}

	/**
	 * A set point shows its picture, an empty one the add sign.
	 */
	private void showPoint(int point) {
		if (isSet[point] == 1) {
			// Each picture is decoded once and kept. addPrepoint and DeletePrepoint clear the kept
			// picture for their points.
			if (bitmaps[point] == null) {
				bitmaps[point] = decodePicture(Utils.getPrepointPath(contactId, point));
			}
			if (bitmaps[point] != null) {
				ivPoints[point].setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivPoints[point].setImageBitmap(bitmaps[point]);
			} else {
				// A set point with no saved picture shows the gallery icon.
				ivPoints[point].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ivPoints[point].setImageResource(android.R.drawable.ic_menu_gallery);
			}
		} else {
			ivPoints[point].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ivPoints[point].setImageResource(android.R.drawable.ic_input_add);
		}
		ivSelects[point].setImageResource(isSelected[point] ? R.mipmap.ic_checkbox_on : R.mipmap.ic_checkbox_off);
		// Checkboxes appear only in delete mode, and only on set points.
		ivSelects[point].setVisibility(isDeleteMode && isSet[point] == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The point's picture sampled down to about half the popup's height; null when there is none.
	 */
	private Bitmap decodePicture(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		// 200 px when the height is 0 or negative, for example MATCH_PARENT (-1) or WRAP_CONTENT
		// (-2).
		int reqHeight = popHeight > 0 ? popHeight / 2 : 200;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the size into outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while the next halving stays at or above reqHeight. Example: 1080
		// high with reqHeight 250: 540 ≥ 250 gives 2, 270 ≥ 250 gives 4, 135 stops. Sample 4
		// decodes to 270.
		while (options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_prepoint_edit:
			if (isDeleteMode) {
				exitDeleteMode();
			} else {
				isDeleteMode = true;
				txEdit.setText(R.string.cancel);
				txDelete.setVisibility(View.VISIBLE);
				showAll();
			}
			break;
		case R.id.tx_prepoint_delete:
			List<String> names = new ArrayList<String>();
			// Bit i is point i, the same layout that DeletePrepoint reads.
			int pointMask = 0;
			for (int i = 0; i < PREPOINTCOUNTS; i++) {
				if (isSelected[i]) {
					// Names come from the shown text, so an unnamed point gives "".
					names.add(txPoints[i].getText().toString());
					pointMask |= 1 << i;
				}
			}
			if (listner != null) {
				// Called even with nothing selected: an empty list and mask 0. Delete mode ends
				// only when DeletePrepoint is called.
				listner.onDeletePrepoint(names, pointMask);
			}
			break;
		default:
			// Any other click comes from a point layout, whose tag is its index.
			onPointClick((Integer) v.getTag());
			break;
		}
	}

	private void onPointClick(int point) {
		if (isDeleteMode) {
			// Only set points can be chosen for deletion.
			if (isSet[point] == 1) {
				isSelected[point] = !isSelected[point];
				showPoint(point);
			}
		} else if (isSet[point] == 1) {
			// 转到该预置位
			Utils.setPrePoints(contactId, pwd, 0, point);
		} else if (listner != null) {
			// The listener sets the point; addPrepoint then shows it.
			listner.addPrepoint(point);
		}
	}

	private void exitDeleteMode() {
		isDeleteMode = false;
		for (int i = 0; i < PREPOINTCOUNTS; i++) {
			isSelected[i] = false;
		}
		txEdit.setText(R.string.ui2_prepoint_edit);
		txDelete.setVisibility(View.GONE);
		showAll();
	}

	private void showAll() {
		for (int i = 0; i < PREPOINTCOUNTS; i++) {
			showPoint(i);
		}
	}

	/**
	 * The device deleted the points whose bits are set in point; they show as empty.
	 */
	public void DeletePrepoint(int point) {
		for (int i = 0; i < PREPOINTCOUNTS; i++) {
			// Bits above 4 match no point and are ignored.
			if (((point >> i) & 1) == 1) {
				isSet[i] = 0;
				bitmaps[i] = null;
			}
		}
		// Leaving delete mode also redraws every point, so the cleared ones show the add sign.
		exitDeleteMode();
	}

	/**
	 * The point was set and its picture saved: it shows with the new picture.
	 */
	public void addPrepoint(int prepoint) {
		// Indexes outside 0 to 4 are ignored.
		if (prepoint < 0 || prepoint >= PREPOINTCOUNTS) {
			return;
		}
		isSet[prepoint] = 1;
		// Drops the kept picture so the new file is read.
		bitmaps[prepoint] = null;
		showPoint(prepoint);
	}

	public void setOnPopwindowListner(OnPopwindowListner listner) {
		this.listner = listner;
	}

	public interface OnPopwindowListner {
		/**
		 * mList: the names of the chosen points; point: their bits (bit i = point i).
		 */
		void onDeletePrepoint(List<String> mList, int point);

		void addPrepoint(int position);
	}
}
