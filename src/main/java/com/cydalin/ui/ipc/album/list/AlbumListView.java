package com.cydalin.ui.ipc.album.list;

/**
 *  相册展示视图
 */
public interface AlbumListView {
    /**
     * 设置是否全部选中
     * @param selectAll 是否全部选中
     */
    public void setSelectAllState(boolean selectAll);

    /**
     * 请求退出编辑模式
     */
    public void exitEditMode();
}
