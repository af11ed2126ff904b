/*
 * Maps adapter positions onto three regions in order: headers, data items, then footers.
 * getItemViewType decides the region, onCreateViewHolder makes a holder for it, and
 * onBindViewHolder binds only item rows through convert; header and footer views are shown as they
 * are. getItem, removeItem, refreshItem and the click listeners all work in data positions, adding
 * or subtracting the header count when talking to RecyclerView. data is the caller's own list, so
 * changes made to it directly need notifyDataChanged.
 */
package com.cydalin.ui.view.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over a list of items, each row inflated from one layout and bound by convert.
 * Header views come before the rows and footer views after them; the positions handed to the
 * item listeners and to getItem are positions in the data list.
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseSelectViewHolder> extends RecyclerView.Adapter<BaseSelectViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    /**
     * View types are 0 for items, 1000 plus the index for each header and 2000 plus the index for
     * each footer. Each header and footer therefore gets its own type and its own holder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER_BASE = 1000;
    private static final int TYPE_FOOTER_BASE = 2000;

    protected final int layoutResId;
    protected List<T> data;
    protected Context context;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list becomes an empty one, so the size checks below never meet null.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /**
     * Called only for item rows, with the item at that row's data position.
     */
    protected abstract void convert(VH helper, T item);

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * Null when position is outside the data list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    /**
     * The adapter position of item (headers counted), or -1 when it is not in the list.
     */
    public int getItemPosition(T item) {
        int index = data.indexOf(item);
        // For example, with 2 headers an item at data index 3 sits at adapter position 5.
        return index < 0 ? -1 : index + headerViews.size();
    }

    public void removeItem(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        // Shifted by the header count because RecyclerView counts the headers as rows.
        notifyItemRemoved(position + headerViews.size());
    }

    /**
     * Takes a data position and does no range check of its own.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position + headerViews.size());
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + data.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER_BASE + position;
        }
        // Example with 2 headers, 3 items and 1 footer: positions 0 and 1 give 1000 and 1001,
        // positions 2 to 4 are items, and position 5 gives footer 5 - 2 - 3 = 0, so type 2000.
        int footer = position - headerViews.size() - data.size();
        if (footer >= 0) {
            return TYPE_FOOTER_BASE + footer;
        }
        return TYPE_ITEM;
    }

    @Override
    public BaseSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when onAttachedToRecyclerView has not set one yet.
        if (context == null) {
            context = parent.getContext();
        }
        // Footers are tested first because their base is higher; a footer type would also pass the
        // header test.
        if (viewType >= TYPE_FOOTER_BASE) {
            return new BaseSelectViewHolder(detach(footerViews.get(viewType - TYPE_FOOTER_BASE)));
        }
        if (viewType >= TYPE_HEADER_BASE) {
            return new BaseSelectViewHolder(detach(headerViews.get(viewType - TYPE_HEADER_BASE)));
        }
        View itemView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        final BaseSelectViewHolder holder = new BaseSelectViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 for a holder that has no position, for example one
                // being removed. The result then goes negative and the range check drops the tap,
                // as it drops any tap beyond the data.
                int position = holder.getAdapterPosition() - headerViews.size();
                if (onItemClickListener != null && position >= 0 && position < data.size()) {
                    onItemClickListener.onItemClick(BaseRecyclerAdapter.this, v, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition() - headerViews.size();
                if (onItemLongClickListener != null && position >= 0 && position < data.size()) {
                    return onItemLongClickListener.onItemLongClick(BaseRecyclerAdapter.this, v, position);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseSelectViewHolder holder, int position) {
        // Header and footer rows are left with the content they were given.
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        // The header count is subtracted to reach the index in the data list.
        convert((VH) holder, data.get(position - headerViews.size()));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (context == null) {
            context = recyclerView.getContext();
        }
    }

    /**
     * A header or footer inflated with no parent has no layout params; it spans the list's width (a
     * layout manager's default params would wrap it to its content, squeezing its text to nothing).
     */
    private static View detach(View view) {
        // A View can have only one parent, and adding one that still has a parent throws
        // IllegalStateException. So the view is first taken from any earlier parent, for example
        // when its holder is created again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }
}
