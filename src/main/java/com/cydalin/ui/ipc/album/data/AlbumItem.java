/*
 * Album entry with UI selection and edit flags, thumbnail, label, file type and its source device.
 */
package com.cydalin.ui.ipc.album.data;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

public class AlbumItem extends IPCAlbumEntry{


    public boolean editable;

    public boolean selected;

    public String thumbnail;

    public String label;

    public IPCFileType fileType;

    public IPCPlayer device;

}
