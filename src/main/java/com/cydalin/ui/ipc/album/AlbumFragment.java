/*
 * Adapts the generic album list fragment to IPC cameras by supplying a DefaultAlbumStore built on
 * the IPCPlayer device and an AlbumListAdapter over the grouped entries. Selection and edit-mode
 * changes are written into every AlbumItem across all groups. setDevice accepts only IPCPlayer
 * devices, and opens session 0 when it is not ready, except for NativeMdbIpc players.
 */
package com.cydalin.ui.ipc.album;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.ui.ipc.album.data.AlbumGroup;
import com.cydalin.ui.ipc.album.data.AlbumItem;
import com.cydalin.ui.ipc.album.data.AlbumStore;
import com.cydalin.ui.ipc.album.data.DefaultAlbumStore;

public class AlbumFragment extends com.cydalin.ui.ipc.album.list.AlbumFragment {

    public static AlbumFragment newInstance(String deviceId) {
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(newArguments(deviceId));
        return fragment;
    }

    @Override
    public void updateSelection(boolean selected) {
        // Marks every item in every group, then refreshes the adapter so the visible cells redraw
        // their hint icons.
        for (AlbumGroup grp : entries) {
            for (AlbumItem item : grp.items) {
                item.selected = selected;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onEditModeChanged(boolean editMode) {
        // Only flags the items; no adapter refresh is made here.
        for (AlbumGroup grp : entries) {
            for (AlbumItem item : grp.items) {
                item.editable = editMode;
            }
        }
    }

    @Override
    protected void setDevice(DeviceBase dev) {
        // A null device or any other type leaves the current device unchanged.
        if (dev != null && dev instanceof IPCPlayer) {
            this.device = dev;
            IPCPlayer player = (IPCPlayer) dev;
            if(!player.isSessionReady(0) && !(player instanceof NativeMdbIpc)){
                player.connectSession(0);
            }
        }
    }

    @Override
    protected AlbumStore<AlbumGroup> createDataSource() {
        // Casts device to IPCPlayer, so an IPCPlayer must have been stored by setDevice before
        // this runs.
        return new DefaultAlbumStore((IPCPlayer)device, activity);
    }

    @Override
    protected AlbumListAdapter createAdapter() {
        return new AlbumListAdapter(this, entries, deviceId);
    }
}
