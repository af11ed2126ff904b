/*
 * Hint dialog built on BaseAlertDialogFragment: it supplies the layout, center gravity and size
 * values the base class asks for, and its one action is closing itself when the confirm view is
 * tapped.
 */
package com.cydalin.ui.zone;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseAlertDialogFragment;

public class RoomNameHintDialog extends BaseAlertDialogFragment {

    @Override
    protected void initViews(View view) {
        //设置确认按钮的点击事件
        view.findViewById(R.id.tv_room_name_sur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm view only closes the dialog; nothing is reported back to the caller.
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_create_room_hint;  //返回Dialog的布局资源
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;  //设置Dialog的对其方式
    }

    @Override
    protected double getHeightRatio() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;  //对话框的高度
    }

    @Override
    protected double getWidthRatio() {
        return 0.8;  //对话框的宽度
    }
}
