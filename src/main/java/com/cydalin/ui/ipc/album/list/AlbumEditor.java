package com.cydalin.ui.ipc.album.list;

/**
 * 相册编辑器
 */
public interface AlbumEditor {
    /**
     * 选中所有项
     *
     * @param selected 选择
     */
    void selectAll(boolean selected);

    /**
     * 更新选中所有项
     *
     * @param selected 选择
     */
    void updateSelection(boolean selected);

    /**
     * 设置编辑模式
     *
     * @param edit 编辑
     */
    void setEditing(boolean edit);

    /**
     * 判断空闲状态
     *
     * @return 是否空闲
     */
    boolean isIdle();

    /**
     * 删除选中项
     */
    void deleteSelected();
}
