/*
 * Sets up the IP camera version of the manual add screen on top of BaseMadFragment. It reports
 * that an extra step is required, gives null as the tip icon, and builds four tip texts, with the
 * fourth one ending in a clickable link. Tapping the link asks a ManuallyAddDeviceDetailActivity
 * host to set up its location helper and to exit if permission is denied. When an IpcSpDeviceV3 is
 * bound, the type item is also made visible.
 */
package com.cydalin.ui.device.scan.mad;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;

public class IpcDeviceAddFragment extends BaseMadFragment {

    @Override
    protected void bindDevice(DeviceBase device) {
        super.bindDevice(device);
        // Only V3 cameras reveal the type item. Other devices keep whatever visibility the base
        // bind left.
        if (device instanceof IpcSpDeviceV3) {
            typeItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getUploadTag() {
        return "ipc";
    }

    @Override
    protected int getIconResId(boolean isNormal) {
        return isNormal ? R.drawable.device_add_ipcamera_n : R.drawable.device_add_ipcamera_d;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.IPC;
    }

    @Override
    public boolean isExtraStepRequired() {
        return true;
    }

    @Override
    protected Integer getTipIconResId() {
        return null;
    }

    @Override
    protected CharSequence[] getTipTexts() {
        // The fourth slot stays null here and is filled in further down, once its clickable span
        // is built.
        CharSequence[] texts = new CharSequence[]{
                ResourceUtils.getString(R.string.add_dev_ipc_tips_01),
                ResourceUtils.getString(R.string.add_dev_ipc_tips_02),
                ResourceUtils.getString(R.string.add_dev_ipc_tips_03),
                null
        };

        String text = ResourceUtils.getString(R.string.add_dev_ipc_tips_04);
        SpannableString spannable = new SpannableString(text);
        // The last two characters of the fourth tip act as a link
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Clicking does nothing unless getActivity() is a ManuallyAddDeviceDetailActivity.
                if(getActivity() instanceof ManuallyAddDeviceDetailActivity) {
                    ((ManuallyAddDeviceDetailActivity) getActivity()).initLocationHelper();
                    ((ManuallyAddDeviceDetailActivity) getActivity()).exitOnPermissionDenied();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with an underline in the main theme color.
                ds.setUnderlineText(true);
                ds.setColor(ResourceUtils.getColor(R.color.public_color_main));
            }
        };
        // Covers the last two characters, so a 20-character string gets a span over indices 18 and
        // 19. The string must be at least two characters long, or the start index is negative and
        // setSpan throws.
        spannable.setSpan(clickableSpan, text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        texts[3] = spannable;
        return texts;
    }
}
