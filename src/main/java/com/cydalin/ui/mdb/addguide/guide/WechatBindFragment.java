/*
 * WeChat binding step of the guide. It shows whether the device's linked account is bound, with a
 * red dot until the user first taps the unbound row. A LinkedAccountPresenter on a
 * LinkedAccountModel calls showLinkedAccount, which stores the name and avatar and redraws the
 * row. A broadcast receiver, registered in initViews and removed in onDestroyView, listens for
 * bind and unbind actions. An unbind updates the row at once, while a bind only sets a flag so
 * that onResume queries the account again.
 */
package com.cydalin.ui.mdb.addguide.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.addguide.model.LinkedAccountModel;
import com.cydalin.ui.mdb.addguide.presenter.LinkedAccountPresenter;
import com.cydalin.ui.mdb.addguide.view.LinkedAccountView;
import com.cydalin.ui.mdb.settings.BaseMdbConfigFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

/**
 * 微信绑定界面的内容
 *
 */
public class WechatBindFragment extends BaseMdbConfigFragment implements LinkedAccountView, View.OnClickListener {

    private TextView bindStatusView;
    private WechatBindReceiver bindReceiver;
    /**
     * Set by the bind broadcast and never cleared here, so every later resume re-queries the
     * linked account.
     */
    private boolean bindActionReceived;

    /**
     * Avatar url and name from the last showLinkedAccount call, both null after an unbind. They
     * are passed to the unbind screen.
     */
    private String wechatAvatar;
    private String wechatName;

    private LinkedAccountPresenter linkedAccountPresenter;

    public static WechatBindFragment newInstance(String deviceId) {

        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        WechatBindFragment fragment = new WechatBindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isWechatHintShown() {
        // The hint flag defaults to false, so the red dot shows until markWechatHintShown has
        // stored true under the same key.
        return AppSettingProvider.getSettings().getBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_1", false);
    }

    private void goToMain() {
        // 直接跳回主界面
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /**
     * 打开微信帮助界面
     */
    private void openWechatHelp() {
        // The more link opens the device's MDB settings through AppNavigator, passing deviceId.
        AppNavigator.openMdbSettings(activity, deviceId);
    }

    /**
     * 打开已绑定微信的解绑界面
     */
    private void bindWechat() {
        AppNavigator.openWeixinUnbind(activity, wechatName, wechatAvatar);
    }

    /**
     * 跳转到微信首页
     */
    private void openWechatApp() {
        AppNavigator.openHomeLink(activity);
    }

    /**
     * 注册微信的广播
     */
    private void registerWechatReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_bind_action");
        filter.addAction("wx_unbind_action");

        bindReceiver = new WechatBindReceiver();
        activity.registerReceiver(bindReceiver, filter);
    }

    /**
     * 标记微信操作的提示界面已显示过
     */
    private void markWechatHintShown() {
        AppSettingProvider.getSettings().putBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_1", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bindActionReceived) {
            // 收到过绑定广播，重新查询绑定状态
            linkedAccountPresenter.requestLinkedAccount();
        }
    }

    @Override
    public void onDestroyView() {
        if (null != bindReceiver) {
            // The field is cleared so that a second view teardown does not unregister twice.
            // initViews registers a new receiver when the view is recreated.
            activity.unregisterReceiver(bindReceiver);
            bindReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mdb_wechat;
    }

    @Override
    public void initViews(View parent) {
        CustomTitlebar bar = parent.findViewById(R.id.title_bar);
        bar.showTitleOnly(ResourceUtils.getString(R.string.mdb_addsuc_guide_wechat_title));

        SettingItemView item = parent.findViewById(R.id.siv_mdb_add_guide_wechat_bind);
        bindStatusView = item.getContentTextView();
        bindStatusView.setCompoundDrawablePadding((int) ResourceUtils.getDimension(R.dimen.public_drawable_padding));

        item.setOnClickListener(this);

        Button next = parent.findViewById(R.id.btn_mdb_add_guide_wechat_finish);
        TextView skip = parent.findViewById(R.id.tv_mdb_add_guide_wechat_more);

        next.setOnClickListener(this);
        skip.setOnClickListener(this);

        SpannableString spannableString = new SpannableString(skip.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        skip.setText(spannableString);

        // Registered against the activity, so it stays active until onDestroyView removes it.
        registerWechatReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.siv_mdb_add_guide_wechat_bind: {
                CharSequence text = bindStatusView.getText();
                // The bound state is read back from the displayed text. If it equals the bound
                // label, the tap opens the unbind screen; any other text counts as unbound.
                if (text.equals(ResourceUtils.getString(R.string.submsg_wx_guide_bind))) {
                    bindWechat();
                } else {
                    // 点击“未绑定”，记录提示已显示并去掉提醒标记
                    markWechatHintShown();
                    // Called after marking the hint so the redraw drops the red dot. It also
                    // clears the stored name and avatar.
                    showLinkedAccount(false, null, null);

                    openWechatApp();
                }
            }
            break;
            case R.id.btn_mdb_add_guide_wechat_finish: {
                // 回到主UI
                goToMain();
            }
            break;
            case R.id.tv_mdb_add_guide_wechat_more: {
                // 显示详情
                openWechatHelp();
            }
            break;
        }
    }

    @Override
    public void initPresenter(Bundle bundle) {
        super.initPresenter(bundle);

        if (null == linkedAccountPresenter) {
            linkedAccountPresenter = new LinkedAccountPresenter(this, new LinkedAccountModel((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        setPresenter(linkedAccountPresenter);
        // start comes after setPresenter, and the account state reaches the row through
        // showLinkedAccount.
        linkedAccountPresenter.start();
    }

    @Override
    public void showLinkedAccount(boolean bound, String url, String name) {
        wechatName = name;
        wechatAvatar = url;

        if (bound) {
            bindStatusView.setText(ResourceUtils.getString(R.string.submsg_wx_guide_bind));
        } else {
            bindStatusView.setText(ResourceUtils.getString(R.string.submsg_wx_guide_unbind));
        }

        // 从未点击过“未绑定”的提醒标记，显示小图标
        boolean ifHintShown = isWechatHintShown();

        // The dot shows only when the account is unbound and the hint was never marked. A bound
        // account, or an unbound one after the first tap, gets no drawable.
        bindStatusView.setCompoundDrawablesWithIntrinsicBounds(0, //
                0, !ifHintShown && !bound ? R.drawable.shape_round_red_alert_small : 0, 0);
    }

    /**
     * 微信绑定的响应
     */
    class WechatBindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }

            if ("wx_bind_action".equals(intent.getAction())) {
                // Only a flag is set here. The query waits for onResume, which runs when the user
                // comes back to this screen.
                bindActionReceived = true;
            } else if ("wx_unbind_action".equals(intent.getAction())) {
                // The row is updated only while the host activity exists and is not finishing.
                if (null != activity && !activity.isFinishing()) {
                    // 更新为未绑定状态
                    showLinkedAccount(false, null, null);
                }
            }
        }
    }

}
