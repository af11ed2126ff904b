/*
 * Centered confirmation dialog that shows the current family's image and name, taken from
 * FamilyStorage, with one button that closes it. The image uses the same add icon as placeholder,
 * fallback and error drawable, and is rounded with the full public radius.
 */
package com.cydalin.ui.mdb.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.view.BaseAlertDialogFragment;

/**
 * 绑定成功提示
 *
 */
public class MdbBindDialog extends BaseAlertDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.mdb_bind_dialog;
    }

    @Override
    protected double getWidthRatio() {
        return 0.8;
    }

    @Override
    protected double getHeightRatio() {
        return 0.42;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initViews(View view) {
        ImageView add = (ImageView)view.findViewById(R.id.iv_mdb_bind_icon);
        TextView name = (TextView)view.findViewById(R.id.tv_mdb_bind_name);

        TextView btn = (TextView)view.findViewById(R.id.tv_mdb_bind_sure);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.select_dlock_add_icon)
                .fallback(R.drawable.select_dlock_add_icon)
                .error(R.drawable.select_dlock_add_icon)
                .radius((int) ResourceUtils.getDimension(R.dimen.public_radius_full))
                .build();
        // loadFamilyInfo is called once for the image and again for the name, so the two values
        // come from separate reads.
        ImageLoader.loadImage(this, FamilyStorage.loadFamilyInfo().image, add, options);
        name.setText(FamilyStorage.loadFamilyInfo().name);
    }
}
