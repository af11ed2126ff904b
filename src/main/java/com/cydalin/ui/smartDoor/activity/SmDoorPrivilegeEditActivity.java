/*
 * Shows and edits the name, avatar and binding of one door lock user entry, using the info object
 * that DoorLockManager currently holds. bindViews loads that object into originInfo and a clone
 * into editInfo, then builds the views, attaches the unlock method fragment, draws every row and
 * asks the device for its status. Edits arrive in editInfo from the nickname screen, the bind
 * screen or the avatar dialog. Saving compares editInfo with originInfo: a changed nickname or
 * avatar goes to the presenter, and otherwise the page closes, returning result type 2 only when
 * dataChanged is set. Device status and connection changes are passed to the method fragment once
 * it is added.
 */
package com.cydalin.ui.smartDoor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockPrivilegeBaseInfo;
import com.cydalin.spotmau.dev.smartdoor.DoorLockManager;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.smartdoor.fragment.DoorOpenMethodFragment;
import com.cydalin.ui.doorlock.privilege.DoorPrivilegeEditController;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.AvatarPhotoDialogFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

import app.base.BasePresenter;

public class SmDoorPrivilegeEditActivity extends DeviceBaseActivity implements View.OnClickListener, AvatarPhotoDialogFragment.PhotoResultListener {
    /**
     * Request codes for the child screens; onActivityResult branches on them when a screen returns
     * RESULT_OK.
     */
    private static final int REQ_BIND_RELATION = 1003;
    private static final int REQ_NICKNAME = 1002;

    private CustomTitlebar titlebar;
    private SettingItemView idItem;
    private SettingItemView nameItem;
    private SettingItemView bindItem;
    private SettingIconView avatarIcon;

