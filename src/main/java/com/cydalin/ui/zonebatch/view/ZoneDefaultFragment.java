/*
 * Shows the home page's frequently used items in a draggable RecyclerView. Door locks are moved
 * first under their own header, and devices and scenes follow under a second header. Drags pass
 * through ZoneDragCallback to an ItemMoveListener that swaps items. It refuses moves onto the
 * first row, onto the two trailing rows, or across the lock/other boundary. getSelectedItems
 * returns the devices and scenes in their current order, and hasChanges reports a reorder or an
 * active delete mode.
 */
package com.cydalin.ui.zonebatch.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;

import com.cydalin.business.homezone.HomeZoneItemUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.zone.bean.ZoneGroupItem;
import com.cydalin.ui.zone.bean.ZoneRowType;
import com.cydalin.ui.zonebatch.adapter.ItemMoveListener;
import com.cydalin.ui.zonebatch.adapter.ZoneDetailAdapter;
import com.cydalin.ui.zonebatch.adapter.ZoneDragCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZoneDefaultFragment extends ZoneBatchBaseFragment {

    private RecyclerView recyclerView;
    private ZoneDetailAdapter adapter;
    private ItemTouchHelper touchHelper;
    private boolean orderChanged = false;
    /**
     * Bound to the looper of the thread that creates the fragment; used to defer adapter
     * refreshes.
     */
    private Handler handler = new Handler(Looper.myLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zone_default,container,false);
        bindRecyclerView(view);
        return view;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void bindRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_zonedefault_often);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadItems, because showOftenItems hands the items to it.
        setupRecyclerView();
        loadItems();
    }

    /**
     * Inserts header and trailing rows into the given list itself before passing it to the
     * adapter.
     */
    private void showOftenItems(List<Object> items) {
        if(items == null) {
            items = new ArrayList<>();
        }

        // With no items, only a placeholder header and one type-5 row are shown.
        if(items.isEmpty()) {
            items.add(new ZoneGroupItem("当前无常用项"));
            items.add(new ZoneRowType(5));
        } else {
            int count = 0, other = 0;
            // Moves locks to the front while keeping their relative order. Example: [d1, L1, s1,
            // L2] → [L1, d1, s1, L2] with count 1, then [L1, L2, d1, s1] with count 2 and other 2.
            for(int i = 0; i < items.size(); i++) {
                Object obj = items.get(i);
                if(obj instanceof DoorLock ||
                        obj instanceof SmartDoorDevice) {
                    if(i != count) {
                        items.remove(obj);
                        items.add(count, obj);
                    }
                    count++;
                } else {
                    other++;
                }
            }

            // With the example above the result is [lock header, L1, L2, device header, d1, s1,
            // row5, row1], so the second header sits at index count + 1.
            if(count > 0) {
                items.add(0, new ZoneGroupItem("首页常用门锁"));
                if(other > 0) {
                    items.add(count + 1, new ZoneGroupItem("首页常用设备/场景"));
                }
            } else {
                items.add(0, new ZoneGroupItem("首页常用设备/场景"));
            }

            // These two trailing rows are why onItemMoved rejects targets at size - 2 or later.
            items.add(new ZoneRowType(5));
            items.add(new ZoneRowType(1));
        }

        adapter.setItems(items);
    }

    private void setupRecyclerView() {
        ItemMoveListener callback = new ItemMoveListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                if(adapter == null) {
                    return;
                }

                // item的前后顺序变化时，刷新界面和数据
                List<Object> items = adapter.getItems();
                // Rejects index 0 (the first header) and the two trailing rows, so drags stay
                // within the item rows.
                if (items == null || items.size() <= 0 || toPosition >= items.size() - 2 || toPosition <= 0) {
                    return;
                }

                // count + 1 is the boundary index; in the layout built by showOftenItems it is the
                // devices/scenes header. Sources above it must stay above, and sources below must
                // stay below.
                int count = adapter.countLocks();

                //不能把设备/场景移动到门锁区域
                if(count > 0 && fromPosition > count + 1
                        && toPosition <= count + 1) {
                    return;
                }

                //不能把门锁移动到设备/场景区域
                if(count > 0 && fromPosition < count + 1
                        && toPosition >= count + 1) {
                    return;
                }

                orderChanged = true;
                // Swaps the adjacent items in the list and notifies the adapter of the move;
                // orderChanged makes hasChanges report true.
                Collections.swap(items, fromPosition, toPosition);
                adapter.moveItem(fromPosition, toPosition);
            }

            @Override
            public void onItemSelected(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if(adapter == null) {
                    return;
                }

                // The full refresh is posted so it runs after the current selection callback
                // returns rather than inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        ZoneDragCallback dragCallback = new ZoneDragCallback(callback);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        // Created after the touch helper because the adapter receives it.
        adapter = new ZoneDetailAdapter(getActivity(),null, null, touchHelper);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page clears delete mode, so afterwards hasChanges depends only on
        // orderChanged.
        adapter.setDeleteMode(false);
    }

    @Override
    public void loadItems() {
        List<Object> items = HomeZoneItemUtils.getDisplayItems();
        showOftenItems(items);
    }

    @Override
    public void refreshAdapter() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<Object> getSelectedItems() {
        // 获取当前所有item中的设备和场景
        if(adapter == null || adapter.getItems() == null) {
            return null;
        }

        List<Object> selectedItems = new ArrayList<>();
        for(Object obj : adapter.getItems()) {
            // Header (ZoneGroupItem) and ZoneRowType rows are skipped; only devices and scenes are
            // returned, in displayed order.
            if(obj instanceof DeviceBase || obj instanceof ControlScene) {
                selectedItems.add(obj);
            }
        }
        return selectedItems;
    }

    @Override
    public boolean hasChanges() {
        // Delete mode alone counts as a change, even if no item was actually removed.
        boolean deleteModel = adapter.isDeleteMode();
        return (orderChanged || deleteModel);
    }
}
