/*
 * Multi-select list adapter for MusicData rows, showing name and formatted duration. Selection is
 * tracked twice: checkedPositions holds ticked row positions, and selectedList holds the chosen
 * items. Tapping a row's checkbox or the row body updates both and then hands selectedList to the
 * registered listener. When rows are rebound, each checkbox is set from checkedPositions.
 * setMusicList replaces the data and redraws.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.mdb.activity.MdbVoiceSelectActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Row positions currently ticked. This map, not the CheckBox widget, decides the checked state
     * when rows are rebound.
     */
    private Map<Integer, Boolean> checkedPositions = new HashMap<>();
    private ArrayList<MdbVoiceSelectActivity.MusicData> musicList = new ArrayList<>();
    /**
     * Selected items in tap order. The same list instance is returned by getSelectedItems and
     * passed to the listener, so holders of it see later changes.
     */
    private ArrayList<MdbVoiceSelectActivity.MusicData> selectedList = new ArrayList<>();
    private SelectionChangeListener selectionListener;

    public interface SelectionChangeListener{
        void onSelectionChanged(ArrayList<MdbVoiceSelectActivity.MusicData> musicData);
    }

    public void setMusicList(ArrayList<MdbVoiceSelectActivity.MusicData> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public ArrayList<MdbVoiceSelectActivity.MusicData> getSelectedItems(){
        return selectedList;
    }

    public void setSelectionListener(SelectionChangeListener listener){
        this.selectionListener = listener;
    }

    public MusicListAdapter(Context context, List<MdbVoiceSelectActivity.MusicData> selectedMusic) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int i) {
        return musicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MusicItemHolder musicItemHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.mdb_music_list_item, viewGroup, false);
            musicItemHolder = new MusicItemHolder();
            musicItemHolder.nameText = (TextView) view.findViewById(R.id.name_view);
            musicItemHolder.timeText = (TextView) view.findViewById(androidx.core.R.id.time);
            musicItemHolder.checkBox = (CheckBox)view.findViewById(R.id.select_check);
            musicItemHolder.musicLayout = (RelativeLayout)view.findViewById(R.id.music_layout);
            view.setTag(musicItemHolder);
        } else {
            musicItemHolder = (MusicItemHolder) view.getTag();
        }

        final MdbVoiceSelectActivity.MusicData musicData = (MdbVoiceSelectActivity.MusicData)getItem(position);
        musicItemHolder.nameText.setText(musicData.getName());
        musicItemHolder.timeText.setText(formatDuration((long) musicData.getTime()));
        // Both listeners are rebound on each getView so they capture this row's position and data
        // after recycling.
        musicItemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkbox = (CheckBox) view;
                // When onClick runs, the CheckBox has already toggled, so isChecked is the new
                // state and no redraw is needed.
                boolean changeState = checkbox.isChecked();
                if (changeState) {
                    selectedList.add(musicData);
                    checkedPositions.put(position, true);
                }
                else {
                    checkedPositions.remove(position);
                    for(int i=0;i<selectedList.size();i++) {
                        // Deselection matches by URL rather than by object identity.
                        if(selectedList.get(i).getUrl().equals(musicData.getUrl())) {
                            selectedList.remove(i);
                        }
                    }
                }
                // The listener is called without a null check, so setSelectionListener must be
                // called before any tap.
                selectionListener.onSelectionChanged(selectedList);
            }
        });
        musicItemHolder.musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row body toggles by the position map. notifyDataSetChanged then
                // rebinds the rows so the CheckBox shows the new state.
                boolean result = checkedPositions.containsKey(position);
                if (!result) {
                    selectedList.add(musicData);
                    checkedPositions.put(position, true);
                    notifyDataSetChanged();
                }else {
                    checkedPositions.remove(position);
                    for(int i=0;i<selectedList.size();i++) {
                        if(selectedList.get(i).getUrl().equals(musicData.getUrl())) {
                            selectedList.remove(i);
                        }
                    }
                    notifyDataSetChanged();
                }
                selectionListener.onSelectionChanged(selectedList);
            }
        });
        // The checkbox is set explicitly both ways because a recycled view may still show the
        // previous row's state.
        if((null != checkedPositions) && checkedPositions.containsKey(position)){
            musicItemHolder.checkBox.setChecked(true);
        } else {
            musicItemHolder.checkBox.setChecked(false);
        }
        return view;
    }

    /**
     * Treats duration as milliseconds and shows only minutes and seconds. For example,
     * 95000 renders as 01:35. A null duration throws on unboxing.
     */
    public static String formatDuration(Long duration) {
        long totalSeconds = duration / 1000;
        return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    class MusicItemHolder {
        TextView nameText;
        TextView timeText;
        CheckBox checkBox;
        RelativeLayout musicLayout;
    }
}
