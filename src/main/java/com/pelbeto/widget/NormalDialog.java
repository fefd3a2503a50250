package com.pelbeto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbeto.R;

/**
 * The app's one dialog, in four forms: a question with OK and cancel (showNormalDialog), a loading
 * spinner under the title (showLoadingDialog, or style 2), a prompt with only OK (style 5) and the
 * device's versions (showDeviceInfoDialog). showDialog() picks the form set by setStyle.
 */
public class NormalDialog extends Dialog {
    /**
     * Any style value other than 2 and 5 also shows OK and cancel.
     */
    private static final int STYLE_NORMAL = 1;
    public static final int STYLE_LOADING = 2;
    public static final int STYLE_PROMPT = 5;

    private Context mContext;
    private String title = "";
    private String content = "";
    private String btOk = "";
    private String btCancel = "";
    private int style = STYLE_NORMAL;

    private TextView tx_title, tx_content;
    private ProgressBar pb_loading;
    private LinearLayout ll_buttons;
    private Button bt_ok, bt_cancel;

    private OnButtonOkListener onButtonOkListener;

    public NormalDialog(Context context) {
        super(context);
        this.mContext = context;
        // Must come before setContentView, or the window throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_ui1_dialog_normal, null);
        setContentView(view);
        tx_title = (TextView) view.findViewById(R.id.tx_ui1_dialog_title);
        tx_content = (TextView) view.findViewById(R.id.tx_ui1_dialog_content);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_ui1_dialog_loading);
        ll_buttons = (LinearLayout) view.findViewById(R.id.ll_ui1_dialog_buttons);
        bt_ok = (Button) view.findViewById(R.id.btn_ui1_dialog_ok);
        bt_cancel = (Button) view.findViewById(R.id.btn_ui1_dialog_cancel);
        // The listener is read at click time, so one set after show still counts.
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before the listener runs, so a listener that shows this dialog again is
                // not undone by this dismiss.
                dismiss();
                if (onButtonOkListener != null) {
                    onButtonOkListener.onClick();
                }
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(), unlike dismiss(), also reaches any OnCancelListener, as Back does.
                cancel();
            }
        });
    }

    /**
     * An empty button text falls back to the usual "OK" / "Cancel".
     */
    public NormalDialog(Context context, String title, String content, String btOk, String btCancel) {
        this(context);
        // These fields are only read by the show methods; changes after show take effect at the
        // next show.
        this.title = title;
        this.content = content;
        this.btOk = btOk;
        this.btCancel = btCancel;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stored for the custom title view at the next show, since the window title was
        // removed. Null becomes "", which hides the title.
        this.title = title == null ? "" : title.toString();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(mContext.getResources().getString(titleId));
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setOnButtonOkListener(OnButtonOkListener onButtonOkListener) {
        this.onButtonOkListener = onButtonOkListener;
    }

    /**
     * Shows the form chosen by setStyle: 2 loading, 5 prompt, anything else OK and cancel.
     */
    public void showDialog() {
        // The style is read here, so setStyle must come before showDialog.
        switch (style) {
            case STYLE_LOADING:
                showLoadingDialog();
                break;
            case STYLE_PROMPT:
                showPromptDialog();
                break;
            default:
                showNormalDialog();
                break;
        }
    }

    /**
     * Title, content, OK and cancel. OK closes the dialog and calls the OK listener; cancel (or
     * Back) cancels it.
     */
    public void showNormalDialog() {
        setTexts(title, content);
        pb_loading.setVisibility(View.GONE);
        ll_buttons.setVisibility(View.VISIBLE);
        // A null or "" button text falls back to R.string.ensure; the cancel button falls back to
        // R.string.cancel.
        bt_ok.setText(btOk == null || btOk.equals("") ? mContext.getResources().getString(R.string.ensure) : btOk);
        bt_cancel.setText(btCancel == null || btCancel.equals("") ? mContext.getResources().getString(R.string.cancel) : btCancel);
        bt_cancel.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * The title over a spinner, without buttons; Back cancels it, which reaches the
     * OnCancelListener.
     */
    public void showLoadingDialog() {
        // Content is blanked only in the view; the stored content stays for a later normal dialog.
        setTexts(title, "");
        pb_loading.setVisibility(View.VISIBLE);
        ll_buttons.setVisibility(View.GONE);
        show();
    }

    /**
     * The device's firmware, uboot, kernel and rootfs versions, with one OK button.
     */
    public void showDeviceInfoDialog(String cur, String uboot, String kernel, String rootfs) {
        // Overwrites title and content, so a later showNormalDialog on this dialog shows the
        // versions too.
        title = mContext.getResources().getString(R.string.device_info);
        // The format resource takes the four versions in this order.
        content = mContext.getResources().getString(R.string.ui1_device_info_content, cur, uboot, kernel, rootfs);
        showPromptDialog();
    }

    private void showPromptDialog() {
        setTexts(title, content);
        pb_loading.setVisibility(View.GONE);
        ll_buttons.setVisibility(View.VISIBLE);
        bt_ok.setText(btOk == null || btOk.equals("") ? mContext.getResources().getString(R.string.ensure) : btOk);
        // With cancel hidden, OK is the only button; Back still cancels.
        bt_cancel.setVisibility(View.GONE);
        show();
    }

    private void setTexts(String title, String content) {
        tx_title.setText(title);
        // A null or "" text hides its view so no blank line is left.
        tx_title.setVisibility(title == null || title.equals("") ? View.GONE : View.VISIBLE);
        tx_content.setText(content);
        tx_content.setVisibility(content == null || content.equals("") ? View.GONE : View.VISIBLE);
    }

    public interface OnButtonOkListener {
        void onClick();
    }
}
