/*
 * Grid-cell form of the scene item, sized for two columns. create inflates the grid layout,
 * bindViews looks up its views, and bind calls bindData and then applyLayout with the adapter
 * position. bindData chooses the icon and status badge from the scene's SceneState. It then wires
 * tap, settings and long press to the inherited handlers, each capturing the state computed during
 * that bind. applyLayout uses only the position, dimension resources and screen width to set the
 * padding and the container height.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.common.util.ScreenUtils;

public class GridSceneItemHolder extends AbstractSceneItemHolder {

    private View containerView;
    private ImageView iconView;
    private TextView nameView;
    private ImageView settingView;
    private TextView statusView;

    /**
     * Private, so holders are built through create with the grid layout.
     */
    private GridSceneItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public static GridSceneItemHolder create(ViewGroup parent, Context context) {
        // Passing the parent with attachToRoot false lets the parent supply layout params without
        // adding the view yet.
        View view = LayoutInflater.from(context).inflate(R.layout.view_scene_item_grid, parent, false);
        GridSceneItemHolder holder = new GridSceneItemHolder(view, context);
        return holder;
    }

    @Override
    protected void bindViews(View rootView) {
        containerView = rootView.findViewById(R.id.rl_scene_container);
        iconView = (ImageView) rootView.findViewById(R.id.iv_scene_icon);
        nameView = (TextView) rootView.findViewById(R.id.tv_scene_name);
        settingView = (ImageView) rootView.findViewById(R.id.tv_scene_setting);
        statusView = (TextView) rootView.findViewById(R.id.tv_scene_status);
    }

    @Override
    public void bindData(Object data) {
        // Data that is not a ControlScene leaves the views and listeners from the previous bind
        // untouched.
        if (!(data instanceof ControlScene)) {
            return;
        }
        currentScene = (ControlScene) data;
        nameView.setText(currentScene.name);
        // Computed once per bind and captured by all three listeners, so rebinding replaces them
        // with the new scene's state.
        final SceneState state = SceneState.getSceneState(currentScene);
        SceneIcon icon = SceneIcon.getSceneIconByName(currentScene.icon);
        // showError is tested before the Disable comparison, so the error look takes precedence.
        if (state.showError) {
            iconView.setImageResource(icon.getIconErr());
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.scene_status_error);
            statusView.setTextColor(ContextCompat.getColor(context,R.color.public_color_text_alert));
            statusView.setBackgroundResource(R.drawable.shape_solid_danger_right);
        } else if (state == SceneState.Disable) {
            iconView.setImageResource(icon.getIconOff());
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.scene_status_unused);
            statusView.setTextColor(ContextCompat.getColor(context,R.color.public_color_white));
            statusView.setBackgroundResource(R.drawable.shape_solid_offline_right);
        } else {
            iconView.setImageResource(icon.getIconOn());
            statusView.setVisibility(View.GONE);
        }
        // Re-read on each bind because the holder may be reused for another scene.
        noCenterBox = isNoCenterBox();
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClick(state, v);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeScene(state);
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
     *  绑定数据和布局
     */
    public void bind(Object data, int position) {
        this.bindData(data);
        this.applyLayout(position);
    }


    /**
     * 设置布局
     */
    protected void applyLayout(int position) {
        // 公共阴影布局的内边距
        int innerPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.public_shadow_layout_inner_padding);
        // 页面左右边距
        int side = context.getResources().getDimensionPixelSize(R.dimen.public_page_left_padding);
        // 每个item之间的间距，除以2得到单个item一侧的间距
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.public_btn_square_margin);
        // With spacing 12 px, half is 6. With innerPadding 4 px, the vertical padding becomes 2
        // px, so the shadow padding is not counted twice.
        int halfSpacing = spacing / 2;
        // 垂直间距，减去公共阴影留出的内边距
        int verticalSpacing = halfSpacing - innerPadding;
        // 列数 - position，偶数时为0，奇数时为1
        int col = position % 2;
        // 第一行时，顶部内边距为 dp(7)
        int paddingTop = position < 2 ? ScreenUtils.dip2px(7) : verticalSpacing;
        // 第1列 左边距采用页面边距，其他采用半个间距
        int paddingStart = col == 0 ? side : halfSpacing;
        // 减去内边距后最终的左边距
        int start = paddingStart - innerPadding;
        // 第2列 右边距采用页面边距，其他采用半个间距
        int paddingEnd = col != 1 ? halfSpacing : side;
        // 减去内边距最终的右边距
        int end = paddingEnd - innerPadding;
        // For example, with side 16, spacing 12 and innerPadding 4: position 3 is column 1 with
        // top 2, start 6-4=2 and end 16-4=12. Position 0 gets top dip2px(7), start 12 and end 2.
        // Both columns therefore sum to 14 px horizontally.
        itemView.setPadding(start, paddingTop, end, verticalSpacing);
        // On a 1080 px screen with the numbers above, contentWidth = 540-14-12 = 514. The height
        // is then 514*280/330 = 436, since integer division drops the fraction.
        int paddingH = start + end;
        // 容器的宽度：半个屏幕宽度减去左右边距和间距
        int contentWidth = ScreenUtils.getScreenWidth() / 2 - paddingH - spacing;
        // 保持宽:高=330:280，结果为容器的高
        int contentHeight = (contentWidth * 280) / 330;
        // 设置容器的高
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight);
        containerView.setLayoutParams(params);
    }
}
