/*
 * Feeds a RecyclerView from a mixed list of items: ItemType markers for header, footer and the
 * add-scene cell, ArrayList entries shown as recommendations, and all other entries shown as
 * scenes in list or grid form according to gridMode. It also drives a one-time guide anchored to
 * the list-mode item at position 0. When the guide has not been shown yet, construction creates a
 * GuideHandler on the main looper. The first bind of position 0 records firstHolder and triggers
 * setPaused, which posts message 1; the handler then shows the guide unless the adapter is paused.
 * setPaused(true) drops queued guide messages, and unpausing posts them again while firstHolder is
 * known.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.guide.dialog.GuideBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SceneAdapter extends RecyclerView.Adapter {

    /**
     * Used to build holders and, when the guide is shown, cast to BaseActivity for its fragment
     * manager.
     */
    private Context context;

    public SceneAdapter(Context context) {
        this.context = context;
        // When the guide was already shown, guideHandler stays null and every guide step in this
        // class is skipped.
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.SCENE_TAB_ITEM)) {
            guideHandler = new GuideHandler(Looper.getMainLooper(), this);
        }
    }

    private boolean gridMode = false;
    /**
     * An item starts a section at index 0 or when the previous item is not a ControlScene; for
     * [HEADER, a, b], a (index 1) starts one and b (index 2) does not.
     */
    private boolean isSectionStart(int idx) {
        if (idx == 0) {
            return true;
        }

        return !(items.get(idx - 1) instanceof ControlScene);
    }

    private List<Object> items;
    public void setItems(List<Object> items) {
        // A null or empty list drops firstHolder, so unpausing afterwards posts nothing for a view
        // no longer in the list.
        if (ListUtils.isEmpty(items)) {
            firstHolder = null;
        }
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify; the new view types take effect only on the next rebind, for example via
     * setItems.
     */
    public void setGridMode(boolean grid) {
        gridMode = grid;
    }

    /**
     * Makes the guide start-up on the first bind of position 0 happen once per adapter.
     */
    private boolean firstBind = true;
    private ListSceneItemHolder firstHolder;
    private Handler guideHandler;
    private boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (guideHandler != null) {
            if (paused) {
                guideHandler.removeCallbacksAndMessages(null);
            } else if (firstHolder != null) {
                // Posting to the item view delays the message until that view's queue runs, so the
                // anchor view exists when the handler targets it.
                firstHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        guideHandler.sendEmptyMessage(1);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ItemType ordinals; SCENE_ADD_LIST and any unmatched value fall to the
        // final else, a non-grid add cell.
        if (viewType == ItemType.SCENE_LIST.ordinal()) {
            return ListSceneItemHolder.create(parent, context);
        } else if (viewType == ItemType.SCENE_GRID.ordinal()) {
            return GridSceneItemHolder.create(parent, context);
        } else if (viewType == ItemType.HEADER.ordinal()) {
            return HeaderViewHolder.create(parent, context);
        } else if (viewType == ItemType.FOOTER.ordinal()) {
            return EmptyFooterViewHolder.create(parent, context);
        } else if (viewType == ItemType.RECOMMEND.ordinal()) {
            return RecommendFooterViewHolder.create(parent, context);
        } else if (viewType == ItemType.SCENE_ADD_GRID.ordinal()) {
            AddSceneViewHolder addSceneViewHolder = AddSceneViewHolder.create(parent, true, context);
            addSceneViewHolder.setGridMode(true);
            return addSceneViewHolder;
        } else {
            return AddSceneViewHolder.create(parent, false, context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListSceneItemHolder) {
            ListSceneItemHolder listHolder = (ListSceneItemHolder) holder;
            listHolder.bind(items.get(position), isSectionStart(position));
            // Only a list-mode holder at position 0 becomes the guide anchor, so in grid mode
            // firstHolder is never set.
            if (position == 0 && guideHandler != null) {
                firstHolder =listHolder;
                if (firstBind) {
                    firstBind = false;
                    // 设置首次绑定
                    setPaused(paused);
                }
            }
        } else if (holder instanceof GridSceneItemHolder) {
            ((GridSceneItemHolder) holder).bind(items.get(position), position);
        } else if (holder instanceof AddSceneViewHolder) {
            ((AddSceneViewHolder) holder).bindPosition(position);
        } else {
            ((BaseSceneViewHolder) holder).bindData(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Outside these bounds, or with no items, the type defaults to a scene in the current
        // mode.
        if (ListUtils.isNotEmpty(items) && position <= getItemCount() - 1) {
            // 头和脚特殊处理
            Object item = items.get(position);
            if ((item instanceof ItemType) && (item == ItemType.HEADER)) {
                return ItemType.HEADER.ordinal();
            }

            if ((item instanceof ItemType) && (item == ItemType.FOOTER)) {
                return ItemType.FOOTER.ordinal();
            }

            if ((item instanceof ItemType) && (item == ItemType.SCENE_ADD_GRID)) {
                return gridMode ? ItemType.SCENE_ADD_GRID.ordinal() : ItemType.SCENE_ADD_LIST.ordinal();
            }

            // Any ArrayList entry counts as a recommendation block, whatever it contains.
            if (item instanceof ArrayList) {
                return ItemType.RECOMMEND.ordinal();
            }
        }

        return gridMode ? ItemType.SCENE_GRID.ordinal() : ItemType.SCENE_LIST.ordinal();
    }

    /**
     * Values act both as marker items in the list and, through ordinal(), as view type ids, so
     * both uses must agree on the same order.
     */
    public enum ItemType {
        HEADER,
        FOOTER,
        RECOMMEND,
        SCENE_LIST,
        SCENE_GRID,
        SCENE_ADD_GRID,
        SCENE_ADD_LIST
    }

    /**
     * Holds the adapter only through a WeakReference; once the adapter is collected, messages are
     * ignored.
     */
    private static class GuideHandler extends Handler {
        private boolean guideShown = false;
        private WeakReference<SceneAdapter> adapterRef;
        public GuideHandler(Looper looper, SceneAdapter sa) {
            super(looper);
            adapterRef = new WeakReference<SceneAdapter>(sa);
        }
        @Override
        public void handleMessage(Message msg) {
            final SceneAdapter adapter = adapterRef.get();
            // A paused adapter drops the message; setPaused(false) posts a new one later.
            if (adapter == null || adapter.paused) {
                return;
            }
            if (msg.what == 1) {
                // Per-handler flag, so the guide appears at most once for this adapter even if
                // more messages arrive.
                if (guideShown) {
                    // show了
                    return;
                }
                // Checks the stored guide flag again, since it may have been set after this
                // adapter was built.
                if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.SCENE_TAB_ITEM) && adapter.firstHolder != null) {
                    // 展示
                    GuideBuilder guideBuilder = new GuideBuilder();
                    guideBuilder.setTarget(UserShowGuideUtils.GuideKey.SCENE_TAB_ITEM, adapter.firstHolder.itemLayout);
                    // context must be a BaseActivity here, or the cast throws ClassCastException.
                    guideBuilder.show(((BaseActivity) adapter.context).getSupportFragmentManager(), UserShowGuideUtils.GuideKey.SCENE_TAB_ITEM.name());
                    // 不重复展示
                    removeCallbacksAndMessages(null);
                    guideShown = true;
                }
            }
        }
    }
}
