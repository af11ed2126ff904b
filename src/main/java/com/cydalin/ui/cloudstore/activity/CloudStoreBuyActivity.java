/*
 * Runs the cloud storage purchase screen for IPC cameras: it shows the package returned by
 * getTrialPackage, lists the cameras with their current cloud service periods, and builds and
 * submits an order. Startup is a chain: initDevices picks and orders the cameras, initData shows
 * the package, and two asynchronous queries (checkDevicePackages, then loadDevicePackages) fill in
 * one CloudStoreDeviceView per camera. Selection changes, counter changes and the legal checkbox
 * all feed refreshPrice, which recomputes the total from price, quantity and the number of
 * selected views. A pay click checks legal consent and selection, may warn about packages that
 * would be replaced, then calls createOrder, which saves the order locally and opens the payment
 * screen on success.
 */
package com.cydalin.ui.cloudstore.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.model.CloudStoreAddOrderReq;
import com.cydalin.business.cloudstore.model.CloudStoreCommodity;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
import com.cydalin.business.cloudstore.model.CloudStoreOrderInfo;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.cloudstore.view.CloudStoreDeviceView;
import com.cydalin.ui.view.CounterView;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks from the submit button and the legal checkbox, and amount changes from the
 * counter view.
 */
public class CloudStoreBuyActivity extends BaseActivity implements View.OnClickListener, CounterView.OnAmountChangeListener {

    private ImageView legalCheckImage;//法律声明选择框

    private CounterView counterView;
    /**
     * Unit price used for every total; taken from the package's promotional price in
     * showPackageInfo, not its list price.
     */
    private float price;
    private CloudStorePackageInfo commodity;//套餐信息
    private Button submitButton;//支付按钮

    private SettingItemView priceItem;//单价
    private SettingItemView yearsItem;//付费时长
    private SettingItemView countItem;//支付数量

    /**
     * Purchase periods per device, kept in step with the counter view through onAmountChanged; the
     * order count is this times the number of selected devices.
     */
    private int quantity = 1;//支持数量（1，2，3..)

    /**
     * Starts as true, so the pay button works without touching the checkbox; each checkbox click
     * flips it.
     */
    private boolean legalAgreed = true;//是否同意法律声明

