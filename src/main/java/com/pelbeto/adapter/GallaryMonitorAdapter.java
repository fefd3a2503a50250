/*
 * Supplies screenshot thumbnails for a horizontal list. The paths come from
 * Utils.getScreenShotImagePath for the given id with mode 1. Each row decodes its file into an
 * ImageView sized from the list's current height. The constructor loads the path list and upData
 * replaces it, and getCount, getItem and getView all read that same list.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbeto.R;
import com.pelbeto.listener.HorizontalListView;
import com.pelbeto.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GallaryMonitorAdapter extends BaseAdapter {
    private Context context = null;
    File[] data = new File[0];
    List<String> pathList = new ArrayList<String>();
    String id;
    GridView gridview;
    ViewHolder viewholder;
    private HorizontalListView mHlvCustomList;
    
    /**
     * The list shown comes from searchTheFile(id), whose result takes the place of the pathList
     * argument.
     */
    public GallaryMonitorAdapter(Context context,String id,List<String> pathList,HorizontalListView mHlvCustomList){
        this.context = context;
        this.id=id;
        this.pathList = pathList;
        this.mHlvCustomList=mHlvCustomList;
        this.pathList = searchTheFile(id); 
    }
    @Override
    public int getCount() {
        Log.i("data.le", "pathList.size():"+pathList.size());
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
        Log.i("position", position + "");
        // A new holder is built on every call, and when a row is reused it is replaced by the
        // holder stored in that row's tag.
        viewholder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_recyclerview, null);
            viewholder.ScreenShot = (ImageView) convertView.findViewById(R.id.iv_sreenshot_monitor);
            convertView.setTag(viewholder);
            // The image is as wide as the list is high and 15 pixels shorter, so a list 120 pixels
            // high gives 120 by 105. This is set only when a row is first inflated.
            viewholder.ScreenShot.setLayoutParams(new LinearLayout.LayoutParams(mHlvCustomList.getHeight(),
            		mHlvCustomList.getHeight()-15));
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // The whole file is decoded without scaling each time a row is bound.
        Bitmap bm = BitmapFactory.decodeFile(pathList.get(position));
        viewholder.ScreenShot.setImageBitmap(bm);
        Log.i("data.le", "pathList.get(position):"+pathList.get(position));
        return convertView;
    }
    
    /**
     * Reloads the paths for the new id into the list that getCount and getView read.
     */
    public void upData(String id){
        pathList = searchTheFile(id); 
    }

    /**
     * Asks Utils for the screenshot paths of id with mode 1, while GallaryNewAdapter passes mode
     * 2.
     */
    List<String> searchTheFile(String id) {
    	return Utils.getScreenShotImagePath(id, 1);
    }

    class ViewHolder {
        public ImageView ScreenShot;
    }
}
