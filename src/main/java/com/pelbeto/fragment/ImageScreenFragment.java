/*
 * Shows saved screenshot images in a grid and lets the user select some or all of them, then
 * delete the selection after a confirmation dialog. onCreateView registers for sticky EventBus
 * events before initUI, so a stored wandh reaches onEvent first and supplies the screen size, call
 * id and screen type that the ImageBrowserAdapter is built with. The adapter reports selection
 * changes through a listener that keeps imagePaths in step, and the delete, cancel and select-all
 * controls act on that list. The fragment unregisters from EventBus in onStop.
 */
package com.pelbeto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.adapter.ImageBrowserAdapter;
import com.pelbeto.entity.wandh;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;
import com.pelbeto.widget.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * 图片截屏fragment
 */
public class ImageScreenFragment extends Fragment implements View.OnClickListener {
    String callId;
    int ScreenType;
    private Context context;

    /**
     * Each select-all press flips this flag, and cancel or a finished delete resets it to false so
     * that the next press selects everything.
     */
    private boolean isSelsectAll = false;
    private ImageView delete;
    private Button btnCancel, btnSelectAll;
    private RelativeLayout rlScreenshotAll;
    GridView imageGV;

    /**
     * Holds the paths currently selected in the adapter, filled by the listener below;
     * deleteImageFile deletes exactly these.
     */
    private List<String> imagePaths = new LinkedList<String>();
    private TextView txEmptyImage;
    ImageBrowserAdapter adapter;
    int screenWidth,screenHeight;

    private LinearLayout layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_screen, container, false);
        context = getActivity();
        // Must come before initUI, because registering with a sticky event delivers the stored
        // wandh to onEvent at once, and the adapter needs those values.
        EventBus.getDefault().registerSticky(this);
        initUI(view);
        return view;
    }

    /**
     * 初始化View
     */
    private void initUI(View view) {
        imageGV = (GridView) view.findViewById(R.id.gv_list_grid);
        layout = (LinearLayout) view.findViewById(R.id.ll_sreenshot_background);
        // ScreenType 1 gets the alpha background colour, and other types keep the colour from the
        // layout.
        if (ScreenType==1){
            layout.setBackgroundColor(Utils.getColorByResouce(R.color.alpha));
        }

        txEmptyImage = (TextView) view.findViewById(R.id.tx_emptyimage);
        rlScreenshotAll = (RelativeLayout) view.findViewById(R.id.rl_screenshot_alldelete);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnSelectAll = (Button) view.findViewById(R.id.btn_selectall);
        delete = (ImageView) view.findViewById(R.id.iv_delete_one);

        // Receives whatever onEvent stored; if no wandh was posted, callId is still null and the
        // sizes and type are zero.
        adapter = new ImageBrowserAdapter(context,callId,screenWidth,screenHeight,ScreenType);
        adapter.setScreenShotImageDeleteListener(listener);
        // With an empty adapter the grid hides itself and txEmptyImage is shown instead.
        imageGV.setEmptyView(txEmptyImage);
        imageGV.setAdapter(adapter);

        btnCancel.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    /**
     * 接收上一界面传递过来的屏幕尺寸、ID和类型
     */
    public void onEvent(wandh sticky) {
        screenWidth = sticky.getScreenW();
        screenHeight = sticky.getScreenH();
        callId = sticky.getCallId();
        ScreenType=sticky.getScreenType();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_one:
                deleteImageFile();
                break;
            case R.id.btn_cancel:
                // Cancel hides the delete bar, drops the selection both here and in the adapter,
                // and resets the select-all toggle so the two stay consistent.
                rlScreenshotAll.setVisibility(View.GONE);
                imagePaths.clear();
                adapter.deleteCancel();
                isSelsectAll = false;
                break;
            case R.id.btn_selectall:
                isSelsectAll = !isSelsectAll;
                if (isSelsectAll){
                    adapter.selecteAll();
                }else {
                    adapter.cancelSelectAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除选中的图片文件
     */
    private void deleteImageFile() {
        // With nothing selected, the only result is a toast shown for 2000 ms.
        if(imagePaths.size()<=0){
            T.show(context, Utils.getStringForId(R.string.selecte_least_one),2000);
        }else{
            // The message formats delete_this with the count, so three selected images put 3 into
            // the string.
            final NormalDialog dialog = new NormalDialog(context, context.getResources().getString(R.string.delete),String.format(Utils.getStringForId(R.string.delete_this), imagePaths.size()), context.getResources().getString(R.string.delete), context.getResources().getString(R.string.cancel));
            dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener(){
                @Override
                public void onClick() {
                    // The refresh, leaving select mode and hiding the bar all run once per path,
                    // so for three paths the adapter updates three times.
                    for (String path: imagePaths) {
                        Utils.deleteScreenShotImage(path);
                        adapter.updateData();
                        adapter.existSelectMode();
                        rlScreenshotAll.setVisibility(View.GONE);
                    }
                    // The list is cleared after the loop rather than inside it, because removing
                    // entries while iterating a LinkedList throws ConcurrentModificationException.
                    imagePaths.clear();
                    isSelsectAll = false;
                }
            });
            dialog.showDialog();
        }
    }

    /**
     * The adapter calls these methods as the user selects, long-presses, deselects or selects
     * everything, and each one updates imagePaths.
     */
    private ImageBrowserAdapter.screenShotImageDeleteListener listener = new ImageBrowserAdapter.screenShotImageDeleteListener() {
        @Override
        public void onImageSelect(String image) {
            imagePaths.add(image);
        }

        @Override
        public void onImageLongClick(String image) {
            // A long press both selects the image and shows the delete bar, which is how selection
            // mode begins.
            imagePaths.add(image);
            if(!rlScreenshotAll.isShown()){
                rlScreenshotAll.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onImageCancel(String image) {
            // Removes only the first entry equal to this path.
            imagePaths.remove(image);
        }

        @Override
        public void onImageSelectAll(List<String> lists) {
            // The adapter's full list replaces the current one, so images chosen earlier are not
            // counted twice.
            imagePaths.clear();
            imagePaths.addAll(lists);
            Log.i("dxsdeletelist","全选："+lists.size());
        }
    };
}
