/*
 * Lists voices in a header/footer-capable adapter backed by a mixed list, items. Index 0 always
 * holds the Integer headerType marker. After it come the VoiceData entries, or, when none are
 * given, the Integer addType marker. getItemType maps each entry to a view type,
 * createItemViewHolder inflates the matching layout and bindItemViewHolder fills it. The header
 * shows the first synthesized voice and an add button when editable. Both add buttons call
 * getRealCount, which enforces a limit of 20 voices before opening the add-voice screen.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.view.HeaderFooterRecyclerAdapter;
import com.cydalin.ui.view.VoiceItemView;

import java.util.ArrayList;
import java.util.List;

public class VoiceListAdapter extends HeaderFooterRecyclerAdapter {
    private LayoutInflater inflater;
    private Context context;
    ArrayList<VoiceViewHolder> voiceHolders = new ArrayList<>();

    /**
     * Mixed list of Integer markers and VoiceData; getContentItemCount and getItemType index it
     * directly.
     */
    private List<Object> items;
    /**
     * These three values serve both as view-type ids and as the marker objects stored in items.
     */
    private int headerType = 1;
    private int voiceType = 2;
    private int addType = 3;
    /**
     * Owned copy of the synthesized voices; only element 0 is displayed, in the header.
     */
    private List<VoiceData> synthesizedVoices;
    private boolean editable = false;
    private ItemLongClickListener itemLongClickListener;
    private String voiceSource = null;

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public VoiceListAdapter(Context context, String voiceSource) {
        this.context = context;
        this.voiceSource = voiceSource;
        inflater = LayoutInflater.from(this.context);
        synthesizedVoices = new ArrayList<>();
        items = new ArrayList<>();
    }

    /**
     * Counts only VoiceData entries, so the markers are excluded. For example, the header plus 20
     * voices gives a count of 20 and shows the limit toast, while 19 voices opens the add-voice
     * screen with voiceSource.
     */
    private void getRealCount() {
        int realCount = 0;
        for (Object o : items) {
            if (o instanceof VoiceData) {
                realCount++;
            }
        }
        if (realCount >= 20) {
            ToastUtil.showLong(context, R.string.voice_synthetic_save_fail_limit);
        } else {
            AppNavigator.openMdbAddVoice(context, voiceSource);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DefaultVoiceViewHolder) {
            DefaultVoiceViewHolder defaultHolder = (DefaultVoiceViewHolder) holder;
            defaultHolder.status.setVisibility(View.GONE);
            // Without synthesized voices the title and default item are hidden and binding stops
            // here.
            if (synthesizedVoices == null || synthesizedVoices.size() == 0) {
                defaultHolder.title.setVisibility(View.GONE);
                defaultHolder.defaultVoiceItem.setVisibility(View.GONE);
                return;
            }
            defaultHolder.title.setVisibility(View.VISIBLE);
            defaultHolder.defaultVoiceItem.setVisibility(View.VISIBLE);
            VoiceData defaultVoice = synthesizedVoices.get(0);
            defaultHolder.defaultVoiceItem.setContent(defaultVoice);
            // The header copy of the voice hides the sync status, divider and add-time text.
            defaultHolder.defaultVoiceItem.setSynStatus(false);
            defaultHolder.defaultVoiceItem.setDividerVisible(false);

            defaultHolder.defaultVoiceItem.setIsShowAddTimeTV(false);
            defaultHolder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getRealCount();
                }
            });
            // The header's add button is visible only in edit mode.
            defaultHolder.addButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        } else if (holder instanceof VoiceViewHolder) {
            // Here position indexes items directly, so the first voice sits at position 1, right
            // after the header marker.
            VoiceData item = (VoiceData) items.get(position);
            // Only the first voice row hides its divider.
            if (position == 1) {
                ((VoiceViewHolder) holder).voiceItem.setDividerVisible(false);
            } else {
                ((VoiceViewHolder) holder).voiceItem.setDividerVisible(true);
            }
            ((VoiceViewHolder) holder).voiceItem.setTag(item.getId());
            ((VoiceViewHolder) holder).voiceItem.setContent(item);
            // In edit mode a long press calls the listener without a null check, so
            // setItemLongClickListener must have been called first. Returning false leaves the
            // event unconsumed.
            if (editable) {
                ((VoiceViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        itemLongClickListener.onItemLongClick(v, position);
                        return false;
                    }
                });
            } else {
                ((VoiceViewHolder) holder).itemView.setOnLongClickListener(null);
            }
        } else {
            ((AddVoiceViewHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //增加留言前 判断当前的数量是否到达限制 如果到达限制则显示toast
                    getRealCount();
                }
            });
        }

    }


    private class DefaultVoiceViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status;
        VoiceItemView defaultVoiceItem;
        ImageButton addButton;

        public DefaultVoiceViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(androidx.core.R.id.title);
            TextView subTitle = (TextView) view.findViewById(R.id.title2);
            status = (TextView) view.findViewById(R.id.tv_status);
            defaultVoiceItem = (VoiceItemView) view.findViewById(R.id.mdb_voice_defaul);
            addButton = (ImageButton) view.findViewById(R.id.btn_add);

        }
    }

    public class VoiceViewHolder extends RecyclerView.ViewHolder {
        public VoiceItemView voiceItem;

        public VoiceViewHolder(View view) {
            super(view);
            voiceItem = (VoiceItemView) view.findViewById(R.id.mdb_voice_list);
            TextView status = (TextView) view.findViewById(R.id.tv_status);

            // Stores the holder as the view's tag so it can be fetched back from the view.
            view.setTag(this);
        }
    }


    private class AddVoiceViewHolder extends RecyclerView.ViewHolder {
        View addButton;

        public AddVoiceViewHolder(View view) {
            super(view);
            addButton = view.findViewById(R.id.add_voice_btn);
        }
    }

    @Override
    public int getItemType(int position) {
        // Position 0 is the header whatever it holds; later non-VoiceData entries (the addType
        // marker) become the add row.
        Object o = items.get(position);
        if (position == 0) {
            return headerType;
        } else if (o instanceof VoiceData) {
            return voiceType;
        } else {
            return addType;
        }
    }

    @Override
    public int getContentItemCount() {
        // The count includes the marker entries, for example the header plus three voices gives 4.
        return items.size();
    }

    /**
     * Copies synItems into the owned list, then rebuilds items; a null or empty synItems leaves
     * the header without a default voice.
     */
    public void setItemsWithSynthesized(List<VoiceData> items, List<VoiceData> synItems) {
        synthesizedVoices.clear();
        if (synItems != null && !synItems.isEmpty()) {
            synthesizedVoices.addAll(synItems);
        }
        setItems(items);
    }

    /**
     * No refresh is triggered, so the change shows on the next bind, for example after setItems.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * For example, null gives [headerType, addType] (header and add row), while two voices give
     * [headerType, v1, v2] with no add row.
     */
    public void setItems(List<VoiceData> items) {
        this.items.clear();
        this.items.add(headerType);
        if (items != null) {
            this.items.addAll(items);
        }
        if (items == null || items.size() == 0) {
            this.items.add(addType);
        }
        notifyDataSetChanged();
    }


    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {

        if (viewType == headerType) {
            View defaultView = inflater.inflate(R.layout.mdb_defaul_voice_item, parent, false);
            DefaultVoiceViewHolder defaultVoiceViewHolder = new DefaultVoiceViewHolder(defaultView);
            return defaultVoiceViewHolder;
        } else if (viewType == voiceType) {
            View voiceView = inflater.inflate(R.layout.mdb_list_voice_item, parent, false);
            VoiceViewHolder voiceViewHolder = new VoiceViewHolder(voiceView);
            voiceHolders.add(voiceViewHolder);
            voiceViewHolder = new VoiceViewHolder(voiceView);
            return voiceViewHolder;
        } else if (viewType == addType) {
            View addView = inflater.inflate(R.layout.view_add_voice_item, parent, false);
            AddVoiceViewHolder addVoiceViewHolder = new AddVoiceViewHolder(addView);
            return addVoiceViewHolder;
        }

        // An unknown view type yields no holder.
        return null;
    }
}
