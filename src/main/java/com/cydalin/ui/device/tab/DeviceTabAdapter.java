/*
 * Adapter for the device list that inflates every row as a DeviceItemViewHolder with the list
 * layout, whatever the view type. It also runs two one-time guide popups on the first row.
 * guideHandler exists only while at least one guide is unseen. The first bind of position 0
 * records that holder and unsuspends the guides, which waits for layout and then posts message 1
 * (item guide) or message 2 (settings guide). GuideHandler shows the item guide, and when it is
 * dismissed it chains to the settings guide. Suspending cancels pending messages, and the handler
 * ignores messages while suspended.
 */
package com.cydalin.ui.device.tab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.guide.dialog.GuideBuilder;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description :设备列表的 adapter
 */
public class DeviceTabAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Typed as Object so getItemViewType can recognise footer and ADD_LIST marker entries, though
     * setItems adds only DeviceItems.
     */
    private List<Object> items;
    private Handler guideHandler;
    private boolean guideSuspended;
    /**
     * Holder bound at position 0, used as the guide target. It is cleared when the list becomes
     * empty.
     */
    private DeviceItemViewHolder currentHolder;
    /**
     * Makes the automatic unsuspend happen only at the first bind of position 0.
     */
    private boolean firstBind = true;

    /**
     * The ordinal is used as the view-type int, so reordering constants changes those values.
     */
    public enum ItemType {
        FOOTER, //脚
        LIST,   //List item
        GRID,   //Grid item
        ADD_GRID, //添加按钮 Grid
        ADD_LIST  //添加按钮 List
    }

    private boolean gridMode;

    public DeviceTabAdapter(Context context) {
        super();
        this.context = context;
        items = new LinkedList<>();
        // When both guides have been seen, guideHandler stays null and all guide logic is skipped.
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_ITEM) ||
                !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_SET)) {
            // Uses the main looper so the guides are shown on the UI thread.
            guideHandler = new GuideHandler(Looper.getMainLooper(), this); // 提醒
        }
    }

    /**
     * 添加数据源
     *
     * @param datas
     */
    public void setItems(List<DeviceItem> datas) {
        // Replaces the whole list and triggers a full refresh.
        items.clear();
        items.addAll(datas);
        if (items.isEmpty()) {
            currentHolder = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored; every row uses the list item layout.
        return new DeviceItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_device_item_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object obj = items.get(position);
        DeviceItemViewHolder holder = (DeviceItemViewHolder) viewHolder;
        // A one-item list passes true for both isFirst and isLast.
        holder.bind((DeviceItem) obj, position == 0, position == items.size() - 1);
        if (position == 0 && guideHandler != null) {
            currentHolder = holder;
            if (firstBind) {
                firstBind = false;
                setGuideSuspended(false); // 提醒提示对话框
            }
        }
    }

    /**
     * 设置挂起提醒
     *
     * @param guideSuspended 是否挂起
     */
    public void setGuideSuspended(boolean guideSuspended) {
        this.guideSuspended = guideSuspended;
        if (guideHandler != null) {
            if (guideSuspended) {
                // Drops pending guide messages 1 and 2.
                guideHandler.removeCallbacksAndMessages(null);
            } else {
                // 等布局完成后再显示引导
                if (currentHolder != null) {
                    final DeviceItemViewHolder holder = currentHolder;
                    // Waits for the next layout pass so the target views have positions. The
                    // listener removes itself, so it runs once per unsuspend.
                    currentHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // 先弹出设备列表引导
                            if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_ITEM)) {
                                guideHandler.sendEmptyMessage(1);
                            } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_SET)) {
                                guideHandler.sendEmptyMessage(2);
                            } else {
                                guideHandler.removeCallbacksAndMessages(null);
                            }
                        }
                    });
                }
            }
        }
    }

    private static class GuideHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep the adapter alive.
         */
        private WeakReference<DeviceTabAdapter> adapterRef;
        /**
         * These flags stop each guide from showing twice from this handler, even before the stored
         * shown-state is updated.
         */
        private boolean itemGuideShown = false; // 状态引导
        private boolean settingGuideShown = false; // 设置引导

        public GuideHandler(Looper looper, DeviceTabAdapter adapter) {
            super(looper);
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceTabAdapter adapter = adapterRef.get();
            // Messages are dropped after the adapter is collected or while guides are suspended.
            if (adapter == null || adapter.guideSuspended) {
                return;
            }
            switch (msg.what) {
                case 1: // 设备列表状态栏引导
                    if (itemGuideShown) {
                        return;
                    }
                    if (adapter.currentHolder != null && !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_ITEM)) {
                        GuideBuilder builder = new GuideBuilder();
                        builder.setTarget(UserShowGuideUtils.GuideKey.DEV_TAB_ITEM, adapter.currentHolder.statusLayout);
                        builder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                            @Override
                            public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                // Chains to the settings guide 50 ms after the item guide closes.
                                sendEmptyMessageDelayed(2, 50);
                            }
                        });
                        // The adapter context is cast to BaseActivity to obtain its dialog
                        // manager.
                        builder.show(((BaseActivity) adapter.context).getDialogFragmentManager(), UserShowGuideUtils.GuideKey.DEV_TAB_ITEM.name());
                        itemGuideShown = true;
                    }
                    break;
                case 2:
                    // 设置引导
                    if (settingGuideShown) {
                        return;
                    }
                    if (adapter.currentHolder != null && !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.DEV_TAB_SET)) { // 设置提醒
                        GuideBuilder builder = new GuideBuilder();
                        builder.setTarget(UserShowGuideUtils.GuideKey.DEV_TAB_SET, adapter.currentHolder.settingLayout);
                        builder.setDismissListener((BaseAlertDialogFragment.DismissListener) null);
                        builder.show(((BaseActivity) adapter.context).getDialogFragmentManager(), UserShowGuideUtils.GuideKey.DEV_TAB_SET.name());
                        // The settings guide is the last one, so any remaining queued messages are
                        // cleared.
                        removeCallbacksAndMessages(null);
                        settingGuideShown = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 获取 item 的类型
     *
     * @param position item index
     * @return item 类型
     */
    @Override
    public int getItemViewType(int position) {
        // A DeviceItem maps to GRID or LIST, the ADD_LIST marker maps to ADD_GRID or ADD_LIST, and
        // anything else maps to FOOTER, each depending on gridMode. For example, a DeviceItem with
        // gridMode false returns LIST's ordinal, 1.
        ItemType type;
        Object data = items.get(position);
        if (data instanceof DeviceItem) {
            type = gridMode ? ItemType.GRID : ItemType.LIST;
        } else if (ItemType.ADD_LIST == data) {
            type = gridMode ? ItemType.ADD_GRID : ItemType.ADD_LIST;
        } else {
            type = ItemType.FOOTER;
        }
        return type.ordinal();
    }

}
