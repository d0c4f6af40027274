/*
 * Stand-in for the support library's LinearLayoutManager (see RecyclerView beside it): it tells
 * the RecyclerView replacement which way to lay out its row.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    final int orientation;

    /**
     * reverseLayout is ignored here. The support library's manager lays items out in reverse when
     * it is true.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
