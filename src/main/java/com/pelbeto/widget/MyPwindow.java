/*
 * Shows a short text message as a Toast built from the dialog_toast layout. The text is set with
 * setContentText and read each time showToast runs.
 */
package com.pelbeto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbeto.R;

public class MyPwindow {

    private PopupWindow pwindow;
    private Context context;
    private View parent;
    private String content;

    public MyPwindow(Context context, View parent) {
        this.context = context;
        this.parent = parent;
        // Starts with no text, so showToast can be called before setContentText.
        content = "";
    }

    /**
     * Shows dialog_toast as a toast, its text the current content.
     */
    public void showToast() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_toast, null);
        TextView text = (TextView) view.findViewById(R.id.content);
        text.setText(content);
        // Each call builds a new view and a new Toast; the duration stays at Toast's default.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.show();
    }

    public void setContentText(String content) {
        this.content = content;
    }
}
