/*
 * Full-screen dialog that pages through the image paths Utils returns for a call id, showing a
 * position counter and a delete button. The four-argument constructor inflates the layout and
 * calls initUI, which fills the path list by shoot type, wraps it in a FilePagerAdapter and opens
 * the pager at the given index. The adapter's page-change callback keeps currentItem and the
 * counter in step, and its image-click callback toggles the title and delete bars. A delete click
 * passes the current path to Utils, removes the list entry, refreshes the pager and counter, then
 * reports the index to the delete listener.
 */
package com.pelbeto.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.utils.Utils;
import com.lib.PinchImageView.PinchImageView;
import com.lib.PinchImageView.PinchImageViewPager;
import com.lib.PinchImageView.PinchImageViewPagerAdapter;
import com.lib.imagesee.BasePagerAdapter;
import com.lib.imagesee.FilePagerAdapter;
import com.lib.imagesee.GalleryViewPager;
import com.lib.imagesee.onImageClikListiner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyImageViewDialog extends Dialog implements
        View.OnClickListener  {

    private Context mContext;
    private GalleryViewPager mViewPager;
    Intent mIntent;
    RelativeLayout rlTitle,rlDelete;
    int toatal;
    ImageView ivBack,ivDeleteOne;
    List<String> imagePath;
    String callId;
    int isShootType;
    File[] files;
    PinchImageViewPager pager;
    // 缓存
    final LinkedList<PinchImageView> viewCache = new LinkedList<PinchImageView>();
    boolean isFullScreen=true;
    FilePagerAdapter pagerAdapter;
    private int currentItem;
    PinchImageViewPagerAdapter PinAdapter;
    private onDeleteListener deleteListener;

    /**
     * This constructor and the cancelable one skip inflation and initUI, so the views, list and
     * adapter stay null.
     */
    public MyImageViewDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * currenItem is the starting page; isShoot 1 requests path type 1 from Utils, and any other
     * value requests type 2.
     */
    public MyImageViewDialog(Context context,int currenItem,String call,int isShoot) {
        super(context, R.style.dialog_fullscreen);
        Log.i("dxsdxs", call + "---" + currenItem);
        this.currentItem=currenItem;
        this.callId=call;
        this.mContext=context;

        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_imagegallay, null);
        this.setContentView(view);
        this.isShootType=isShoot;
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_normal);
        initUI(currentItem, view);
    }

    public MyImageViewDialog(Context context, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initUI(int id,View view) {

        imagePath=new ArrayList<String>();
        rlTitle = (RelativeLayout) view.findViewById(R.id.rl_title_screen);
        // These two lookups go through the dialog rather than view, which works because
        // setContentView ran before initUI.
        rlDelete=(RelativeLayout)findViewById(R.id.rl_delete);
        ivDeleteOne=(ImageView)findViewById(R.id.iv_delete_one);
        ivDeleteOne.setOnClickListener(this);
        ivBack = (ImageView) rlTitle.findViewById(R.id.iv_title_back);
        if (isShootType==1) {
            imagePath.addAll(Utils.getScreenShotImagePath(callId,1));
        }else {
            imagePath.addAll(Utils.getScreenShotImagePath(callId,2));
        }
        pagerAdapter = new FilePagerAdapter(mContext, imagePath);
        pagerAdapter.setOnImageClickListeneer(mOnImageClikListiner);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                currentItem = currentPosition;
                updateProgress();
            }
        });
        Log.i("dxsdxs", callId + "---" + id);
        mViewPager = (GalleryViewPager) view.findViewById(R.id.viewer);
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(id);

        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finishActivity();
                break;
            case R.id.iv_delete_one:
                // The path is read before its list entry is removed. currentItem is not changed
                // here; it keeps its value until the adapter's page-change callback reports a new
                // position.
                Utils.deleteScreenShotImage(imagePath.get(currentItem));
                imagePath.remove(currentItem);
                pagerAdapter.notifyDataSetChanged();
                updateProgress();
                // setOnDeleteListener must have been called before any delete click.
                deleteListener.delete(currentItem);
                break;
            default:
                break;
        }
    }

    public void setOnDeleteListener(onDeleteListener listener){
        this.deleteListener=listener;
    }

    void updateProgress(){
        toatal=imagePath.size();
        // For example, currentItem 0 with four paths shows (1/4).
        String rate = "("+(currentItem +1)+"/"+toatal+")";
        TextView txProgress=(TextView)rlTitle.findViewById(R.id.tx_progress);
        txProgress.setText(rate);
    }



    void finishActivity(){
        // The check means dismiss runs only while the dialog is showing.
        if (isShowing()) {
            dismiss();
        }
    }

    private onImageClikListiner mOnImageClikListiner = new onImageClikListiner() {

        @Override
        public void onPagerDestroy() {
            // Closes the dialog through the same method the back button uses.
            finishActivity();
        }

        @Override
        public void onPhotoClicked() {
            // isFullScreen starts true, so the first photo tap shows both bars and the next tap
            // hides them.
            isFullScreen = !isFullScreen;
            if (isFullScreen) {
                rlTitle.setVisibility(View.GONE);
                rlDelete.setVisibility(View.GONE);
            } else {
                rlTitle.setVisibility(View.VISIBLE);
                rlDelete.setVisibility(View.VISIBLE);
            }
        }

    };

    public interface onDeleteListener{
        public void delete(int position);
    }
}
