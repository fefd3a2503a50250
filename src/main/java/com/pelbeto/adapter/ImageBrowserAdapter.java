/*
 * Backs a grid of screenshot files for one call id, with tap-to-view and a long-press batch
 * selection mode. getImageFilename loads the paths from Utils with mode 1 into ScreenShotImage
 * entries, each holding a path and a selected flag. getView shows each image through Universal
 * Image Loader, parses its file name into the caption and wires the clicks. Outside selection mode
 * a tap opens MyImageViewDialog, and inside it a tap toggles the flag and reports to the
 * registered listener. The select-all, cancel and deleteCancel methods change every flag at once
 * and redraw.
 */
package com.pelbeto.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.utils.Utils;
import com.pelbeto.widget.MyImageViewDialog;
import com.lib.imagebrowser.ImageTools;
import com.lib.imagebrowser.ViewPickerListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ImageBrowserAdapter extends BaseAdapter{

	Context context;
	int screenWidth;
	int screenHight;
	
	int type;
	String callId;
	/**
	 * Scratch pieces of the most recently parsed file name, which getInfo fills and getView reads
	 * straight after. Because the array is shared across rows, slots a short name does not reach
	 * keep earlier values.
	 */
	String[] nameFields = new String[8];
	private ImageLoader imageLoader;
	
	private screenShotImageDeleteListener listener;
	
	List<ScreenShotImage> shots = new ArrayList<ScreenShotImage>();
	
	 /** 
     *  false：默认模式。
     *  true：选择模式
     */
	boolean isSelecteMode = false;
	
	/**
	 * One reused list that selecteAll and cancelSelectAll clear and then pass to the listener as
	 * the same object.
	 */
	private List<String> Pathlists = new  ArrayList<String>();
	
	private ViewPickerListener	mListener;
	
	public ImageBrowserAdapter(Context context,String callId,int screenWidth,int screenHight,int type) {
		this.context = context;
		this.screenWidth = screenWidth;
		this.screenHight = screenHight;
		this.type = type;
		this.callId	=	callId; 
		imageLoader = ImageTools.getImageLoaderInstance(context);
		getImageFilename();
	}
	
	@Override
	public int getCount() {
		return shots.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("dxsposition", "position"+position);
		ViewHolder viewholder ;
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_cutimage,null);
			viewholder = new ViewHolder();
			viewholder.cutImage=(ImageView) convertView.findViewById(R.id.iv_cutimage);
			viewholder.txID = (TextView) convertView.findViewById(R.id.tx_cutimage_id);
			viewholder.Selecte = (ImageView) convertView.findViewById(R.id.iv_screenshot_select);
			// Cells are half the screen width less 5, with a height of that width / 16 * 9 in
			// integer math. A width of 1080 gives 535, then 535 / 16 = 33 and 33 * 9 = 297.
			viewholder.cutImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 2 - 5, (screenWidth / 2 - 5) /16 *9));
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		final ScreenShotImage shot = shots.get(position);
		
		imageLoader.displayImage("file://" +shot.info, viewholder.cutImage);  
		
		getInfo(shot.info);
		
		viewholder.txID.setText(String.format("ID: %s  %s.%s.%s  %s:%s", nameFields[0],nameFields[1],nameFields[2],nameFields[3],nameFields[4],nameFields[5],nameFields[6]));

		// Both branches set the filter and the check mark, so a recycled cell never keeps the look
		// of its previous row.
		if(shot.isSelecte){
			viewholder.cutImage.setColorFilter(Utils.getColorByResouce(R.color.rl_background_gray), PorterDuff.Mode.DARKEN);
			viewholder.Selecte.setVisibility(View.VISIBLE);
		}else{
			viewholder.cutImage.clearColorFilter();
			viewholder.Selecte.setVisibility(View.GONE);
		}
		
		viewholder.cutImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//1、非选择模式单张打开图片
				if (isSelecteMode == false) {
					MyImageViewDialog imageDialog	= new MyImageViewDialog(context, position, callId, 1);
					imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							updateData();
						}
					});
					imageDialog.setOnDeleteListener(new MyImageViewDialog.onDeleteListener() {
						@Override
						public void delete(int position) {
							// The dialog reports the index it deleted, and after removing it here
							// the entries are rebuilt from Utils anyway.
							shots.remove(position);
							updateData();
						}
					});
					imageDialog.show();
					
				}else {
					// Flipping the flag and then calling onImageSelect or onImageCancel keeps the
					// listener's selection in step with the flags.
					shot.isSelecte = shot.isSelecte == true ? false:true;
					if (shot.isSelecte == true) {
						listener.onImageSelect(shot.info);						
					}else {
						listener.onImageCancel(shot.info);
					}
					notifyDataSetChanged();
				}
			}
		});
		
		viewholder.cutImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press only enters selection mode. Once in it, later long presses do
				// nothing but are still consumed by returning true.
				if (isSelecteMode == false) {
					//震动
					Utils.PhoneVibrator(context);
					listener.onImageLongClick(shot.info);
					isSelecteMode = true;
					shot.isSelecte = true;
					notifyDataSetChanged();
				}
				return true;
			}
		});
		Log.e("my", Runtime.getRuntime().totalMemory()+"");
		return convertView;
	}
	
	 static class ViewHolder{
			 public ImageView cutImage;
			 public TextView  txID;
			 public ImageView Selecte;
	 }
	 
	 /**
	  * Splits the path on '/' and keeps the last piece as the file name. Because i stays 0, every
	  * piece is added. The name is then split on '_', '-', ' ' and '.', so "7_01-02 03.jpg" fills
	  * slots 0 to 4 with 7, 01, 02, 03 and jpg.
	  */
	 void getInfo(@SuppressWarnings("hiding") String info){
			List<String> segments = new ArrayList<String>();
			StringTokenizer token = new StringTokenizer(info, "/");
			int i = 0;
			while (token.hasMoreTokens()) {
				if (i< nameFields.length) {
					segments.add(token.nextToken());
				}
			}
			// A path made only of slashes leaves segments empty, and this get then throws
			// IndexOutOfBoundsException.
			String fileName = segments.get(segments.size()-1);
			Log.i("di", fileName);
			
			int j = 0;
			// The filename is cut on '_', '-', ' ' and '.', and at most the first eight pieces go
			// into nameFields. Fields not present keep the values from the previous row.
			StringTokenizer nameToken = new StringTokenizer(fileName, "_- .");
			while (nameToken.hasMoreTokens()) {
				if (j < nameFields.length) {
					nameFields[j++] = nameToken.nextToken();
				} else {
					break;
				}
			}
		}

	 /**
	  * Entries are rebuilt from Utils, so every selected flag returns to false while isSelecteMode
	  * keeps its value.
	  */
	 public void updateData() {
		 getImageFilename();
		 notifyDataSetChanged();
	 }

	 private void getImageFilename(){
		// The list is cleared and refilled with new entries, so each path starts unselected.
		List<String> list = Utils.getScreenShotImagePath(callId, 1);
		shots.clear();		
		for (int i = 0; i<list.size(); i++) {
			ScreenShotImage shot = new ScreenShotImage();
			shot.info = list.get(i);
			shots.add(shot);
		}
	 }

	 public class ScreenShotImage{
		 public boolean isSelecte = false;
		 public String info;
	 }
	 
	 public interface screenShotImageDeleteListener{
		 /**
		 * @Description: 选择了一张图片
		 */
		void	onImageSelect(String path);
		/**
		 * @Description: 取消了一张图片
		 */
		void	onImageCancel(String path);
		/**
		 * @Description: 开启批量模式
		 */
		void	onImageLongClick(String path);
		/**
		 * @Description: 全选
		 */
		void	onImageSelectAll(List<String> path);
	}
	
	/**
	 * Leaves selection mode and clears every flag, without calling the listener.
	 */
	public void deleteCancel() {
		for (ScreenShotImage shot : shots) {
			shot.isSelecte = false;
		}
		isSelecteMode = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Marks every shot selected and passes the full path list to the listener.
	 */
	public void selecteAll() {
		Pathlists.clear();
		for (ScreenShotImage shot : shots) {
			shot.isSelecte = true;
			Pathlists.add(shot.info);
		}
		listener.onImageSelectAll(Pathlists);
		notifyDataSetChanged();
	}
	
	/**
	 * Clears every flag and reports an empty list through onImageSelectAll, while isSelecteMode
	 * stays true.
	 */
	public void cancelSelectAll() {
		Pathlists.clear();
		for (ScreenShotImage shot : shots) {
			shot.isSelecte = false;
		}
		listener.onImageSelectAll(Pathlists);
		notifyDataSetChanged();
	}
	
	/**
	 * Only resets the mode flag, so any selected flags stay set and nothing is redrawn.
	 */
	public void existSelectMode() {
		isSelecteMode = false;
	}
	
	/**
	 * Must be called before any selection-mode tap, long press, selecteAll or cancelSelectAll,
	 * because those call the listener directly.
	 */
	public void setScreenShotImageDeleteListener(screenShotImageDeleteListener listener){
		this.listener = listener;
	}
	
}