    /**
     * originInfo is the object returned by DoorLockManager, and most rows are drawn from it;
     * editInfo is a clone that collects pending edits for saveChanges to compare.
     */
    private DLockAdapterInfo originInfo;
    private DLockAdapterInfo editInfo;
    /**
     * Cached avatar image; null makes refreshAvatar load from a URL, and it is set by a successful
     * load or by a picked image, and cleared whenever the avatar source changes.
     */
    private Bitmap avatarBitmap;
    /**
     * Set only after the bind screen returns RESULT_OK, and decides whether back and save return a
     * result or just finish.
     */
    private boolean dataChanged;
    /**
     * Comes from the intent with a default of 2; only the value 2 turns on the editable title and
     * rows in refreshEditableState.
     */
    private int fromType;
    private SmDoorPrivilegeEditActivity activity = this;
    private DoorPrivilegeEditController presenter;
    private DoorOpenMethodFragment methodFragment;
    private LockStatus deviceStatus;
    private AvatarPhotoDialogFragment avatarSelector;
    /**
     * File path and size of 480 handed to the avatar photo dialog in bindViews.
     */
    private String avatarPath = App.getInstance().getConfig().getFileDir() + "/avatar_dlock.jpg";
    private int avatarSize = 480;
    /**
     * The same drawable serves as placeholder, fallback and error image, and the full radius draws
     * the avatar round.
     */
    private ImageOptions avatarOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.chcd_headimage_logged)
            .fallback(R.drawable.chcd_headimage_logged)
            .error(R.drawable.chcd_headimage_logged)
            .radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
            .build();

    @Override
    public void bindViews() {
        // Data must load first, because every refresh and the fragment read originInfo and
        // editInfo.
        if (!loadPrivilegeData()) {
            finish();
            return;
        }
        initScreenViews();
        initMethodFragment();
        refreshAllViews();
        queryDeviceStatus();

        // The dialog is created once here, and setCallback sends its picks to onResult.
        avatarSelector = AvatarPhotoDialogFragment.newInstance(avatarPath, avatarSize);
        avatarSelector.setCallback(this);
    }

    @Override
    public BasePresenter getPresenter() {
        if (presenter == null) {
            // Created on first use with this activity and the device, then reused; saveChanges
            // calls savePrivilege on this field.
            presenter = new DoorPrivilegeEditController(activity, device);
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlock_priviledit;
    }

    private boolean loadPrivilegeData() {
        // A missing extra gives 2, which is the editable mode.
        fromType = getIntent().getIntExtra("doorlock_from_type", 2);
        originInfo = DoorLockManager.getInstance().getAdapterInfo();
        // The clone lets edits to editInfo leave originInfo alone; the next line then points
        // editInfo at the same unlockMethod object as originInfo.
        editInfo = originInfo.clone();
        editInfo.unlockMethod = originInfo.unlockMethod;
        return true;
    }

    private void initScreenViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_priviledit_title);
        // The left image button goes back, the same as the system back key; the right text button
        // runs the save checks.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    case RighttvBtn:
                        onSaveClick();
                        break;
                }
            }
        });

        idItem = (SettingItemView) findViewById(R.id.siv_priviledit_id);
        nameItem = (SettingItemView) findViewById(R.id.siv_priviledit_name);
        avatarIcon = (SettingIconView) findViewById(R.id.siv_priviledit_icon);
        bindItem = (SettingItemView) findViewById(R.id.siv_priviledit_bind);
        TextView curSetting = (TextView) findViewById(R.id.tv_priviledit_base_title);

        nameItem.setOnClickListener(this);
        avatarIcon.setOnClickListener(this);
        bindItem.setOnClickListener(this);

        // The remote, back-locking and time-bucket sections and the three action buttons are not
        // used on this page, so they are hidden.
        findViewById(R.id.tv_priviledit_remote_title).setVisibility(View.GONE);
        findViewById(R.id.siv_priviledit_remote).setVisibility(View.GONE);
        findViewById(R.id.siv_priviledit_back_locking).setVisibility(View.GONE);
        findViewById(R.id.fl_priviledit_timebucket).setVisibility(View.GONE);

        findViewById(R.id.btn_priviledit_btn1).setVisibility(View.GONE);
        findViewById(R.id.btn_priviledit_btn2).setVisibility(View.GONE);
        findViewById(R.id.btn_priviledit_btn3).setVisibility(View.GONE);
    }

    // Adds the unlock method fragment unless it is already attached
    private void initMethodFragment() {
        FragmentManager fm = this.getSupportFragmentManager();
        methodFragment = (DoorOpenMethodFragment) fm.findFragmentById(R.id.fl_priviledit_method);
        if (methodFragment == null) {
            methodFragment = DoorOpenMethodFragment.newInstance(originInfo);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_priviledit_method, methodFragment);
            ft.commit();
        }
    }

    /**
     * Reads originInfo, which shares its unlockMethod object with editInfo after
     * loadPrivilegeData.
     */
    private boolean isUnlockMethodEmpty() {
        return originInfo.unlockMethod.isEmpty();
    }

    /**
     * The checks run in order and each shows its own toast: the user must be family head, the
     * entry must be enabled, and the entry must have at least one unlock method.
     */
    private void onSaveClick() {
        if (!checkFamilyPermission(true)) {
            return;
        }

        if (!originInfo.base.enable) {
            showToast(R.string.dlock_privil_edit_enable);
            return;
        }

        if (isUnlockMethodEmpty()) {
            showToast(R.string.dlock_privil_edit_method_empty);
            return;
        }

        saveChanges();
    }

    private void saveChanges() {
        // && binds tighter than ||, so the presenter is called when the nickname is non-empty and
        // differs, or the avatar is non-empty and differs; for example "A" to "B" is sent, but "A"
        // to an empty name is not.
        if (!TextUtils.isEmpty(editInfo.base.nickname) && !editInfo.base.nickname.equals(originInfo.base.nickname)
                || !TextUtils.isEmpty(editInfo.base.avatar) && !editInfo.base.avatar.equals(originInfo.base.avatar)) {
            presenter.savePrivilege(editInfo);
            return;
        }

        // Nothing to send: a changed binding still reports result type 2 to the caller.
        if (dataChanged) {
            finishWithResult(2);
        } else {
            finish();
        }
    }

    private void refreshAllViews() {
        refreshTitleButton();
        refreshIdView();
        refreshNameView();
        refreshAvatar();
        refreshBindView();
        refreshEditableState();
    }

    /**
     * The arrow shows only for the family head. A bound entry shows the name with the phone, or
     * else the email, in brackets, such as "N(555)", or only the phone or email when there is no
     * name. An unbound entry that is not temporary shows the unbound text, and a temporary entry
     * hides the row.
     */
    private void refreshBindView() {
        bindItem.setItemArrow(FamilyStorage.isFamilyHead());
        if (originInfo.bind.hasBind()) {
            bindItem.setVisibility(View.VISIBLE);
            String bindName = originInfo.bind.bind_name;
            if (TextUtils.isEmpty(bindName)) {
                bindName = originInfo.bind.bind_phone;
                if (TextUtils.isEmpty(bindName)) {
                    bindName = originInfo.bind.bind_email;
                }
            } else {
                if (!TextUtils.isEmpty(originInfo.bind.bind_phone)) {
                    bindName += "(" + originInfo.bind.bind_phone + ")";
                } else if (!TextUtils.isEmpty(originInfo.bind.bind_email)) {
                    bindName += "(" + originInfo.bind.bind_email + ")";
                }
            }
            bindItem.getContentTextView().setText(bindName);
        } else if (!originInfo.temp.hasTemp()) {
            bindItem.setVisibility(View.VISIBLE);
            bindItem.getContentTextView().setText(ResourceUtils.getString(R.string.doorlock_edit_unbind));
        } else {
            bindItem.setVisibility(View.GONE);
        }
    }

    /**
     * With no cached bitmap, it loads the bound user's avatar, or the edited avatar when the entry
     * is unbound, into the icon and caches the result for later redraws and the preview. Otherwise
     * it rounds the cached bitmap itself with the same radius.
     */
    private void refreshAvatar() {
        if (avatarBitmap == null) {
            String avatarUrl = originInfo.bind.hasBind() ? originInfo.bind.bind_avatar : editInfo.base.avatar;
            ImageLoader.loadImage(getApplicationContext(), avatarUrl, avatarIcon.getIvIcon(), avatarOptions, new ImageResultListener<Drawable>() {
                @Override
                public void onSuccess(Object origin, Drawable target) {
                    // The instanceof test also rejects null, and a failed load leaves the error
                    // drawable from avatarOptions in place.
                    if (target == null || !(target instanceof BitmapDrawable)) {
                        return;
                    }
                    avatarBitmap = ((BitmapDrawable) target).getBitmap();
                }

                @Override
                public void onFailure(Object origin, Throwable e, String errorMsg) {

                }
            });
        } else {
            Bitmap rounded = ImageUtils.getRoundedBitmap(avatarBitmap, ResourceUtils.getDimen(R.dimen.public_radius_full));
            if (rounded != null) {
                avatarIcon.getIvIcon().setImageBitmap(rounded);
            }
        }
    }

    // Shows the lock id padded to three digits
    private void refreshIdView() {
        String lockId = ResourceUtils.getString(R.string.str_global_empty_txt);
        if (originInfo.base.hasLockId()) {
            int id = originInfo.base.lock_id;
            // Examples: 7 becomes "007", 42 becomes "042", 123 stays "123"; 0 or a negative id
            // falls to the last branch and is shown without padding, and an entry without a lock
            // id shows the empty-text string.
            if (id > 0 && id < 10) {
                lockId = "00" + id;
            } else if (id >= 10 && id < 100) {
                lockId = "0" + id;
            } else {
                lockId = id + "";
            }
        }

        idItem.getContentTextView().setText(lockId);
    }

    private void refreshEditableState() {
        // Only mode 2 shows the finish button, the name row and the avatar row; the bind row and
        // the edit arrows are handled only for entries that are not temporary.
        if (fromType == 2) {
            titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.dlock_privil_edit_title), ResourceUtils.getString(R.string.doorlock_edit_finish));
            nameItem.setVisibility(View.VISIBLE);
            avatarIcon.setVisibility(View.VISIBLE);

            if (!originInfo.temp.hasTemp()) {
                bindItem.setVisibility(View.VISIBLE);
                // Only the family head may edit name and avatar of an unbound lock user
                boolean isEditable = FamilyStorage.isFamilyHead() && originInfo.base.hasLockId() && !originInfo.bind.hasBind();
                nameItem.setItemArrow(isEditable);
                nameItem.setClickable(isEditable);
                avatarIcon.setArrowVisible(isEditable);
                avatarIcon.setClickable(isEditable);
            }
        }
    }

    /**
     * A bound entry shows the bound user's name; an unbound one shows the edited nickname. An
     * empty result shows the unset text.
     */
    private void refreshNameView() {
        String bindName;
        if (originInfo.bind.hasBind()) {
            bindName = originInfo.bind.bind_name;
        } else {
            bindName = editInfo.base.nickname;
        }

        if (TextUtils.isEmpty(bindName)) {
            bindName = ResourceUtils.getString(R.string.doorlock_edit_unset);
        }
        nameItem.getContentTextView().setText(bindName);
    }

    /**
     * The finish text is greyed when the entry is disabled, has no lock id or has no unlock
     * method. This only sets the colour, and onSaveClick makes its own checks.
     */
    private void refreshTitleButton() {
        DLockPrivilegeBaseInfo base = originInfo.base;
        int colorId;
        if (!base.enable || !base.hasLockId() || isUnlockMethodEmpty()) {
            colorId = R.color.public_color_text_offline;
        } else {
            colorId = R.color.public_color_text_btn;
        }
        titlebar.setRightTxtColorList(colorId);
    }

    /**
     * Passes -1 as the user id and the current edited nickname; the new name comes back under
     * REQ_NICKNAME.
     */
    private void openNicknameEdit() {
        Intent intent = new Intent(activity, SmartDoorSetNicknameActivity.class);
        intent.putExtra("deviceId", device.id);
        intent.putExtra("doorlock_cur_user_id", -1);
        intent.putExtra("dlock_cur_nickname", editInfo.base.nickname);
        startActivityForResult(intent, REQ_NICKNAME);
    }

    /**
     * Passes the bound user id and the lock id; a RESULT_OK under REQ_BIND_RELATION reloads the
     * binding from originInfo.
     */
    private void openBindEdit() {
        Intent intent = new Intent(activity, SmDoorPrivilegeBindActivity.class);
        intent.putExtra("deviceId", device.id);
        intent.putExtra("doorlock_cur_user_id", originInfo.bind.bind_id);
        intent.putExtra("dlock_cur_privil_id", originInfo.base.lock_id);
        startActivityForResult(intent, REQ_BIND_RELATION);
    }

    /**
     * The family-head gate for saving and for every row click; with showMessage false it checks
     * without a toast.
     */
    public boolean checkFamilyPermission(boolean showMessage) {
        boolean isHead = FamilyStorage.isFamilyHead();
        if (!isHead && showMessage) {
            showToast(R.string.operate_only_header);
        }
        return isHead;
    }

    /**
     * With saveChanges set, it copies the edited nickname and avatar into originInfo when the base
     * info differs and clears the cached bitmap. It then finishes with result type 2 even when
     * nothing differed.
     */
    public void onDialogResult(boolean isEditableChanged, boolean saveChanges) {
        if (!saveChanges) {
            return;
        }

        if (!editInfo.base.equals(originInfo.base)) {
            originInfo.base.nickname = editInfo.base.nickname;
            originInfo.base.avatar = editInfo.base.avatar;
            avatarBitmap = null;
        }

        finishWithResult(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SpLogger.logDebug("SmDoorPrivilegeEditActivity", "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_NICKNAME:

                    if (data != null) {
                        // The new name is shown at once and stored in editInfo, where saveChanges
                        // compares it against originInfo.
                        String nickname = data.getStringExtra("dlock_cur_nickname");
                        nameItem.getContentTextView().setText(nickname);
                        if (!nickname.equals(editInfo.base.nickname)) {
                            editInfo.base.nickname = nickname;
                        }
                    }
                    break;
                case REQ_BIND_RELATION:
                    // The binding changed: take over the current bind data and redraw
                    editInfo.temp.clean();
                    // The bind data, nickname and avatar are reset from originInfo, so any unsaved
                    // name or avatar edits made before binding are dropped.
                    editInfo.bind = originInfo.bind.clone();
                    editInfo.base.nickname = originInfo.base.nickname;
                    editInfo.base.avatar = originInfo.base.avatar;
                    avatarBitmap = null;
                    refreshAllViews();
                    dataChanged = true;
                    break;
            }
        } else {
            switch (requestCode) {
                // A cancelled or failed result for request code 1001 also closes this page.
                case 1001:

                    finish();
                    break;
            }
        }
    }

    /**
     * A negative type finishes with no result. Otherwise it returns RESULT_OK with the type and
     * dataChanged under "mark", for example type 2 and mark true after a binding change.
     */
    public void finishWithResult(int type) {
        if (type < 0) {
            finish();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("doorlock_from_type", type);
        intent.putExtra("mark", dataChanged);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            finishWithResult(2);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // All three rows require the family head, and others only get the toast.
        if (!checkFamilyPermission(true)) {
            return;
        }

        switch (view.getId()) {
            case R.id.siv_priviledit_name:
                openNicknameEdit();
                break;
            case R.id.siv_priviledit_icon:
                avatarSelector.showDialog(getSupportFragmentManager(), "SmDoorPrivilegeEditActivity");
                break;
            case R.id.siv_priviledit_bind:
                // Binding is refused until the entry has at least one unlock method.
                if (isUnlockMethodEmpty()) {
                    showToast(R.string.dlock_privil_edit_method_empty);
                    return;
                }

                openBindEdit();
                break;
        }
    }

    @Override
    public void onRealTimeStatusUpdated(LockStatus status) {
        // Storing the status stops queryDeviceStatus from querying again; the fragment gets it
        // only once it is added.
        deviceStatus = status;

        if (methodFragment != null && methodFragment.isAdded()) {
            methodFragment.onDeviceStatusChanged(status);
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState state) {
        if (methodFragment != null && methodFragment.isAdded()) {
            methodFragment.onDeviceStateChanged(state);
        }
    }

    private void queryDeviceStatus() {
        // Queries only when a device exists and no status has arrived yet. On code 200 the payload
        // is stored as LockStatus but not passed to the fragment.
        if (device != null && deviceStatus == null) {
            device.queryRealTimeStatusPayloadNow(new ResultCallback<JsonPayload2>() {
                @Override
                public void onResultCallback(int errorCode, JsonPayload2 payload) {
                    if (errorCode == 200) {
                        deviceStatus = (LockStatus) payload;
                    }
                }
            });
        }
    }

    @Override
    public void onResult(int index, Bitmap bitmap, String bitmapPath) {
        SpLogger.logDebug("SmDoorPrivilegeEditActivity", "setOnSelectListener index == " + index);

        switch (index) {
            case 0:
            // Indexes 0 and 1 deliver an image and its path: the bitmap becomes the cache, the
            // path becomes editInfo's avatar, and refreshAvatar draws the rounded copy. Index 2
            // opens the preview.
            case 1:
                if (bitmap == null) {
                    showToast(ResourceUtils.getString(R.string.modify_avatar_empty));
                    return;
                }
                avatarBitmap = bitmap;
                editInfo.base.avatar = bitmapPath;
                refreshAvatar();
                break;
            case 2:
                previewAvatar();
                break;
        }
    }

    private void previewAvatar() {
        // The preview needs a cached bitmap from a load or a pick.
        if (avatarBitmap == null) {
            showToast(ResourceUtils.getString(R.string.modify_avatar_setfirst));
            return;
        }

        FamilyDialogs.showBigAvatar(this, avatarBitmap);
    }

    @Override
    protected void onDestroy() {
        // Drops the activity's reference to the cached bitmap before teardown.
        if (this.avatarBitmap != null) {
            avatarBitmap = null;
        }
        super.onDestroy();
    }
}
