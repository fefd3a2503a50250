// Small working replacement for the image-see gallery library: a pager adapter over a list of
// pictures that reports the page shown (as the pager makes it its primary item).
package com.lib.imagesee;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {
    protected final Context mContext;
    protected final List<String> mResources;
    private int mCurrentPosition = -1;
    private OnItemChangeListener mOnItemChangeListener;
    private boolean mChanging;

    public BasePagerAdapter(Context context, List<String> resources) {
        mContext = context;
        mResources = resources;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    /**
     * A page change that a change of the list causes is reported after the caller's own work (a
     * post), so a caller that removes a page still reads the index it removed.
     */
    @Override
    public void notifyDataSetChanged() {
        mChanging = true;
        try {
            super.notifyDataSetChanged();
        } finally {
            mChanging = false;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (mOnItemChangeListener != null) {
                if (mChanging) {
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentPosition == position && mOnItemChangeListener != null) {
                                mOnItemChangeListener.onItemChange(position);
                            }
                        }
                    });
                } else {
                    mOnItemChangeListener.onItemChange(position);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Every page is made again after a change of the list, so a removed picture leaves. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }
}
