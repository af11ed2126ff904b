/*
 * Binds cloud storage package entries to recycler rows. Each row shows the name and unit, the
 * price to pay, and, when a discount applies, the original price struck through. It also shows a
 * promotion tag and a selected or plain background, and has a help button that opens a popup
 * describing the package period.
 */
package com.cydalin.ui.cloudstore.common;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.cloudstore.view.PackageHelperPopup;
import com.cydalin.ui.view.recycler.BaseRecyclerAdapter;
import com.cydalin.ui.view.recycler.BaseSelectViewHolder;

import java.util.List;

public class CloudStorePackageAdapter extends BaseRecyclerAdapter<CloudStorePackageInfo, BaseSelectViewHolder> {

    /**
     * Replaced by a new popup on every help tap; it only keeps the most recent one.
     */
    private PackageHelperPopup helperPopup;

    public CloudStorePackageAdapter(int layoutResId, List<CloudStorePackageInfo> data) {
        super(layoutResId, data);
    }

    /**
     * Two promotion values get a tag drawable; any other value, including null, gives null, which
     * is set as the tag's background.
     */
    private Drawable getTagDrawable(CloudStorePackageInfo info) {
        String promotion = info.attrs.promotion;
        if ("cost-effective".equals(promotion)) {
            return ResourceUtils.getDrawable(R.drawable.personal_cloudstore_activity1);
        } else if ("recommend".equals(promotion)) {
            return ResourceUtils.getDrawable(R.drawable.personal_cloudstore_activity2);
        }

        return null;
    }

    /**
     * A price of zero or less shows the free text; otherwise the amount shown is prom_price, the
     * price actually charged, not price.
     */
    private String getPriceDesc(CloudStorePackageInfo info) {
        return (info.price <= 0
                ?
                ResourceUtils.getString(R.string.clouds_select_free_cost)
                :
                ResourceUtils.getString(R.string.clouds_select_period_cost_only, info.prom_price));
    }

    /**
     * Wraps the description in a builder without adding spans.
     */
    private SpannableStringBuilder getPriceText(CloudStorePackageInfo info) {
        String priceDesc = getPriceDesc(info);
        SpannableStringBuilder priceText = new SpannableStringBuilder(priceDesc);
        return priceText;
    }

    private SpannableString getPromPriceText(CloudStorePackageInfo info) {
        float price = info.price;
        // No struck-through line for free packages or when there is no discount; e.g. price 120
        // and prom_price 99 gives a struck "120" next to a main price of 99, while 99 and 99 gives
        // null and the line is hidden.
        if (price <= 0 || price == info.prom_price) {
            return null;
        }
        SpannableString priceText = new SpannableString(ResourceUtils.getString(R.string.clouds_select_period_cost, price, info.attrs.getUnitChar()));
        priceText.setSpan(new TextAppearanceSpan(context, R.style.cloudstore_package_prom), 0, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setSpan(new StrikethroughSpan(), 0, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceText;
    }

    @Override
    protected void convert(BaseSelectViewHolder helper, final CloudStorePackageInfo item) {
        if (item == null) return;
        // attrs must be non-null here and in every helper below, since each reads it without a
        // check.
        helper.setText(R.id.tv_cloud_store_package_title, item.name + "·" + item.attrs.getUnitChar());
        helper.setText(R.id.tv_cloud_store_package_price, getPriceText(item));
        // The span is built twice; the second one is what the row shows.
        if (getPromPriceText(item) != null) {
            helper.setVisible(R.id.tv_cloud_store_package_prom, true);
            helper.setText(R.id.tv_cloud_store_package_prom, getPromPriceText(item));
        } else {
            helper.setVisible(R.id.tv_cloud_store_package_prom, false);
        }
        helper.setBackground(R.id.tv_cloud_store_package_tag, getTagDrawable(item));
        // isSelect is the flag the activity's item click moves between entries.
        helper.setBackgroundResource(R.id.layout_cloud_store_item, item.isSelect
                ? R.drawable.bg_cloud_store_item_selected
                : R.drawable.bg_cloud_store_item);
        helper.setOnClickListener(R.id.btn_cloud_store_helper, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelper(v, item);
            }
        });
    }

    /**
     * The hint template is filled with the package period, and the popup is offset sideways by a
     * dimension resource from the tapped button.
     */
    private void showHelper(View anchor, CloudStorePackageInfo item) {
        helperPopup = new PackageHelperPopup(context);
        String hint = ResourceUtils.getString(R.string.clouds_select_period_hint, item.attrs.period);
        helperPopup.setContent(hint);
        helperPopup.showAsDropDown(anchor, context.getResources().getDimensionPixelOffset(R.dimen.cloud_store_helper_xoff), 0);
    }
}
