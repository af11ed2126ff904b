/*
 * Row form of the scene item. create inflates the list layout. bind records whether the row sits
 * in a RecyclerView before bindData fills the icon, name colour and status badge from the scene's
 * SceneState. bindData then sets the row's top margin from that flag and wires tap, settings and
 * long press to the inherited handlers using the state computed during that bind. applyStatus
 * holds the steps shared by error and disabled rows.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.onekey.add.SceneIcon;

public class ListSceneItemHolder extends AbstractSceneItemHolder {

    private ImageView iconView;
    private TextView nameView;
    private TextView statusView;
    private ImageView settingView;
    protected View itemLayout;
    /**
     * Selects the top margin: public_list_margin when true, scene_item_list_margin otherwise.
     */
    private boolean compactMargin;

    private ListSceneItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public static ListSceneItemHolder create(ViewGroup parent, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_scene_item_list, parent, false);
        ListSceneItemHolder holder = new ListSceneItemHolder(view, context);
        return holder;
    }

    public void bind(Object data, boolean isRecyclerView) {
        // Stored before bindData because bindData reads it to pick the margin.
        this.compactMargin = isRecyclerView;
        this.bindData(data);
    }

    @Override
    protected void bindViews(View rootView) {
        iconView = (ImageView) rootView.findViewById(R.id.scene_icon);
        nameView = (TextView) rootView.findViewById(R.id.text_scene_name);
        statusView = (TextView) rootView.findViewById(R.id.tv_scene_status);
        settingView = (ImageView) rootView.findViewById(R.id.iv_scene_item_setting);
        itemLayout = rootView.findViewById(R.id.rl_scene_item);
    }

    @Override
    public void bindData(Object data) {
        // Data that is not a ControlScene leaves the row as it was last bound.
        if (!(data instanceof ControlScene)) {
            return;
        }
        currentScene = (ControlScene) data;
        nameView.setText(currentScene.name);
        final SceneState state = SceneState.getSceneState(currentScene);
        SceneIcon icon = SceneIcon.getSceneIconByName(currentScene.icon);
        // 设置启用图标，状态，名称字体颜色
        if (state.showError) {
            applyStatus(icon.getIconErr(), R.string.scene_status_error, R.color.public_color_text_alert, R.drawable.shape_solid_danger_right);
        } else if (state == SceneState.Disable) {
            applyStatus(icon.getIconOff(), R.string.scene_status_unused, R.color.public_color_text_offline, R.drawable.shape_solid_offline_right);
        } else {
            // Restores the primary name colour that applyStatus may have set on an earlier bind of
            // this holder.
            nameView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_primary));
            iconView.setImageResource(icon.getIconOn());
            statusView.setVisibility(View.GONE);
        }
        // 获取item的LayoutParams并设置间距
        if (compactMargin) {
            // Both branches cast the item's params to GridLayoutManager.LayoutParams, so the item
            // must be laid out by a GridLayoutManager or the cast throws.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.public_list_margin);
        } else {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.scene_item_list_margin);
        }

        // Listeners are re-created on each bind so that they capture this bind's state.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeScene(state);
            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClick(state, v);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return handleLongClick(view, state);
            }
        });
    }

    /**
     * Sets the icon, the visible badge with its text and background, and the name colour together.
     * The badge's text colour is left as the layout defines it.
     */
    private void applyStatus(int iconRes, int statusRes, int textColorRes, int bgRes) {
        iconView.setImageResource(iconRes);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(statusRes);
        statusView.setBackgroundResource(bgRes);
        nameView.setTextColor(ResourceUtils.getColor(textColorRes));
    }

}
