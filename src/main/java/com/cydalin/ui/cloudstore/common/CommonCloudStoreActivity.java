/*
 * Shows a list of cloud storage packages with a banner pager above it and a customer service link
 * below it, driven by a CloudStorePresenter. The presenter pushes data in through showPackages and
 * showHeaders. A tap on a row moves the selection flag, updates the total price and passes the
 * package to the repository. The buy button hands over to presenter.buyPackage, which can answer
 * with openRegisterPage or showNoMdbTips. The activity shares its packages and headerItems lists
 * with the adapters, so it changes them in place and then tells the adapter.
 */
package com.cydalin.ui.cloudstore.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import app.url.UrlBuilder;

import com.cydalin.business.advert.model.Advert;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.common.view.autoscrollpager.AutoScrollAdapter;
import com.cydalin.common.view.autoscrollpager.AutoScrollBase;
import com.cydalin.common.view.autoscrollpager.QuickAutoScrollViewPager;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseMvpActivity;
import com.cydalin.ui.helper.SpanBuilder;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.LoadingLayout;
import com.cydalin.ui.view.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonCloudStoreActivity extends BaseMvpActivity<CloudStorePresenter> implements CloudStoreView, View.OnClickListener {

    private RecyclerView recyclerView;

    private LoadingLayout loadingLayout;

    private CloudStorePackageAdapter packageAdapter;
    private Button buyButton;

    private TextView totalPriceText;

    private List<CloudStorePackageInfo> packages = new ArrayList<>();

    private QuickAutoScrollViewPager headerPager;
    private AutoScrollAdapter headerAdapter;

    private List<Advert> headerItems = new ArrayList<>();

    /**
     * Index into packages of the entry marked selected; it starts at 0, so the first tap clears
     * the first entry's flag.
     */
    private int selectedIndex = 0;

    private ImageOptions bannerOptions;

    /**
     * The banner options are built once, and every banner page reuses them, including the
     * placeholder image shown while loading.
     */
    public CommonCloudStoreActivity() {
        bannerOptions = new ImageOptions.Builder()
                .placeholder(R.drawable.personal_cloudstore_banner)
                .radius((int) ResourceUtils.getDimension(R.dimen.public_radius_10px))
                .build();
    }

    private void initBuyButton() {
        buyButton = (Button) findViewById(R.id.btn_cloud_store_buy);
        // Only the button's look changes for a user who is not the family head; the click listener
        // is still bound.
        if (!FamilyStorage.isFamilyHead()) {
            buyButton.setBackgroundResource(R.drawable.shape_btn_solid_main_g);
        }
        totalPriceText = (TextView) findViewById(R.id.tv_cloud_store_total_price);
    }

    private View createFooterView() {
        View customItem = LayoutInflater.from(this).inflate(R.layout.view_cloud_store_buy_footer, null, false);
        TextView customTV = (TextView) customItem.findViewById(R.id.tv_cloud_store_custom_service);
        String text = getResources().getString(R.string.clouds_select_package_custom_service_tips);
        ClickableSpan customSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                AppNavigator.openFeedback(CommonCloudStoreActivity.this);
                UsageReporter.reportAppBehavior(
                        "c-store",
                        "c-store-service", "", 1, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }
        };
        // The text is cut at characters 6 and 10 and the clickable span is appended between the
        // parts, so the string must be at least 10 characters long or substring throws.
        SpanBuilder.Builder customSB = SpanBuilder.from(text.substring(0, 6));
        customSB.append(text.substring(6, 10));
        customSB.append(customSpan);
        customSB.append(text.substring(10));
        SpannableStringBuilder customText = customSB.build();
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        customTV.setMovementMethod(LinkMovementMethod.getInstance());
        customTV.setText(customText);
        return customItem;
    }

    private View createHeaderView() {
        View headerItem = LayoutInflater.from(this).inflate(R.layout.view_common_cloud_advertise_header, null, false);
        headerPager = (QuickAutoScrollViewPager) headerItem.findViewById(R.id.asvp_cloud_store_pager);
        headerPager.setOnItemClickListener(new AutoScrollBase.OnItemClickListener() {
            @Override
            public void onItemClick(int index, View view) {
                SpLogger.logDebug("CommonCloudStoreActivity", "onItemClick: " + index);
                // index comes from the pager and addresses headerItems, which may hold only the
                // blank Advert added by showHeaders when there were no ads.
                openBanner(headerItems.get(index));
                UsageReporter.reportAppBehavior(
                        "c-store",
                        "c-store-banner", String.valueOf(headerItems.get(index).getId()), 1, null);
            }
        });
        return headerItem;
    }

    private void bindListeners() {
        buyButton.setOnClickListener(this);
        packageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // Example: with selectedIndex 0 and a tap at 2, entry 0 loses the flag, entry 2
                // gains it and selectedIndex becomes 2; the adapter then redraws both backgrounds.
                CloudStorePackageInfo info = packages.get(position);
                packages.get(selectedIndex).isSelect = false;
                info.isSelect = true;
                selectedIndex = position;
                packageAdapter.notifyDataChanged();
                showSelectedPrice(info);

                // The tapped package is stored in the repository so the buy step can read the
                // choice.
                AppServices.getComponents().getBusiness().getAdvertRepository().selectPackage(packages.get(position));
            }
        });
    }

    private void initTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ct_cloud_store_title);
        titlebar.setTitleTxt(getResources().getString(R.string.settings_cloud_store));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initList() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_cloud_store_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_cloud_store_loading_layout);

        packageAdapter = new CloudStorePackageAdapter(R.layout.view_cloud_store_package_item, packages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(packageAdapter);

        // The header and footer are attached before any data arrives; the list stays behind the
        // loading state until showPackages.
        packageAdapter.addHeaderView(createHeaderView());
        packageAdapter.addFooterView(createFooterView());
        loadingLayout.showLoading();
    }

    @Override
    public void showNoMdbTips() {
        // The dialog has only a right button, and that button just dismisses it.
        final CustomDialog noMdbDialog = new CustomDialog(this);
        noMdbDialog.hideTitle();
        noMdbDialog.setMessage(getString(R.string.clouds_select_no_mdb_tips));
        noMdbDialog.setButtonTexts(null, getResources().getString(R.string.global_i_know));
        noMdbDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case rightButton:
                        noMdbDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        noMdbDialog.show();
    }

    @Override
    public void openRegisterPage() {
        // Passes null, so the buy page is opened without extra arguments.
        AppNavigator.openCloudStoreBuy(this, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cloud_store_buy:
                presenter.buyPackage();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cloud_store;
    }

    @Override
    public void bindViews() {
        initTitlebar();
        initList();
        initBuyButton();
        bindListeners();
    }

    @Override
    protected CloudStorePresenter createPresenter() {
        return new CloudStorePresenterImpl(this, new CloudStoreModel());
    }

    @Override
    public void showPackages(List<CloudStorePackageInfo> cloudStorePackages) {
        // A null or empty list shows the error state; retry shows the loader again and asks the
        // presenter to reload, which calls back here.
        if (ListUtils.isEmpty(cloudStorePackages)) {
            loadingLayout.showError();
            loadingLayout.setOnRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadingLayout.showLoading();
                    presenter.loadPackages();
                }
            });
        } else {
            loadingLayout.showContent();
            // Entries are appended, not replaced, and the adapter sees them because it holds this
            // same list.
            packages.addAll(cloudStorePackages);
            packageAdapter.notifyDataChanged();
        }
    }

    @Override
    public void showHeaders(List<Advert> advertise) {
        // With no ads, one blank Advert is added so the pager still has one page, which shows the
        // placeholder image.
        if (ListUtils.isEmpty(advertise)) {
            headerItems.add(new Advert());
        } else {
            headerItems.addAll(advertise);
        }
        headerAdapter = new AutoScrollAdapter<Advert>(headerItems) {

            @Override
            public void renderItem(ImageView itemView, int position, Advert advert) {
                // Each page's image path is turned into a full API URL before it is loaded into
                // the page.
                String bannerUrl = UrlBuilder.buildApiUrl(true, advert.getImage());
                ImageLoader.load(CommonCloudStoreActivity.this, bannerUrl, itemView, bannerOptions);
            }
        };
        headerPager.setAdapter(headerAdapter);
        headerPager.start();
    }

    @Override
    public void showNoHeaderHint() {
        ToastUtil.showShort(this, ResourceUtils.getString(R.string.clouds_select_not_header_hint));
    }

    private void openBanner(Advert item) {
        AppNavigator.openBannerTarget(this, item);
    }

    @Override
    public void showSelectedPrice(CloudStorePackageInfo info) {
        // The same rule the adapter uses: free when price is zero or less, otherwise prom_price.
        String totalPrice = info.price <= 0
                ? ResourceUtils.getString(R.string.clouds_select_free_cost)
                : ResourceUtils.getString(R.string.clouds_select_period_cost_only, info.prom_price);
        totalPriceText.setText(totalPrice);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
