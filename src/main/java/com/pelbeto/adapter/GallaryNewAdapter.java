/*
 * Shows the screenshot images that Utils.getScreenShotImagePath returns for a contact with mode 2.
 * The constructor measures the given RelativeLayout once, and each image gets a 16:9 box of that
 * height. upData reloads the paths for another contact and refreshes the attached view.
 */
package com.pelbeto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelbeto.R;
import com.pelbeto.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GallaryNewAdapter extends BaseAdapter {
	private Context mContext;
	File[] data = new File[0];
	List<String> pathList = new ArrayList<String>();
	RelativeLayout gallery;
	ViewHolder viewholder;
	int gallaryHight;

	public GallaryNewAdapter(Context context, String contactID, RelativeLayout gallery) {
		mContext = context;
		this.gallery = gallery;
		// measure(0, 0) passes an UNSPECIFIED spec on both axes, so getMeasuredHeight yields the
		// layout's natural height before layout. The value stays fixed for the adapter's life.
		this.gallery.measure(0, 0);
		gallaryHight = gallery.getMeasuredHeight();
		pathList = searchTheFile(contactID);
	}

	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public Object getItem(int position) {
		return pathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewholder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview, null);
			viewholder.ScreenShot = (ImageView) convertView.findViewById(R.id.iv_sreenshot_monitor);
			// The width is height * 16 / 9 in integer math, so a height of 90 gives 160 by 90.
			viewholder.ScreenShot.setLayoutParams(new LinearLayout.LayoutParams(gallaryHight * 16 / 9, gallaryHight));
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Bitmap bm = BitmapFactory.decodeFile(pathList.get(position));
		viewholder.ScreenShot.setImageBitmap(bm);
		Log.i("data.le", "pathList.get(position):" + pathList.get(position));

		return convertView;
	}

	List<String> searchTheFile(String id) {
		return Utils.getScreenShotImagePath(id, 2);
	}

	public void upData(String contactID) {
		pathList = searchTheFile(contactID);
		// Without this call the view would keep using the old count and rows.
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ImageView ScreenShot;
	}
}
