// Small working replacement for the support-v7 RecyclerView: a horizontal scroll view over a
// LinearLayout that holds one bound view per adapter item, in a row (the app's only
// LinearLayoutManager is HORIZONTAL).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's RecyclerView, which extends ViewGroup and creates views only for visible
 * items while recycling them, this stub creates and keeps one view per adapter item.
 */
public class RecyclerView extends FrameLayout {

    private LayoutManager mLayout;
    private Adapter mAdapter;
    /**
     * This is null until set, so adds are not animated. The library uses a default item animator.
     */
    private ItemAnimator mItemAnimator;
    /** Made when the layout manager is set. */
    private HorizontalScrollView mScroller;
    /** Holds the items' views in adapter order. */
    private LinearLayout mItems;
    /** One holder per adapter item, in adapter order. */
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        removeAllViews();
        mHolders.clear();
        mItems = new LinearLayout(getContext());
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        mScroller = new HorizontalScrollView(getContext());
        mScroller.addView(mItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        syncItems();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        if (mItems != null) {
            mItems.removeAllViews();
        }
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        syncItems();
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public void scrollToPosition(int position) {
        if (mScroller == null || position < 0 || position >= mHolders.size()) {
            return;
        }
        mScroller.scrollTo(mHolders.get(position).itemView.getLeft(), 0);
    }

    /** A new item at position: a new holder and view there, the others rebound. */
    void onItemInserted(int position) {
        if (mItems == null || position < 0 || position > mHolders.size()) {
            syncItems();
            return;
        }
        ViewHolder holder = createHolder(position);
        int index = position < mHolders.size()
                ? mItems.indexOfChild(mHolders.get(position).itemView) : mItems.getChildCount();
        mItems.addView(holder.itemView, index);
        mHolders.add(position, holder);
        // Every item is rebound here. After notifyItemInserted the library binds only the new item
        // and does not rebind the shifted ones.
        syncItems();
        if (mItemAnimator != null) {
            mItemAnimator.animateAdd(holder);
        }
    }

    /** The item at position is gone: its view leaves, the others are rebound. */
    void onItemRemoved(int position) {
        if (mItems == null || position < 0 || position >= mHolders.size()) {
            return;
        }
        ViewHolder holder = mHolders.remove(position);
        mItems.removeView(holder.itemView);
        // Likewise, the remaining items are rebound, which the library does not do after
        // notifyItemRemoved.
        syncItems();
    }

    /**
     * Makes the holders match the adapter (one per item, of the item's view type) and binds every
     * item, so each holder is bound with its current position.
     */
    void syncItems() {
        if (mItems == null || mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            if (i < mHolders.size()) {
                ViewHolder old = mHolders.get(i);
                if (old.mItemViewType != type) {
                    ViewHolder holder = createHolder(i);
                    int index = mItems.indexOfChild(old.itemView);
                    mItems.removeView(old.itemView);
                    mItems.addView(holder.itemView, index);
                    mHolders.set(i, holder);
                }
            } else {
                ViewHolder holder = createHolder(i);
                mItems.addView(holder.itemView);
                mHolders.add(holder);
            }
        }
        while (mHolders.size() > count) {
            mItems.removeView(mHolders.remove(mHolders.size() - 1).itemView);
        }
        for (int i = 0; i < count; i++) {
            mAdapter.onBindViewHolder(mHolders.get(i), i);
        }
    }

    private ViewHolder createHolder(int position) {
        int type = mAdapter.getItemViewType(position);
        ViewHolder holder = mAdapter.onCreateViewHolder(mItems, type);
        holder.mItemViewType = type;
        return holder;
    }

    public static abstract class LayoutManager {
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.syncItems();
            }
        }

        public final void notifyItemInserted(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.onItemInserted(position);
            }
        }

        public final void notifyItemRemoved(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.onItemRemoved(position);
            }
        }
    }

    /** Animates an item's view when it is added. */
    public static abstract class ItemAnimator {
        public abstract void animateAdd(ViewHolder holder);
    }
}
