/*
 * Lays out control scenes in a horizontal list that always has at least four cells. update swaps
 * the scene list and redraws, and getView fills each recycled cell through its ViewHolder. With no
 * scenes, the first cell shows an add button and the rest are blank; with fewer than four scenes,
 * the cells past the last scene are blank. Each scene cell shows its name, its icon when one is
 * set, and a timer mark for enabled timed scenes.
 */
package com.cydalin.ehouse.ui.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.utils.SceneUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

import java.util.List;

public class OneKeyHListAdapter extends BaseAdapter {

    /**
     * Holds the cell's child views and is stored as the view's tag, so recycled cells skip
     * findViewById.
     */
    private static class ViewHolder {
        public ImageView ivTimerFlag;

        public TextView tvName;

        public ImageView ivAdd;

        public ImageView ivIcon;

        private RelativeLayout mLayout;
    }

    private Context mContext;
    private LayoutInflater inflater;
    private List<ControlScene> scenes;

    public OneKeyHListAdapter(Context ctx) {
        mContext = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    public void update(List<ControlScene> sList) {
        scenes = sList;
        notifyDataSetChanged();
    }

    /**
     * Returns the list reference passed to update, which is null until update is first called.
     */
    public List<ControlScene> getSceneList() {
        return scenes;
    }

    @Override
    public int getCount() {
        // Short lists are padded to four cells: two scenes give 4, six scenes give 6, and a null
        // or empty list also gives 4.
        return (scenes != null && !scenes.isEmpty() && scenes.size() >= 4) ? scenes.size()
                : 4;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (scenes != null && !scenes.isEmpty()) {
            // For the padding cells past the last of fewer than four scenes this leaves obj null.
            if (scenes.size() >= 4 || position < scenes.size()) {
                obj = scenes.get(position);
            }

        } else {
            // With no scenes every position yields the marker string "add", although getView draws
            // the add button only in cell 0.
            obj = "add";
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.view_onekeyctl_home_layout, null);
            vHolder.tvName = (TextView)convertView
                    .findViewById(R.id.tv_onekeylist_name);
            vHolder.ivTimerFlag = (ImageView)convertView
                    .findViewById(R.id.iv_onekeylist_alarm);
            vHolder.ivIcon = (ImageView)convertView
                    .findViewById(R.id.iv_onekeylist_icon);
            vHolder.ivAdd = (ImageView)convertView
                    .findViewById(R.id.iv_onekeylist_add);
            vHolder.mLayout = (RelativeLayout)convertView
                    .findViewById(R.id.rl_onekeyctrl_item_bg);
            // 将ViewHolder存储在View中（即将标签封装到View中）
            convertView.setTag(vHolder);
        } else {
            // 通过标签找到ViewHolder
            vHolder = (ViewHolder)convertView.getTag();
        }

        // Every branch below sets the visibility of each child view, because a recycled cell may
        // still carry a scene's or the add button's state.
        if (scenes == null || scenes.isEmpty()) {
            if (position == 0) {
                vHolder.ivTimerFlag.setVisibility(View.GONE);
                vHolder.tvName.setVisibility(View.GONE);
                vHolder.ivIcon.setVisibility(View.GONE);
                vHolder.ivAdd.setVisibility(View.VISIBLE);
                // Only cell 0 of an empty list keeps the item background, which makes the add
                // button the one visible cell.
                vHolder.mLayout
                        .setBackgroundResource(R.drawable.btn_onekey_home_item_bg);
            } else {
                vHolder.ivTimerFlag.setVisibility(View.GONE);
                vHolder.tvName.setVisibility(View.GONE);
                vHolder.ivIcon.setVisibility(View.GONE);
                vHolder.ivAdd.setVisibility(View.GONE);
                vHolder.mLayout.setBackgroundResource(R.drawable.transparent);
            }
        } else {
            // With two scenes, for example, positions 2 and 3 fall here and become transparent
            // blanks.
            if ((scenes.size() < 4) && (position >= scenes.size())) {
                vHolder.ivTimerFlag.setVisibility(View.GONE);
                vHolder.tvName.setVisibility(View.GONE);
                vHolder.ivIcon.setVisibility(View.GONE);
                vHolder.ivAdd.setVisibility(View.GONE);
                vHolder.mLayout.setBackgroundResource(R.drawable.transparent);
            } else {
                vHolder.tvName.setVisibility(View.VISIBLE);
                vHolder.ivAdd.setVisibility(View.GONE);
                // Scene cells hide the add icon and use the item background whatever the scene
                // holds.
                vHolder.mLayout
                        .setBackgroundResource(R.drawable.btn_onekey_home_item_bg);
                ControlScene scene = scenes.get(position);
                if (scene != null) {
                    vHolder.tvName.setText(scene.name);
                    vHolder.tvName.setBackgroundResource(R.drawable.transparent);
                    if (StringUtils.stringEmpty(scene.icon) == false) {
                        vHolder.ivIcon.setVisibility(View.VISIBLE);
                        // The scene's icon name is turned into a background resource id by
                        // SceneUtils.getIdsByName.
                        vHolder.ivIcon.setBackgroundResource(SceneUtils.getIdsByName(scene.icon));
                    } else {
                        vHolder.ivIcon.setVisibility(View.GONE);
                    }
                    // mode 2: timed scene
                    if (scene.getMode() == 2
                            && scene.getTiming() != null && scene.enable == 1) {
                        vHolder.ivTimerFlag.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the mark's space, so the cell's layout
                        // does not shift between timed and other scenes.
                        vHolder.ivTimerFlag.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        return convertView;
    }
}
