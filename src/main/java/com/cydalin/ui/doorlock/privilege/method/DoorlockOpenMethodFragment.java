/*
 * Shows one user's unlock methods as rows: a password row, up to three fingerprint rows and a card
 * row, each marked as set or not set. A tap on a row goes to the presenter with a fixed request
 * code. The presenter either starts a setting screen through this fragment or asks for a bottom
 * list of choices. In that list, the first item opens the setting screen and the second asks for
 * confirmation before the presenter deletes the method. A successful activity result under one of
 * those request codes makes the presenter redraw the rows and pass the user info to the result
 * callback.
 */
package com.cydalin.ui.doorlock.privilege.method;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.PresenterFragment;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.interfaces.ResultCallback;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

/**
 * Doorlock management: unlock method settings of a user.
 */
public class DoorlockOpenMethodFragment extends PresenterFragment<DoorLockOpenMethodPresenter> implements View.OnClickListener, DoorLockOpenMethodView {

    /**
     * Set only while a confirm dialog is on screen; the dialog's own callback clears it after any
     * button.
     */
    private CustomDialog confirmDialog;
    private SettingItemView pwdItem;
    private SettingItemView fp1Item;
    private SettingItemView fp2Item;
    private SettingItemView fp3Item;
    private SettingItemView cardItem;
    /**
     * Built on first use and then reused; each call to showMethodChoices gives it new options and
     * a new click listener.
     */
    private BottomListPopupWindow methodPopup;
    /**
     * Receives RESULT_OK and the user info each time the presenter redraws the rows; when it is
     * null, those results are dropped.
     */
    private ResultCallback<DLockAdapterInfo> resultCallback;