    /**
     * Cameras of type MdbIpcDevice; when a device id is passed in, that camera is moved to
     * position 0.
     */
    private List<DeviceBase> devices;//已添加的摄像机列表
    /**
     * Ids in the same order as devices; showDeviceViews and the selection helpers use positions in
     * this list.
     */
    private List<String> deviceIds;//devId
    private MdbIpcDevice selectedDevice;//定位到已选择套餐的摄像机。
    /**
     * One view per camera that passed the checks in showDeviceViews; the selection helpers pair
     * position i here with deviceIds position i.
     */
    private List<CloudStoreDeviceView> deviceViews = new ArrayList<>();
    private List<String> orderDeviceNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDevices reaches initData, which writes to views such as submitButton and typeText,
        // so bindViews must have run before this point.
        initDevices();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloudstore_buy;
    }

    @Override
    public void bindViews() {

        initTitlebar();
        counterView = (CounterView) findViewById(R.id.cv_cloud_store_counter);
        typeText = findView(R.id.tv_clouds_sub_type);
        priceText = findView(R.id.tv_clouds_sub_price);
        costText = findView(R.id.siv_clouds_sub_cost);
        deviceContainer = findView(R.id.ll_clouds_sub_device);
        submitButton = findView(R.id.btn_clouds_sub_submit);
        submitButton.setOnClickListener(this);
        deviceCountText = findView(R.id.tv_clouds_sub_device);
        priceItem = findView(R.id.siv_clouds_buy_price);
        yearsItem = findView(R.id.siv_clouds_buy_years);
        countItem = findView(R.id.siv_clouds_buy_devcount);

        priceItem.getContentTextView().setTextColor(ResourceUtils.getColor(R.color.color_text_main));
        yearsItem.getContentTextView().setTextColor(ResourceUtils.getColor(R.color.color_text_main));
        countItem.getContentTextView().setTextColor(ResourceUtils.getColor(R.color.color_text_main));

        counterView.setOnAmountChangeListener(this);

        initLegalStatement();

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void initDevices() {
        devices = DeviceCenter.getInstance().getDevicesByClass(MdbIpcDevice.class);
        // Without any camera there is nothing to buy for, so the screen closes at once.
        if (devices == null || devices.isEmpty()) {
            finish();
            return;
        }

        // A caller may name one camera to preselect through the "deviceId" extra.
        String defaultDevId = getIntent().getStringExtra("deviceId");
        if (!TextUtils.isEmpty(defaultDevId)) {
            DeviceBase base = DeviceCenter.getInstance().getDevice(defaultDevId);
            // A null lookup also fails this instanceof test, so an unknown id closes the screen
            // just like an id of another device type.
            if (base instanceof MdbIpcDevice) {
                selectedDevice = (MdbIpcDevice) base;
                // Moving the chosen camera to the front gives it index 0, so its view comes first
                // and is the one createDeviceView preselects.
                for (int i = devices.size() - 1; i >= 0; i--) {
                    if (base.id.equals(devices.get(i).id)) {
                        DeviceBase first = devices.remove(i);
                        //移到第一个
                        devices.add(0, first);
                        break;
                    }
                }
            } else {
                finish();
                return;
            }

        }

        // Only reached with a non-empty device list and, if an id was given, a valid selected
        // camera.
        initData();
    }

    private void initDeviceIds() {
        deviceIds = new ArrayList<>();
        // Copies ids in the reordered device order, so the preselected camera's id is first.
        for (int i = 0; i < devices.size(); i++) {
            deviceIds.add(devices.get(i).id);
        }

        submitButton.setText(ResourceUtils.getString(R.string.clouds_sub_make_order));
    }

    private void showPackageInfo() {
        // Later totals in refreshPrice multiply this promotional price.
        price = commodity.prom_price;
        String type = ResourceUtils.formatString(R.string.clouds_sub_service_msg, new Object[]{commodity.attrs.period});
        typeText.setText(type);

        SpannableString sp = new SpannableString(ResourceUtils.formatString(R.string.clouds_sub_service_price, new Object[]{price, commodity.attrs.getUnitChar()}));
        // Colors from character 5 to the end with the main color; the formatted text must be at
        // least five characters long, or setSpan throws.
        sp.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)), 5, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        priceText.setText(sp);
    }

    /**
     * 法律声明框帮助
     */
    private void initLegalStatement() {

        legalCheckImage = (ImageView) findViewById(R.id.iv_cloud_store_sub_legal_select);
        TextView legalStatement = (TextView) findViewById(R.id.tv_cloud_store_sub_legal_statement);

        legalCheckImage.setOnClickListener(this);
        String legalString = ResourceUtils.getString(R.string.agree_legal_notice);
        SpannableString ss = new SpannableString(legalString);

        // A ClickableSpan from index 2 to the end opens the legal notice URL inside the app; the
        // first two characters stay plain.
        SpannableString ssr = new SpannableString(ss);
        ClickableSpan linkAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppNavigator.openUrlInApp(CloudStoreBuyActivity.this, App.getInstance().getConfig().getLegalNoticeUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.public_color_main));
                ds.setUnderlineText(true);
            }
        };
        ssr.setSpan(linkAgreement, 2, legalString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
        // link would not open.
        legalStatement.setMovementMethod(LinkMovementMethod.getInstance());
        legalStatement.setText(ssr);
    }

    /**
     * 初始化套餐规格和设备信息
     */
    private void initData() {
        // The package comes from the order service synchronously; showPackageInfo and refreshPrice
        // read its prom_price, attrs and ids.
        commodity = this.getOrderService().getTrialPackage();
        showPackageInfo();
        initDeviceIds();

        //设备列表没有值，关闭页面
        if (ListUtils.isEmpty(deviceIds)) {
            finish();
            return;
        }

        // A package of the forever type disables the counter buttons, so quantity stays at its
        // starting value of 1.
        if (commodity.isForeverType()) {
            counterView.disableButtons();
        }

        // Every path of the query chain started below calls dismissLoading, which follows this
        // loading text.
        if (!isLoadingShown()) {
            showLoading(ResourceUtils.getString(R.string.clouds_select_package_ing));
        }

        checkDevicePackages();
    }

    private void initTitlebar() {
        CustomTitlebar title = findView(R.id.tb_clouds_sub);
        title.setTitleText(ResourceUtils.getString(R.string.clouds_sub_title));
        title.setButtonOnClickCallback((CustomTitlebar.ButtonType type, View v) ->
        {
            if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                finish();
            }
        });
    }

    /**
     * 显示错误提示
     */
    private void showErrorDialog() {
        CustomDialog errorDialog = new CustomDialog(this);
        errorDialog.setMessageRes(R.string.clouds_sub_err_hint);
        errorDialog.hideTitle();
        errorDialog.setButtonTexts(null, getResources().getString(R.string.str_gobal_ok));
        errorDialog.setButtonCallback((CustomDialog.ButtonType type, CustomDialog dialog) ->
        {
            dialog.dismiss();
        });
        errorDialog.show();
    }

    /**
     * “同步摄像机状态”
     */
    private void checkDevicePackages() {

        List<String> devIds = new ArrayList<>();

        // Builds a fresh list from DeviceCenter rather than reading the field, so all IPC cameras
        // are queried whatever the order of deviceIds.
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevicesByClass(MdbIpcDevice.class);
        for (DeviceBase d : devices) {
            devIds.add(d.id);
        }
        // Only a 200 result goes on to the per-device record query; any other code ends the chain
        // and only hides the loading dialog.
        getOrderService().queryCloudStoreInfos(devIds, (int resultCode, List<DeviceCloudStoreInfo> results) ->
        {
            if (resultCode == 200) {
                loadDevicePackages();
            } else {
                dismissLoading();
            }
        });
    }

    /**
     * “查询摄像机状态”
     */
    private void loadDevicePackages() {
        // Queries the records for deviceIds; whatever the result code, the views are built and the
        // price refreshed from the returned map.
        this.getOrderService().queryRecordsByDevices(deviceIds, (int resultCode, Map<String, List<CloudStoreRecord>> results) ->
        {
            dismissLoading();
            showDeviceViews(results);
            refreshPrice();
        });
    }

    private CloudStoreApi getOrderService() {
        // Every call fetches the service again from the app components; it is used here as the
        // CloudStoreApi for queries, orders and records.
        return AppServices.getComponents().getFamilyManager().getAdvertRepository();
    }

    /**
     * 计算选中的设备数
     */
    private int countSelectedDevices() {
        int count = 0;
        // Counts views whose package checkbox is set; this count times quantity drives both the
        // displayed total and the order count.
        for (CloudStoreDeviceView v : deviceViews) {
            if (v.isPackageSelected()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * 创建设备已选择支持套餐信息
     */
    private CloudStoreDeviceView createDeviceView(int index, DeviceBase d, DeviceCloudStoreInfo record, String periodSpace) {
        CloudStoreDeviceView deviceview = new CloudStoreDeviceView(CloudStoreBuyActivity.this);
        deviceview.setupDevice(d.name, record, periodSpace);
        // Only the view at the selected camera's position starts selected; with no camera passed
        // in, every view starts unselected.
        if (selectedDevice == null || !devices.get(index).id.equals(selectedDevice.id)) {
            deviceview.setPackageSelected(false);
        } else {
            deviceview.setPackageSelected(true);
        }
        // Any selection change recomputes the total and button state.
        deviceview.setOnSelectListener((View v) ->
        {
            refreshPrice();
        });
        return deviceview;
    }

    /**
     * 为每个设备创建各自的DeviceView
     */
    private void showDeviceViews(Map<String, List<CloudStoreRecord>> results) {
        for (int i = 0; i < deviceIds.size(); i++) {
            DeviceBase d = DeviceCenter.getInstance().getDevice(deviceIds.get(i));
            // Cameras removed from DeviceCenter or without cloud storage info get no view, so
            // deviceViews can end up shorter than deviceIds.
            if (d == null)
                continue;
            DeviceCloudStoreInfo info = this.getOrderService().getCloudStoreInfo(d.id);
            if (info == null)
                continue;
            // The list is whatever the map holds for the id; it is passed on to describePackage
            // even when the map has no entry for that id.
            List<CloudStoreRecord> records = results.get(deviceIds.get(i));
            String periodSpace = DateUtils.formatDate(this.getOrderService().describePackage(info, records));
            CloudStoreDeviceView deviceview = createDeviceView(i, d, info, periodSpace);
            deviceViews.add(deviceview);
            deviceContainer.addView(deviceview);
        }

        // With a single camera, its view is selected automatically so the user can pay without
        // ticking it.
        if (ListUtils.isNotEmpty(deviceIds) && deviceIds.size() == 1) {
            deviceViews.get(0).setPackageSelected(true);
        }

    }

    /**
     * 计算已选中的设备列表
     */
    private List<String> getSelectedDeviceIds() {
        List<String> selectedDevIds = new ArrayList<String>();
        // Walks deviceViews and takes the id at the same position in deviceIds for each selected
        // view.
        for (int i = 0; i < deviceViews.size(); i++) {
            CloudStoreDeviceView v = deviceViews.get(i);
            if (v.isPackageSelected()) {
                selectedDevIds.add(deviceIds.get(i));
            }
        }
        return selectedDevIds;
    }

    /**
     * Builds one single-entry map per selected device, id to its effect-now flag; createOrder
     * sends this list as "in_effect".
     */
    private List<Map<String, Boolean>> getSelectedDeviceEffects() {
        List<Map<String, Boolean>> selectedDeviceEffects = new ArrayList<>();
        for (int i = 0; i < deviceViews.size(); i++) {
            CloudStoreDeviceView v = deviceViews.get(i);
            if (v.isPackageSelected()) {
                String devId = deviceIds.get(i);
                boolean effectNow = v.isEffectNow();
                Map<String, Boolean> onedevice = new HashMap<>(1);
                onedevice.put(devId, effectNow);
                selectedDeviceEffects.add(onedevice);
            }
        }
        return selectedDeviceEffects;
    }

    /**
     * Gives the same id-to-flag pairs as one map; checkPendingPackages uses it to choose which
     * records to look up per device.
     */
    private Map<String, Boolean> getSelectedDeviceMap() {
        Map<String, Boolean> ret = new HashMap<String, Boolean>();
        for (int i = 0; i < deviceViews.size(); i++) {
            CloudStoreDeviceView v = deviceViews.get(i);
            if (v.isPackageSelected()) {
                String devId = deviceIds.get(i);
                boolean effectNow = v.isEffectNow();
                ret.put(devId, effectNow);
            }

        }
        return ret;
    }

    /**
     * 显示重复套餐警告
     */
    private void showReplaceWarning(Map<String, List<CloudStoreRecord>> recordMap) {
        // Hides any loading dialog before the warning appears, so the dialog is not covered.
        dismissLoading();
        CustomDialog replaceAlarm = new CustomDialog(this);
        // Outside taps cannot close the warning, so the user must choose cancel or confirm.
        replaceAlarm.setCanceledOnTouchOutside(false);
        replaceAlarm.setTitle(R.string.msg_warning_dialog_title);
        replaceAlarm.setMessageText(buildReplaceMessage(recordMap));
        replaceAlarm.setButtonTextRes(R.string.cancel, R.string.confirm);
        replaceAlarm.setButtonCallback((CustomDialog.ButtonType type, CustomDialog dialog) ->
        {
            // Only the right (confirm) button places the order; both buttons close the dialog
            // afterwards.
            switch (type) {
                case rightButton:
                    createOrder();
                    break;
            }
            replaceAlarm.dismiss();
        });
        replaceAlarm.show();
    }

    private void onPayClick() {
        // Without consent the click only shows a toast; no order check runs and no usage event is
        // sent.
        if (!this.legalAgreed) {
            ToastUtil.showToast(this, R.string.please_agree_legal_notice);
            return;
        }
        checkAndPay();
        // Sent on every click that passes the consent check, even when checkAndPay stops because
        // no device is selected.
        UsageReporter.reportAppBehavior("order-send", "order-pay-click", String.valueOf(commodity.commodity_entity_id), 1, null);
    }

    /**
     * 计算选中设备数量，刷新总价格
     */
    private void refreshPrice() {
        int devCount = countSelectedDevices();
        // Example: price 0.05, quantity 2 and 3 selected devices give multiplyPrice(0.05, 6) =
        // 0.3.
        float totalPrice = multiplyPrice(price, quantity * devCount);
        costText.setText(ResourceUtils.formatString(R.string.clouds_sub_cost_money, new Object[]{totalPrice}));
        // The device count label is hidden rather than showing zero when nothing is selected.
        if (devCount <= 0) {
            deviceCountText.setVisibility(View.INVISIBLE);
        } else {
            deviceCountText.setVisibility(View.VISIBLE);
            deviceCountText.setText(ResourceUtils.formatString(R.string.clouds_sub_dev_count, new Object[]{devCount}));
        }
        priceItem.getContentTextView().setText(ResourceUtils.formatString(R.string.clouds_sub_buy_price_hint, new Object[]{price, commodity.attrs.getUnitChar()}));
        yearsItem.getContentTextView().setText(ResourceUtils.formatString(R.string.clouds_sub_count, new Object[]{quantity}));
        countItem.getContentTextView().setText(String.valueOf(devCount));

        // The pay button gets one background while consent is missing or no device is selected,
        // and the normal one otherwise; onPayClick still checks both conditions on click.
        if (!legalAgreed || devCount <= 0) {
            submitButton.setBackgroundResource(R.drawable.shape_btn_solid_main_g);
        } else {
            submitButton.setBackgroundResource(R.drawable.style_btn_bg_solid_main_normal);
        }
    }

    /**
     * “创建套餐订单”按钮，处理点击
     */
    private void checkAndPay() {
        List<String> selectedDevices = getSelectedDeviceIds();
        // An empty selection shows a toast and stops before any record check or order.
        if (selectedDevices.isEmpty()) {
            ToastUtil.showToast(this, R.string.please_select_device);
        } else {
            checkPendingPackages(selectedDevices);
        }
    }

    /**
     * 检查选中的摄像机生效中或者待生效的套餐
     */
    private void checkPendingPackages(List<String> selectedDevices) {
        // Only the forever-type package checks for existing packages; other packages go straight
        // to createOrder.
        if (commodity.isForeverType()) {
            Map<String, List<CloudStoreRecord>> recordMap = new HashMap<>();
            for (Map.Entry<String, Boolean> entry : getSelectedDeviceMap().entrySet()) {
                // Devices set to take effect now are checked with getRecords; the rest with
                // getUsageRecords. Devices without records add no entry.
                if (entry.getValue()) {
                    List<CloudStoreRecord> records = this.getOrderService().getRecords(entry.getKey());
                    if (ListUtils.isNotEmpty(records)) {
                        recordMap.put(entry.getKey(), records);
                    }
                } else {
                    List<CloudStoreRecord> records = this.getOrderService().getUsageRecords(entry.getKey());
                    if (ListUtils.isNotEmpty(records)) {
                        recordMap.put(entry.getKey(), records);
                    }
                }
            }
            // Any device with records shows the replace warning, and the order is created only
            // after confirming; otherwise it is created directly.
            if (recordMap.size() > 0) {
                showReplaceWarning(recordMap);
            } else {
                createOrder();
            }
        } else {
            createOrder();
        }
    }

    /**
     * 调server创建套餐
     */
    private void createOrder() {
        // Shows the loading dialog before building the request; every branch of the callback hides
        // it again.
        showLoading(ResourceUtils.getString(R.string.creating_order));
        List<String> selectedDeviceIds = getSelectedDeviceIds();
        CloudStoreAddOrderReq addOrderReq = new CloudStoreAddOrderReq();
        addOrderReq.commodity = new ArrayList<CloudStoreCommodity>();
        CloudStoreCommodity cloudCommodity = new CloudStoreCommodity();
        // Example: quantity 2 with 3 selected devices orders 6 units of the package.
        cloudCommodity.num = (quantity * selectedDeviceIds.size());
        cloudCommodity.commodity_entity_id = commodity.commodity_entity_id;
        cloudCommodity.add_params = new HashMap<String, Object>();
        // The server receives the selected ids in "devices" and their effect-now flags as a list
        // of one-entry maps in "in_effect".
        cloudCommodity.add_params.put("devices", selectedDeviceIds);
        cloudCommodity.add_params.put("in_effect", getSelectedDeviceEffects());
        addOrderReq.commodity.add(cloudCommodity);
        User user = AppServices.getComponents().getUserManager().getUser();
        // The nickname is the user's phone when set, otherwise the name, and the literal "unknow"
        // when there is no user.
        String salesman = user != null ? (StringUtils.isEmpty(user.phone) ? user.name : user.phone) : "unknow";
        addOrderReq.customer_nickname = salesman;
        addOrderReq.devices = orderDeviceNames;
        this.getOrderService().createOrder(addOrderReq, (int resultCode, CloudStoreOrderInfo info) ->
        {
            dismissLoading();
            // Success needs both code 200 and a non-null info; the order is then saved locally
            // before opening the pay screen and closing this one.
            if (200 == resultCode && info != null) {
                saveOrder(info, cloudCommodity);
                AppNavigator.openCloudStorePay((Context) this);
                finish();
            } else if (resultCode == 406) {
                showErrorDialog();
            } else {
                ToastUtil.showToast(this, R.string.create_order_fail_please_retry);
            }

        });
    }

    private void saveOrder(CloudStoreOrderInfo info, CloudStoreCommodity cloudCommodity) {
        CloudStoreOrder order = new CloudStoreOrder();
        order.id = info.order_id;
        order.order_no = info.order_no;
        order.amount = info.amount;
        // The order shares the same add_params map object as the request commodity, not a copy.
        order.add_params = cloudCommodity.add_params;
        order.num = cloudCommodity.num;
        order.commodity_name = commodity.name;
        order.commodity_entity_id = commodity.commodity_entity_id;
        // Both list price and promotional price are stored, though the total shown here used only
        // prom_price.
        order.price = commodity.price;
        order.prom_price = commodity.prom_price;
        order.commodity_attrs = commodity.attrs;
        this.getOrderService().saveOrder(order);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clouds_sub_submit:
                onPayClick();
                break;

            case R.id.iv_cloud_store_sub_legal_select:
                // Toggles consent and updates the checkbox image and button background from the
                // consent flag alone, without the selected-device count that refreshPrice also
                // checks.
                legalAgreed = !legalAgreed;
                legalCheckImage.setImageResource(legalAgreed ? R.drawable.share_check_n : R.drawable.share_uncheck_n);
                submitButton.setBackgroundResource(legalAgreed ? R.drawable.style_btn_bg_solid_main_normal : R.drawable.shape_btn_solid_main_g);
                break;

        }
    }

    @Override
    public void onAmountChanged(View v, int amount) {
        // The counter reports the new period count; storing it first lets refreshPrice use it for
        // the total and the periods label.
        this.quantity = amount;
        refreshPrice();
    }

    /**
     * 0.05 * 2 = 0.1
     */
    private float multiplyPrice(float price, int count) {
        // Goes through Float.toString and BigDecimal, so 0.05 × 2 yields 0.1 rather than the
        // nearby binary float product of direct multiplication.
        return (new BigDecimal(Float.toString(price)).multiply(new BigDecimal(Integer.toString(count)))).floatValue();
    }

    private TextView typeText;
    private TextView priceText;
    private TextView costText;
    private LinearLayout deviceContainer;
    private TextView deviceCountText;

    /**
     * 拼接重复套餐的提示文案
     */
    private String buildReplaceMessage(Map<String, List<CloudStoreRecord>> recordMap) {
        // Starts with the fixed confirmation text; the device lines and closing sentence are added
        // only when the map has entries.
        StringBuilder strBuilder = new StringBuilder(ResourceUtils.getString(R.string.confirm_package_replace_order));
        if (recordMap != null && recordMap.size() > 0) {
            for (Map.Entry<String, List<CloudStoreRecord>> entry : recordMap.entrySet()) {
                strBuilder.append(buildPackageMessage(entry.getKey(), entry.getValue()));
            }
            strBuilder.append(ResourceUtils.getString(R.string.replace_current_package_after_buy));
        }
        return strBuilder.toString();
    }


    private String buildPackageMessage(String devId, List<CloudStoreRecord> records) {
        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
        // A device that no longer exists contributes an empty string, so it drops out of the
        // warning text.
        if (device == null) {
            return "";
        }

        String deviceName = device.name;
        StringBuilder recordString = new StringBuilder();
        // Each record adds its period and valid time name, and the joined text is placed into the
        // per-device template with the device name.
        for (CloudStoreRecord r : records) {
            recordString.append(ResourceUtils.formatString(R.string.cloud_package_and_effect_date, new Object[]{r.getPeriod(), r.getValid_time_name()}));
        }
        return ResourceUtils.formatString(R.string.have_pending_effect_packages, new Object[]{deviceName, recordString.toString()});
    }

}
