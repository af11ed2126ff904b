/*
 * Shows the cloud storage purchase page for one device, identified by the "deviceId" intent extra;
 * without a matching device the activity finishes and no presenter is created. bindViews builds
 * the title bar, the package list with its inflated header and the buy button, and only then
 * attaches listeners, since those need the adapter and the button. The presenter fills the header
 * with the active or current package, the collapsible list of pending packages and the package
 * list. Taps move the single selection flag, update the total price and store the choice in the
 * repository.
 */
package com.cydalin.ui.cloudstore.dev;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseMvpActivity;
import com.cydalin.ui.cloudstore.common.CloudStorePackageAdapter;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.LoadingLayout;
import com.cydalin.ui.view.SimpleCollapseItemView;
import com.cydalin.ui.view.recycler.BaseRecyclerAdapter;

import app.component.AppServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Desc: 云存储购买页面
 */

public class CloudStoreDeviceActivity extends BaseMvpActivity<CloudStoreDevicePresenter>
        implements CloudStoreDeviceView2, View.OnClickListener {


    /**
     * Resolved from DeviceCenter in bindViews; createPresenter returns null while it is null, and
     * openDeviceDetail reads its id.
     */
    private DeviceBase device;

    private CloudStorePackageAdapter adapter;
    /**
     * Shared with the adapter, which renders this same list instance, so changes made here appear
     * after notifyDataChanged.
     */
    private List<CloudStorePackageInfo> packageList = new ArrayList<>();
    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private Button buyButton;

    private TextView totalPriceText, titleText, dayText, timeText, pendingEffectText;
    private ImageView iconView;
    private SimpleCollapseItemView packageContainer;

    /**
     * Index into packageList of the item whose isSelect is true; it starts at 0, matching the
     * presenter, which marks the first loaded package as selected.
     */
    private int selectedIndex;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cloud_store;
    }

    @Override
    public void bindViews() {
        String deviceId = getIntent().getStringExtra("deviceId");
        device = DeviceCenter.getInstance().getDevice(deviceId);
        // Finishing and returning here skips all view setup, so none of the view fields are
        // assigned for a missing device.
        if (device == null) {
            finish();
            return;
        }

        initTitlebar();
        initList();
        initButton();
        // Must run after initList and initButton, because it dereferences the adapter and the buy
        // button they create.
        bindListeners();
    }

    private void initButton() {
        buyButton = (Button) findViewById(R.id.btn_cloud_store_buy);
        // Non-owners only get a different background; the button stays clickable, and the
        // presenter answers the click with a hint.
        if (!FamilyStorage.isFamilyHead()) {
            buyButton.setBackgroundResource(R.drawable.shape_btn_solid_main_g);
        }
        totalPriceText = (TextView) findViewById(R.id.tv_cloud_store_total_price);
    }

    private View createHeader() {
        // Inflated without a parent. The views it holds are the ones the show methods write to, so
        // it must exist before any presenter result arrives, which initList ensures.
        View view = LayoutInflater.from(this).inflate(R.layout.view_cloud_store_dev_header, null, false);
        iconView = (ImageView) view.findViewById(R.id.iv_cloudssel_now_icon);
        titleText = (TextView) view.findViewById(R.id.tv_cloudssel_now_title);
        dayText = (TextView) view.findViewById(R.id.tv_cloudssel_now_day);
        timeText = (TextView) view.findViewById(R.id.tv_cloudssel_now_time);
        pendingEffectText = (TextView) view.findViewById(R.id.tv_pending_effect_storage_package);
        packageContainer = (SimpleCollapseItemView) view.findViewById(R.id.ll_current_storage_package_container);
        return view;
    }

    private void bindListeners() {
        buyButton.setOnClickListener(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter1, View itemView, int position) {
                // Clears the previous selection, sets the new one and remembers its index, so
                // exactly one item keeps isSelect true; tapping position 2 while 0 is selected
                // leaves item 0 false, item 2 true and selectedIndex at 2.
                CloudStorePackageInfo infoTmp = packageList.get(position);
                packageList.get(selectedIndex).isSelect = false;
                infoTmp.isSelect = true;
                selectedIndex = position;
                adapter.notifyDataChanged();
                showPrice(infoTmp);
                // Stores the choice in the same repository the model reads, so later purchase
                // steps see the tapped package.
                AppServices.getComponents().getBusinessModule().getAdvertRepository().selectPackage(packageList.get(position));
            }
        });
    }

    private void initTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ct_cloud_store_title);
        titlebar.setTitleTxt(DeviceDialogs.getDeviceName(device));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType id, View buttonView) {
                // Only the left image button is handled, and it closes the page.
                switch (id) {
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
        adapter = new CloudStorePackageAdapter(R.layout.view_cloud_store_package_item, packageList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(createHeader());
        // The loading state stays until showCommodities switches it to content or error.
        loadingLayout.showLoading();
    }

    @Override
    protected CloudStoreDevicePresenterImpl createPresenter() {
        // Returns null when bindViews found no device.
        return device == null ? null : new CloudStoreDevicePresenterImpl(this, new CloudStoreDeviceModel(device));
    }

    @Override
    public void showCommodities(List<CloudStorePackageInfo> commodities) {
        // A null or empty list shows the error state with a retry that shows loading again and
        // re-runs the commodity request through presenter.loadDevices.
        if (ListUtils.isEmpty(commodities)) {
            loadingLayout.showError();
            loadingLayout.setOnRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.showLoading();
                    presenter.loadDevices();
                }
            });
        } else {
            loadingLayout.showContent();
            // Appends to the existing list instead of replacing it.
            packageList.addAll(commodities);
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void showPrice(CloudStorePackageInfo info) {
        String price;
        // A price of 0 or below shows the free text; otherwise prom_price, not price, fills the
        // string, so price 30 with prom_price 25 shows 25.
        if (info.price <= 0) {
            price = ResourceUtils.getString(R.string.clouds_select_free_cost);
        } else {
            price = ResourceUtils.formatString(R.string.clouds_select_period_cost_only, info.prom_price);
        }
        totalPriceText.setText(price);
    }

    @Override
    public void showPendingPackage(CloudStoreRecord pendingCloudInfo) {
        // A null record leaves the header unchanged. Types "vip" and "gift" get their own layouts;
        // any other type falls back to the free status, which hides the time text that was just
        // made visible.
        if (pendingCloudInfo != null) {
            dayText.setText(ResourceUtils.formatString(R.string.clouds_select_period_title, pendingCloudInfo.getPeriod()));
            timeText.setVisibility(View.VISIBLE);
            if ("vip".equals(pendingCloudInfo.getType())) {
                showVipDetail(pendingCloudInfo);
            } else if ("gift".equals(pendingCloudInfo.getType())) {
                showGiftEffect(pendingCloudInfo);
            } else {
                showFreeStatus();
            }
        }
    }

    private void showGiftEffect(CloudStoreRecord pendingCloudInfo) {
        titleText.setText(ResourceUtils.getString(R.string.clouds_select_gift_package));
        titleText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        // A forever-effective record shows the always hint in parentheses; otherwise the end-time
        // string is filled with the valid time name and the formatted end date.
        if (pendingCloudInfo.isForeverEffect()) {
            timeText.setText("(" + ResourceUtils.getString(R.string.clouds_select_always_hint) + ")");
        } else {
            timeText.setText("(" + ResourceUtils.formatString(R.string.clouds_effect_end_time, pendingCloudInfo.getValid_time_name(), (DateUtils.formatDate(pendingCloudInfo.getEnd_time()))) + ")");
        }
        iconView.setImageResource(R.drawable.personal_cloudstore_service);
    }

    private void showGiftPackage(DeviceCloudStoreInfo giftPkg) {
        timeText.setVisibility(View.VISIBLE);
        titleText.setText(ResourceUtils.getString(R.string.clouds_select_gift_package));
        titleText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        // Keeps only the part of each timestamp before the first "T", so start_time and end_time
        // must be non-null; a value without "T" is shown whole.
        timeText.setText("(" + giftPkg.start_time.split("T")[0] + "/" + giftPkg.end_time.split("T")[0] + ")");
        titleText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        iconView.setImageResource(R.drawable.personal_cloudstore_service);
    }

    private void showVipEffect(DeviceCloudStoreInfo vipPackage) {
        timeText.setVisibility(View.VISIBLE);
        titleText.setText(ResourceUtils.getString(R.string.clouds_select_cur_pay));
        // Uses the same date trimming as the gift package, with the paid title and the VIP icon.
        timeText.setText("(" + vipPackage.start_time.split("T")[0] + "/" + vipPackage.end_time.split("T")[0] + ")");
        titleText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        iconView.setImageResource(R.drawable.personal_cloudstore_service_vip);
    }

    private void showVipDetail(CloudStoreRecord pendingInfo) {
        // The title is built from the record's price and valid time name, unlike the gift layout,
        // which uses a fixed title.
        titleText.setText(ResourceUtils.formatString(R.string.clouds_select_period_cost, pendingInfo.getPrice(), pendingInfo.getValid_time_name()));
        if (pendingInfo.isForeverEffect()) {
            timeText.setText("(" + ResourceUtils.getString(R.string.clouds_select_always_hint) + ")");
        } else {
            timeText.setText("(" + ResourceUtils.formatString(R.string.clouds_effect_end_time, pendingInfo.getValid_time_name(), (DateUtils.formatDate(pendingInfo.getEnd_time()))) + ")");
        }
        titleText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        iconView.setImageResource(R.drawable.personal_cloudstore_service_vip);
    }

    private void showFreeStatus() {
        titleText.setText(ResourceUtils.getString(R.string.clouds_select_cur_free));
        // Hides the time text, so any later dated layout must make it visible again, as the VIP
        // and gift methods do.
        timeText.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.personal_cloudstore_service);
    }

    @Override
    public void onClick(View v) {
        // Only the buy button is registered with this listener; other ids match no case and do
        // nothing.
        switch (v.getId()) {
            case R.id.btn_cloud_store_buy:
                presenter.buy();
                break;
        }
    }

    @Override
    public void showNoHeaderHint() {
        ToastUtil.showShort(this, ResourceUtils.getString(R.string.clouds_select_not_header_hint));
    }

    private String formatPendingContent(CloudStoreRecord infoTmp) {
        // The start time is parsed by DateUtils and reformatted as year/month/day in the default
        // locale, then combined with the period, valid time name and count.
        return ResourceUtils.formatString(R.string.pending_effective_package_content,
                new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(DateUtils.parseDate(infoTmp.getStart_time())),
                infoTmp.getPeriod(), infoTmp.getValid_time_name(), infoTmp.getNums());
    }

    private List<SimpleCollapseItemView.CollapseItem> buildPendingItems(List<CloudStoreRecord> list) {
        List<SimpleCollapseItemView.CollapseItem> items = new ArrayList<>();
        // A null or empty list yields an empty item list; otherwise there is one item per record,
        // with no second value on the item.
        if (!ListUtils.isEmpty(list)) {
            for (CloudStoreRecord temp : list) {
                SimpleCollapseItemView.CollapseItem item = new SimpleCollapseItemView.CollapseItem(formatPendingContent(temp), null);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void showPendingPackages(List<CloudStoreRecord> list) {
        List<SimpleCollapseItemView.CollapseItem> items = buildPendingItems(list);
        // With no pending items, both the label and the collapsible container are hidden;
        // otherwise both are shown and refilled.
        if (ListUtils.isEmpty(items)) {
            pendingEffectText.setVisibility(View.GONE);
            packageContainer.setVisibility(View.GONE);
        } else {
            pendingEffectText.setVisibility(View.VISIBLE);
            packageContainer.setVisibility(View.VISIBLE);
            packageContainer.setData(items);
        }
    }

    @Override
    public void openDeviceDetail() {
        // Opens the purchase page for this device's id.
        AppNavigator.openCloudStoreBuy(this, device.id);
    }

    @Override
    public void showVipPackage(DeviceCloudStoreInfo currentPackage) {
        // A null package leaves the header untouched; VIP is checked before gift, and anything
        // else shows the free status.
        if (currentPackage != null) {
            dayText.setText(ResourceUtils.formatString(R.string.clouds_select_period_title, currentPackage.period));
            if (currentPackage.isVIPPackage()) {
                showVipEffect(currentPackage);
            } else if (currentPackage.isGiftPackage()) {
                showGiftPackage(currentPackage);
            } else {
                showFreeStatus();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
