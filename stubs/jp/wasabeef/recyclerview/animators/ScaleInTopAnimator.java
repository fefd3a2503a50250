// Small working replacement for the recyclerview-animators ScaleInTopAnimator: an added item's
// view grows from nothing to full size, pinned at its top edge.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleInTopAnimator extends RecyclerView.ItemAnimator {
    /**
     * Fixed, unlike the library, which uses getAddDuration().
     */
    private static final long ADD_DURATION = 120;

    @Override
    public void animateAdd(RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.setScaleX(0f);
        view.setScaleY(0f);
        // Posted so the view is laid out and its width is known for the pivot.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(0f);
                view.animate().scaleX(1f).scaleY(1f).setDuration(ADD_DURATION).start();
            }
        });
    }
}
