/*
 * Contract for zone-edit pages: load items, refresh the adapter, report the selected items and
 * report whether anything changed.
 */
package com.cydalin.ui.zonebatch.view;

import app.base.BaseFragment;

import java.util.List;

/**
 * 区域编辑的基本碎片
 */

public abstract class ZoneBatchBaseFragment extends BaseFragment {

    public abstract void loadItems();
    public abstract void refreshAdapter();
    public abstract List<Object> getSelectedItems();
    public abstract boolean hasChanges();
}
