/*
 * A dropdown list of OnePrepoint entries shown in a PopupWindow anchored to a parent view. The
 * constructor builds the inner adapter, then initPopWindow inflates the list layout, attaches the
 * adapter and click handler through initUI, and sizes the window. The width comes from the
 * parent's measured width, and the height is the row count times the height of one measured row.
 * Nothing appears until showMyListPop is called. A tap reaches the caller only through the
 * listener set by setOnListPopItemClickListner, which receives the tapped view, its position and
 * its item.
 */
package com.pelbeto.widget;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.entity.OnePrepoint;

import java.util.List;

public class MyListPopupWindow extends PopupWindow {

    private Context mContext;
    private View parent;
    private ListView PrepointList;
    private MyListAdapter adapter;
    private OnListPopItemClickListner listner;
    /**
     * A value of 1 hides the list's vertical scroll bar; any other value shows it.
     */
    private int type=0;
    public MyListPopupWindow(Context context, View parent,
                             List<OnePrepoint> data, int type) {
        super();
        this.mContext = context;
        this.parent = parent;
        this.type=type;
        // The adapter must exist before initPopWindow runs, because initUI attaches it and the
        // height calculation asks it for a row.
        adapter = new MyListAdapter(mContext, type, data);
        initPopWindow();
    }

    public void showMyListPop(int gravity, int x, int y) {
        this.showAtLocation(parent, gravity, x, y);
    }

    private void initUI(View inner) {
        PrepointList = (ListView) inner.findViewById(R.id.lv_prepoint_list);
        PrepointList.setAdapter(adapter);
        if(type==1){
            //去掉滚动条
            PrepointList.setVerticalScrollBarEnabled(false);
        }else{
            PrepointList.setVerticalScrollBarEnabled(true);
        }

        // The item passed on is taken from the list's own adapter at the tapped position. Taps do
        // nothing while no listener has been set.
        PrepointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (listner != null) {
                    listner.onClick(view, position, (OnePrepoint) parent.getAdapter().getItem(position));
                }
            }
        });
    }

    private void initPopWindow() {
        View popView = LayoutInflater.from(mContext).inflate(
                R.layout.prepoint_poplist_layout, null);
        this.setContentView(popView);
        initUI(popView);
        // The parent must already be laid out; a parent that has not been measured gives a width
        // of 0.
        this.setWidth(parent.getMeasuredWidth());

        // Popup height fits all rows, measured from the first row
        View v = adapter.getView(0, null, PrepointList);
        // The height assumes every row is as tall as the first one, and that data is not empty.
        // With an empty list, getView(0) calls data.get(0) and throws. Example: 4 items with a
        // first row of 48 px give a popup 192 px tall.
        v.measure(0, 0);
        int rowHeight=v.getMeasuredHeight();
        this.setHeight(adapter.getCount() * rowHeight);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popdown_up);
        this.setBackgroundDrawable(new PaintDrawable(00000000));
        this.setOutsideTouchable(true);
        this.update();
    }

    class ViewHolder {
        public TextView txEmail;
    }

    /**
     * Holds the caller's list itself rather than a copy. Rows show each item's name, and item ids
     * are simply the positions.
     */
    class MyListAdapter extends BaseAdapter {

        private Context mContext;
        private List<OnePrepoint> data;
        private int type;

        public MyListAdapter(Context context, int type, List<OnePrepoint> data) {
            this.mContext = context;
            this.type = type;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // once for each inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.popupwindow_listpop, null);
                holder = new ViewHolder();
                holder.txEmail = (TextView) convertView
                        .findViewById(R.id.tx_emails);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txEmail.setText(data.get(position).name);

            return convertView;
        }

    }

    public void setOnListPopItemClickListner(OnListPopItemClickListner listner) {
        this.listner = listner;
    }

    public interface OnListPopItemClickListner {
        void onClick(View v, int postion, OnePrepoint prepoint);
    }
}
