// Stand-in for androidx.recyclerview's RecyclerView: a framework ScrollView holding every item of its adapter in a GridLayout.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;

    private final GridLayout items;
    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new GridLayout(context);
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Unlike the library, this makes every item view at once and never recycles one; a null
     * adapter throws here.
     */
    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        items.removeAllViews();
        items.setColumnCount(layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1);
        for (int position = 0; position < adapter.getItemCount(); position++) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            items.addView(adapter.createAndBind(items, position), params);
        }
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Only setAdapter reads this here, so set it first; the library applies it whenever it is set.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** The adapter position of an item view, or NO_POSITION when it is not one of this list's items. */
    public int getChildAdapterPosition(View child) {
        return items.indexOfChild(child);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        View createAndBind(ViewGroup parent, int position) {
            VH holder = onCreateViewHolder(parent, 0);
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
