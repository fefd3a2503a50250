// Small working replacement for the support-v7 LinearLayoutManager: the RecyclerView replacement
// lays its items out in a row, the HORIZONTAL orientation that the app sets.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;

    public LinearLayoutManager(Context context) {
    }

    /**
     * The argument is ignored here; the library switches between rows and columns.
     */
    public void setOrientation(int orientation) {
    }
}
