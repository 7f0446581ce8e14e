/*
 * Stand-in for the v7 support library's RecyclerView, which no registry here serves: a vertical
 * LinearLayout that holds one bound row per adapter item and follows the adapter's insert and
 * remove notifications.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    public static final int NO_POSITION = -1;

    private Adapter adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Ignored in this stub, as are the two setters below; the support library's RecyclerView needs
     * its layout manager to place rows.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                insertRow(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void insertRow(int position) {
        ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
        holder.recyclerView = this;
        adapter.onBindViewHolder(holder, position);
        addView(holder.itemView, position);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Adds the row at once here, where the support library applies the change on a later
         * layout pass.
         */
        public final void notifyItemInserted(int position) {
            if (recyclerView != null) {
                recyclerView.insertRow(position);
            }
        }

        public final void notifyItemRemoved(int position) {
            if (recyclerView != null) {
                recyclerView.removeViewAt(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return recyclerView == null ? NO_POSITION : recyclerView.indexOfChild(itemView);
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }
}