    /**
     * The argument key must match the one the presenter constructor reads; if the info is missing
     * there, the presenter finishes the host activity.
     */
    public static DoorlockOpenMethodFragment newInstance(DLockAdapterInfo info) {
        DoorlockOpenMethodFragment fragment = new DoorlockOpenMethodFragment();
        Bundle args = new Bundle();
        args.putParcelable("doorlock_cur_user_info", info);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlock_openmethod;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    /**
     * Reached from the presenter's load, refresh and retry paths after the rows are redrawn, so
     * the callback learns of every reload.
     */
    @Override
    public void showAdapterInfo(DLockAdapterInfo info) {
        if (resultCallback != null) {
            resultCallback.onResult(android.app.Activity.RESULT_OK, info);
        }
    }

    /**
     * Leaves the screen through a back press. The presenter calls this from refreshMethodList when
     * the edited user is the family head.
     */
    @Override
    public void hideLoading() {
        activity.onBackPressed();
    }

    @Override
    public void showCardState(String state) {
        cardItem.getContentTextView().setText(state);
    }

    @Override
    public void showPasswordState(String state) {
        pwdItem.getContentTextView().setText(state);
    }

    @Override
    public void setSwitchEnabled(boolean enabled) {
        // Each row is null-checked, so a call before initView has found the rows is skipped for
        // those rows. The first argument is always true; only the second follows the user's
        // enabled flag.
        if (pwdItem != null)
            pwdItem.setItemEnabledWithAlpha(true, enabled);
        if (fp1Item != null)
            fp1Item.setItemEnabledWithAlpha(true, enabled);
        if (fp2Item != null)
            fp2Item.setItemEnabledWithAlpha(true, enabled);
        if (fp3Item != null)
            fp3Item.setItemEnabledWithAlpha(true, enabled);
        if (cardItem != null)
            cardItem.setItemEnabledWithAlpha(true, enabled);
    }

    @Override
    protected DoorLockOpenMethodPresenter createPresenter() {
        // The host activity's intent, the fragment arguments and the fragment itself (as navigator
        // for startActivityForResult) all go to the presenter.
        return new DoorlockOpenMethodPresenterImpl(activity.getIntent(), getArguments(), this);
    }

    public void setResultCallback(ResultCallback<DLockAdapterInfo> callback) {
        resultCallback = callback;
    }

    /**
     * Set up a popout prompt.
     *
     * @param method the unlock method the prompt is about
     */
    private void showConfirmDialog(final DoorLockOpenMethodContract.Method method) {
        // The text stays null for any method value that no case below matches.
        String content = null;
        switch (method) {
            case fp1:
            case fp2:
            case fp3:
                content = ResourceUtils.getString(R.string.doorlock_edit_mode_fp);
                break;
            case pwd1:
                content = ResourceUtils.getString(R.string.doorlock_edit_mode_pwd);
                break;
            case card1:
                content = ResourceUtils.getString(R.string.doorlock_edit_mode_card);
                break;
        }
        confirmDialog = DoorLockDialogs.createConfirmDialog(activity, content);
        confirmDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // Only the right button leads to deletion through the presenter; every button
                // closes the dialog.
                switch (buttonType) {
                    case rightButton:
                        presenter.onMethodSelected(method);
                        break;
                    default:
                        break;
                }
                dialog.cancel();
                confirmDialog = null;
            }
        });
        confirmDialog.show();

    }

    @Override
    public void showMethodResult(DoorLockOpenMethodContract.Method method, String state) {
        // Only fingerprint rows are handled here. Password and card text arrive through
        // showPasswordState and showCardState.
        switch (method) {
            case fp1:
                fp1Item.getContentTextView().setText(state);
                break;
            case fp2:
                fp2Item.getContentTextView().setText(state);
                break;
            case fp3:
                fp3Item.getContentTextView().setText(state);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView(View view) {
        // The presenter must already exist here, because it is asked below which rows to show.
        pwdItem = (SettingItemView) view.findViewById(R.id.siv_openmethod_pwd);
        fp1Item = (SettingItemView) view.findViewById(R.id.siv_openmethod_fp1);
        fp2Item = (SettingItemView) view.findViewById(R.id.siv_openmethod_fp2);
        fp3Item = (SettingItemView) view.findViewById(R.id.siv_openmethod_fp3);
        cardItem = (SettingItemView) view.findViewById(R.id.siv_openmethod_card);
        pwdItem.setOnClickListener(this);
        fp1Item.setOnClickListener(this);
        fp2Item.setOnClickListener(this);
        fp3Item.setOnClickListener(this);
        cardItem.setOnClickListener(this);

        // 双指纹锁
        if (presenter.isDualFingerprint()) {
            // With exactly two fingerprints, the first two rows are retitled as main and backup
            // and the third is hidden. If no branch matches, the rows keep their layout
            // visibility.
            fp1Item.getTitleTextView().setText(ResourceUtils.getString(R.string.doorlock_edit_mode_fp_main));
            fp2Item.getTitleTextView().setText(ResourceUtils.getString(R.string.doorlock_edit_mode_fp_backup));
            fp3Item.setVisibility(View.GONE);
        } else if (presenter.isFingerprintSupported()) {
            fp1Item.setVisibility(View.VISIBLE);
            fp2Item.setVisibility(View.VISIBLE);
            fp3Item.setVisibility(View.VISIBLE);
        } else if (presenter.isAdminUser()) {
            fp1Item.setVisibility(View.GONE);
            fp2Item.setVisibility(View.GONE);
            fp3Item.setVisibility(View.GONE);
        }
        // The card row is shown only for a non-admin user on a lock that supports cards. Example:
        // admin true gives GONE whatever the card support.
        cardItem.setVisibility(!presenter.isAdminUser() && presenter.isCardSupported() ? View.VISIBLE : View.GONE);
        // Fills every row's set or unset text and the enabled state as soon as the rows exist.
        presenter.onRefreshClicked();
    }

    @Override
    public void onClick(View v) {
        // Request codes: 4020 password, 4030 card, 4040, 4050 and 4060 for fingerprints one to
        // three. The same codes go through openMethodSetting, so onActivityResult can tell the
        // results apart.
        switch (v.getId()) {
            case R.id.siv_openmethod_pwd:
                presenter.onItemQueried(4020);
                break;
            case R.id.siv_openmethod_fp1:
                presenter.onItemEdited(1, 4040);
                break;
            case R.id.siv_openmethod_fp2:
                presenter.onItemEdited(2, 4050);
                break;
            case R.id.siv_openmethod_fp3:
                presenter.onItemEdited(3, 4060);
                break;
            case R.id.siv_openmethod_card:
                presenter.onItemDeleted(4030);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SpLogger.logDebug("DoorlockOpenMethodFragment",
                "requestCode == " + requestCode + ",resultCode == " + resultCode + ",intent == " + (data != null));
        // Cancelled or failed results are ignored and leave the rows as they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4030:
                    // Redraws the rows and hands the info to the result callback.
                    presenter.loadMethodList();
                    break;
                case 4020:
                    // For a family head this closes the screen through hideLoading; otherwise it
                    // redraws the rows as loadMethodList does.
                    presenter.refreshMethodList();
                    break;
                case 4040:
                case 4050:
                case 4060:
                    // Any of the three fingerprint slots leads to the same redraw.
                    presenter.onRetryClicked();
                    break;
            }
        }
    }

    @Override
    public void showMethodChoices(final String[] options, final DoorLockOpenMethodContract.Method method) {
        if (methodPopup == null) {
            methodPopup = new BottomListPopupWindow(activity);
        }
        methodPopup.setData(options);
        methodPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the setting screen, position 1 asks to delete, and position 2
                // only closes the list. The option order in the string arrays must follow this.
                switch (position) {
                    case 0:
                        openMethodSetting(method);
                        methodPopup.dismiss();
                        break;
                    case 1:
                        // With a single option, position 1 only closes the list and shows no
                        // confirm dialog.
                        if (options.length != 1) {
                            showConfirmDialog(method);
                        }
                        methodPopup.dismiss();
                        break;
                    case 2:
                        methodPopup.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        // The list is always anchored to the password row, whichever row was tapped.
        methodPopup.showAtBottom(pwdItem);
    }

    private void openMethodSetting(DoorLockOpenMethodContract.Method method) {
        // Each method reuses its onClick request code, so results from the popup path are handled
        // in the same way in onActivityResult.
        switch (method) {
            case fp1:
                presenter.onItemUpdated(1, 4040);
                break;
            case fp2:
                presenter.onItemUpdated(2, 4050);
                break;
            case fp3:
                presenter.onItemUpdated(3, 4060);
                break;
            case pwd1:
                presenter.onItemOpened(4020);
                break;
            case card1:
                presenter.onItemAdded(4030);
                break;
        }
    }

    /**
     * Reloads the method rows from the presenter's adapter info; nothing happens before the
     * presenter exists.
     */
    public void refresh() {
        if (presenter != null) {
            presenter.loadMethodList();
        }
    }
}
