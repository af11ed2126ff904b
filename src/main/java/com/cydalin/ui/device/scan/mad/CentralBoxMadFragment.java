/*
 * Gateway page. It supplies the gateway category, icons, tag and four tips, and its tip image is
 * shown because the gateway counts as a small-icon category. It reports an extra step, and in the
 * found state it leaves the name fixed and hides the room and type rows.
 */
package com.cydalin.ui.device.scan.mad;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

/**
 * 网关手动添加设备页面
 */
public class CentralBoxMadFragment extends BaseMadFragment {
    /**
     * Does not call super, so none of the default rename or room click handlers are installed.
     */
    @Override
    protected void bindDevice(DeviceBase device) {
        nameItem.setClickable(false);
        nameItem.setItemArrow(false);
        positionItem.setVisibility(View.GONE);
        typeItem.setVisibility(View.GONE);
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.CentralBox;
    }

    @Override
    protected CharSequence[] getTipTexts() {
        CharSequence[] tips = new CharSequence[]{
                ResourceUtils.getString(R.string.add_dev_cbox_tips_01),
                ResourceUtils.getString(R.string.add_dev_cbox_tips_02),
                ResourceUtils.getString(R.string.add_dev_cbox_tips_03),
                ResourceUtils.getString(R.string.add_dev_cbox_tips_04)
        };
        // Only the last two characters of the third tip become a link. The tip needs at least two
        // characters, or setSpan receives a negative start.
        SpannableString locationTipSpan = new SpannableString(tips[2]);
        locationTipSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The click does something only inside ManuallyAddDeviceDetailActivity: it starts
                // that activity's location helper, then its permission-denied exit handling.
                if (getActivity() instanceof ManuallyAddDeviceDetailActivity) {
                    ((ManuallyAddDeviceDetailActivity) getActivity()).initLocationHelper();
                    ((ManuallyAddDeviceDetailActivity) getActivity()).exitOnPermissionDenied();
                }
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Underlined and drawn in the main colour, so the link stands out from the rest of
                // the tip.
                textPaint.setUnderlineText(true);
                textPaint.setColor(ResourceUtils.getColor(R.color.public_color_main));
            }
        }, tips[2].length() - 2, tips[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips[2] = locationTipSpan;
        return tips;
    }

    @Override
    protected Integer getTipIconResId() {
        return R.drawable.deviceadd_gateway_img1;
    }

    @Override
    protected String getUploadTag() {
        return "wangguan";
    }

    @Override
    protected int getIconResId(boolean isAdded) {
        return isAdded ? R.drawable.device_add_gateway_n : R.drawable.device_add_gateway_d;
    }

    @Override
    public boolean isExtraStepRequired() {
        return true;
    }
}
