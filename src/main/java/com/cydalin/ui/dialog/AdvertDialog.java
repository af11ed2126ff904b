/*
 * Shows a home notice as a dialog with a swipeable image pager. Tapping any page runs the notice's
 * click action, reports a click event and dismisses. The close icon reports a close event and
 * dismisses. Image addresses are parsed from a JSON string in the notice, and relative paths are
 * resolved against the configured server host when each page is built.
 */
package com.cydalin.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.db.bean.HomeNotice;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.view.CircleIndicator;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class AdvertDialog extends CustomDialog{
    /**
     * Stored before initViews runs, because initViews and both click handlers read it; it must
     * therefore be non-null.
     */
    private HomeNotice message;

    public AdvertDialog(Context context, HomeNotice message) {
        super(context);
        this.message = message;
        initViews();
    }

    private void openActivity(HomeNotice message) {
        AppNavigator.openActivityByName(context, message.getActivity_android());
    }

    /**
     * An empty click type does nothing, activity opens a screen by name, url opens inside the app,
     * and any other non-empty value opens the external browser.
     */
    private void onAdClick(HomeNotice homeAdvertisement) {
        String clickType = homeAdvertisement.getClick();
        if (TextUtils.isEmpty(clickType)) {
            return;
        }
        if ("activity".equals(clickType)) {
            openActivity(homeAdvertisement);
        } else if ("url".equals(clickType)) {
            openUrlInApp(homeAdvertisement);
        } else {
            openUrl(homeAdvertisement);
        }
    }

    private void openUrl(HomeNotice homeAdvertisement) {
        AppNavigator.openBrowser(context, homeAdvertisement.getUrl());
    }


    private void openUrlInApp(HomeNotice homeAdvertisement) {
        AppNavigator.openUrlIfNotEmpty(context, homeAdvertisement.getUrl());
    }

    /**
     * The content view is inflated against switchLayout for layout parameters but not attached to
     * it, since setContentView attaches it.
     */
    private void initViews() {
        hideTitle();
        setCanceledOnTouchOutside(false);
        setBottomLineVisible(false);
        setBottomButtonsVisible(false);
        setRootBackground(android.R.color.transparent);
        View root = LayoutInflater.from(context).inflate(R.layout.view_advertisement_detail_dialog, switchLayout, false);
        setContentView(root);
        List<String> images = parseImages(message);
        ViewPager advertisementPager = (ViewPager) root.findViewById(R.id.pager_advertisement_pictures);
        CircleIndicator indicator = (CircleIndicator) root.findViewById(R.id.indicator_advertisement);
        ImagePagerAdapter adapter = new ImagePagerAdapter(images);
        advertisementPager.setAdapter(adapter);
        // parseImages never returns an empty list; with a single page the indicator is hidden but
        // still bound to the pager.
        if (images.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }
        indicator.setViewPager(advertisementPager);
        ImageView closeView  = (ImageView) root.findViewById(R.id.iv_popup_advertise_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageReporter.reportAppBehavior("msg", "msg-close", String.valueOf(message.getMsgId()), 1, null);
                dismiss();
            }
        });
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(message);
                UsageReporter.reportAppBehavior("msg", "msg-click", String.valueOf(message.getMsgId()), 1, null);
                dismiss();
            }
        });
    }

    /**
     * A null or empty JSON string, a parse exception, or an empty parsed list all produce a
     * one-item list holding an empty string, so the pager always has at least one page.
     */
    private List<String> parseImages(HomeNotice homeAdvertisement) {
        List<String> images = null;
        if (!TextUtils.isEmpty(homeAdvertisement.getImages())) {
            try {
                images = JsonUtils.fromJson2(homeAdvertisement.getImages(), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                SpLogger.logError(e.getMessage());
            }
        }
        if (ListUtils.isEmpty(images)) {
            images = new ArrayList<>();
            images.add("");
        }
        return images;
    }

    private static class ImagePagerAdapter extends PagerAdapter {
        List<String> imageUrls;
        private View.OnClickListener itemClickListener;

        private String getImageUrl(int position) {
            String url = imageUrls.get(position);
            if (!TextUtils.isEmpty(url) && !isHttpUrl(url)) {
                String domain = "https://" + App.getInstance().getConfig().getServerHost();
                if (!url.startsWith(domain)) {
                    url = domain + url;
                }
            }
            return url;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        private ImagePagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh ImageView, and destroyItem removes it from the container.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(container.getContext(), getImageUrl(position), imageView, R.drawable.storage_popups_no);
            container.addView(imageView);
            // The listener is read when the page is created, so pages built before
            // setItemClickListener would keep the earlier value.
            imageView.setOnClickListener(itemClickListener);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private boolean isHttpUrl(String url) {
            return url.startsWith("https://") ||
                    url.startsWith("http://");
        }

        public void setItemClickListener(View.OnClickListener listener) {
            itemClickListener = listener;
        }
    }
}
