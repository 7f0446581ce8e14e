/*
 * Stand-in for the v7 support library's LinearLayoutManager, which no registry here serves; the
 * stand-in RecyclerView always lays its rows out in a vertical line.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
