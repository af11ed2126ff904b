/*
 * Shows the "add scene" tile of the scene list, in either a list layout or a two-column grid
 * layout, and on a tap checks the user's role and scene availability before opening the advanced
 * scene editor. create() picks the layout, and the base constructor then calls bindViews() to find
 * the container. bindPosition() wires the click and sizes the tile for its column, but the sizing
 * happens only after setGridMode(true).
 */
package com.cydalin.ui.smartctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import app.component.AppServices;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.ScreenUtils;

public class AddSceneViewHolder extends BaseSceneViewHolder {
    private boolean gridMode;
    /**
     * Assigned in bindViews(), which the base constructor calls before this class's field
     * initializers run, so this field must keep no initializer or that assignment would be
     * overwritten.
     */
    private View sceneContainer;
    /**
     * The context is cast to Activity, so the holder must be built with an Activity context; the
     * base constructor has already set context when this initializer runs.
     */
    private LoadingDialog toaster = new LoadingDialog((Activity) context);

    private AddSceneViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    // 网格模式下按所在列设置内边距和容器高度
    private void applyGridPadding(int adapterPosition) {
        if (gridMode) {
            int inSidePadding = context.getResources().getDimensionPixelSize(R.dimen.public_shadow_layout_inner_padding);
            int sidePadding = context.getResources().getDimensionPixelSize(R.dimen.public_page_left_padding);//两边内边距
            int margin = context.getResources().getDimensionPixelSize(R.dimen.public_btn_square_margin);//item直接外边距
            // Example with inner padding 4px, side padding 16px and margin 12px: subPadding = 12/2
            // - 4 = 2. Position 0 gets left 12 and right 2, and position 1 gets left 2 and right
            // 12, so the page padding goes on the outer edges and only subPadding faces the other
            // column.
            int subPadding = margin / 2 - inSidePadding;//一般的padding
            int padding;
            int left, right;
            int top = subPadding;
            // Positions 0 and 1 form the first grid row, which gets a fixed 7dp top instead of
            // subPadding.
            if (adapterPosition < 2) {
                top = ScreenUtils.dip2px(7.0F);
            }


            if (adapterPosition % 2 == 0) {
                left = sidePadding - inSidePadding;
                right = subPadding;
            } else {
                left = subPadding;
                right = adapterPosition % 2 == 1 ? sidePadding - inSidePadding : subPadding;
            }
            padding = subPadding;
            itemView.setPadding(left, top, right, padding);

            //底部与正方形成一定比例关系
            int width = ScreenUtils.getScreenWidth() / 2 - left - right - margin;
            int height = (width * 280) / 330;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, height);
            sceneContainer.setLayoutParams(params);
        }
    }

    /**
     * gridMode here only chooses the layout; the holder's own gridMode field stays false until
     * setGridMode is called.
     */
    public static AddSceneViewHolder create(ViewGroup parent, boolean gridMode, Context context) {
        View view;
        if (gridMode) {
            view = LayoutInflater.from(context).inflate(R.layout.view_scene_item_add_grid, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_scene_item_add_list, parent, false);
        }
        return new AddSceneViewHolder(view, context);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    protected void bindViews(View itemView) {
        sceneContainer = itemView.findViewById(R.id.rl_scene_container);
    }

    public void bindPosition(int adapterPosition) {
        // Each bind replaces the previous listener, so recycled holders never stack listeners.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClicked();
            }
        });
        applyGridPadding(adapterPosition);
    }

    @Override
    public void bindData(Object data) {

    }

    private void onAddClicked() {
        // 户主或管理员才能创建场景
        if (!FamilyStorage.isFamilyHead() && !(AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId()))) {
            toaster.showMessage(ResourceUtils.getString(R.string.scene_not_permission));
            return;
        }
        if (!AppServices.getDeviceDataService().hasScenes()) {
            toaster.showMessage(ResourceUtils.getString(R.string.add_scene_toolong));
            return;
        }
        AppNavigator.openOnekeyAdvancedEdit(context, false);
    }
}
