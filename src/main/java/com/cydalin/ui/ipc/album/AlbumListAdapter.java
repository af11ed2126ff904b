/*
 * Adapts album groups to list rows, each row an AlbumListItemView. A click listener is attached
 * once when a row is inflated, and each getView rebinds the row to its group. A cell click toggles
 * that item's selection in edit mode; otherwise it plays every item of the same media type across
 * all groups, starting from the clicked one.
 */
package com.cydalin.ui.ipc.album;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;
import com.cydalin.ui.ipc.album.data.AlbumGroup;
import com.cydalin.ui.ipc.album.data.AlbumItem;
import com.cydalin.ui.ipc.album.list.AlbumAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends AlbumAdapter<AlbumGroup> {

    public AlbumListAdapter(Fragment activity, List<AlbumGroup> entries, String deviceId) {
        super(activity, entries, deviceId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumGroup group = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_album_list_item, parent, false);
            // The listener is attached only on inflation and kept by recycled rows. It stays valid
            // because it uses the group the row passes at click time.
            if (convertView instanceof AlbumListItemView) {
                bindItemClickListener((AlbumListItemView) convertView);
            }
        }

        if (convertView instanceof AlbumListItemView) {
            ((AlbumListItemView) convertView).bind(group);
        }
        return convertView;
    }

    private void bindItemClickListener(AlbumListItemView albumItemView) {
        albumItemView.setOnItemClickListener(new AlbumListItemView.ItemClickListener() {

            @Override
            public void onItemClick(com.cydalin.ui.ipc.album.AlbumItemView view, AlbumGroup group, int position) {
                AlbumItem item = group.items.get(position);
                if (editMode) {
                    item.selected = !item.selected;
                    view.updateSelection();
                    listActivity.onSelectionChanged();
                } else {
                    // Builds the playback list in group order, filtered to the clicked item's
                    // media type. With groups [photo, video1] and [video2], clicking video2 gives
                    // [video1, video2] and index 1.
                    ArrayList<IPCAlbumEntry> allItems = new ArrayList<IPCAlbumEntry>();
                    for (AlbumGroup tmpGroup : entries) {
                        for (AlbumItem i : tmpGroup.items) {
                            if (i.fileType.type == item.fileType.type) {
                                allItems.add(i);
                            }
                        }
                    }
                    int index = allItems.indexOf(item);
                    playAlbum(allItems, index);
                }
            }
        });
    }
}
