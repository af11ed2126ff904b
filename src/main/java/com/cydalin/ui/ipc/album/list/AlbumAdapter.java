/*
 * Base list adapter that serves items from the list reference its owner passes in, which is kept
 * as given, not copied. It also holds an edit-mode flag for subclasses and starts the album player
 * for a device through the owning fragment. Subclasses report selection changes through the
 * Listener that setListActivity installs.
 */
package com.cydalin.ui.ipc.album.list;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表适配器基类
 * @param <TData>数据类型
 */
public abstract class AlbumAdapter<TData> extends BaseAdapter {
    protected boolean editMode;
    protected Fragment fragment;
    protected Activity activity;
    protected List<TData> entries;
    protected String deviceId;
    protected Listener listActivity;

    public AlbumAdapter(Fragment fragment, List<TData> entries, String deviceId) {
        // The activity is read from the fragment once, at construction, so the adapter must be
        // built while the fragment is attached; AlbumFragment builds it in onActivityCreated.
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.entries = entries;
        this.deviceId = deviceId;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever entries before it are inserted
        // or removed.
        return position;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public TData getItem(int position) {
        return entries.get(position);
    }

    protected void playAlbum(ArrayList<IPCAlbumEntry> entries, int position) {
        Intent intent = AlbumPlayerActivity.newIntentForDevice(activity, deviceId, entries,
                position);
        // Started from the fragment with request code 1, so the player's result comes back to the
        // fragment's onActivityResult.
        fragment.startActivityForResult(intent, 1);
    }
    public void setListActivity(Listener listActivity) {
        this.listActivity = listActivity;
    }

    /**
     * 列表数据变化通知
     */
    public interface Listener {
        /**
         * 通知列表选中状态发生改变
         */
        void onSelectionChanged();
    }
}
