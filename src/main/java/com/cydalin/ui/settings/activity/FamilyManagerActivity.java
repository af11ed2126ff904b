/*
 * Manages a family group: it shows the family header (name, description, role and avatar) and four
 * lists, which are members, join applies, invites to users and invites from families. Public show
 * and remove methods take list data from outside, render it and size each list to fit its rows.
 * Clicks open other family screens or ask the presenter to reload a list, and admins can
 * long-press a member for a remove or permission menu. Changing the avatar runs a chain of
 * activity results: a chooser, then a runtime permission check, then the camera or gallery, then a
 * crop into a cache file, then an upload. The activity registers with MessageBus in onCreate,
 * unregisters in onDestroy, and reloads data when a message for the current home arrives.
 */
package com.cydalin.ui.settings.activity;

import com.cydalin.spotmau.R;
import com.cydalin.ehouse.ui.settings.activity.FamilyInfoActivity;
import com.cydalin.ehouse.ui.settings.activity.FamilyMemInfoActivity;
import com.cydalin.ehouse.ui.settings.activity.FamilyShareActivity;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.base.BasePresenter;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.bean.FamilyInviteInfo;
import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.business.family.bean.FamilyUserInviteInfo;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.business.message.MessageBus;
import com.cydalin.business.message.manager.MessageManager;
import com.cydalin.business.message.listener.MessageListener;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.util.AvatarPaths;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.BitmapSaver;
import com.cydalin.common.util.BitmapUtils;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.DividerDecoration;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.main.AppManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.settings.adapter.FamilyApplyAdapter;
import com.cydalin.ui.settings.adapter.FamilyInviteAdapter;
import com.cydalin.ui.settings.adapter.FamilyMemberAdapter;
import com.cydalin.ui.settings.adapter.ImageDisplayer;
import com.cydalin.ui.settings.adapter.UserInviteAdapter;
import com.cydalin.ui.settings.presenter.FamilyManagerPresenter;
import com.cydalin.ui.usr.activity.ShowSelectPhoneDialog;
import com.cydalin.ui.usr.utils.BottomListPopup;
import com.cydalin.ui.usr.utils.DialogUtils;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.DialogButton;
import com.cydalin.ui.view.DialogCallback;
import com.cydalin.ui.view.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for the header rows and the empty-state texts, and as the
 * MessageListener that onMessage serves.
 */
public class FamilyManagerActivity extends BaseSpotmauActivity implements View.OnClickListener,MessageListener {
    /**
     * Set in createPresenter; initAdapters hands whatever value this holds at that moment to three
     * adapters.
     */
    FamilyManagerPresenter presenter;
    /**
     * Resolved once, when the class loads, from the app's file config, so both paths below share
     * this directory.
     */
    private final static String cacheDir = AppManager.getInstance().getFileConfig().getCacheDir();
    /**
     * Crop output path: cropImage writes the cropped avatar here and uploadAvatar later reads it
     * back.
     */
    private final static String avatarRectPath = cacheDir + "/avatar_rect.jpg";
    /**
     * Camera output path: takePhoto writes here, and the request-101 result crops from this file.
     */
    private final static String avatarTempPath = cacheDir + "/avatar_temp.jpg";
    private CustomTitlebar titlebar;

    private FamilyMemberAdapter memberAdapter;
    /**
     * After showMembers runs, this is the caller's own list object, so item clicks and
     * removeMember read and change that list.
     */
    List<FamilyMemberInfo> members;

    private FamilyApplyAdapter applyAdapter;
    /**
     * Starts empty in initAdapters and is replaced by the list passed to showApplies; removeApply
     * edits it in place.
     */
    private List<FamilyApplyInfo> applies;

    private UserInviteAdapter userInviteAdapter;
    private List<FamilyUserInviteInfo> userInvites;

    private FamilyInviteAdapter familyInviteAdapter;
    private List<FamilyInviteInfo> invites;

    /**
     * Created lazily on the first title-bar tap and reused, so it keeps the anchor it was created
     * with.
     */
    private ListPopupWindow popupWindow;
    /**
     * Built once; its listener reads selectedMember instead of a captured argument, so each
     * showing acts on the member pressed most recently.
     */
    BottomListPopup bottomMenu;
    private LoadingDialog confirmDialog;
    FamilyMemberInfo selectedMember;

    private LinearLayout headInfoLayout, avatarLayout, nameInfoLayout, blacklistLayout;
    private LinearLayout addMemberLayout, searchLayout, shareLayout, userInviteLayout, inviteLayout;
    private TextView nameText, descText, roleText;
    private TextView applyEmptyText, memberEmptyText, userInviteEmptyText, inviteEmptyText;
    ImageView avatarImage;
    private ImageView adminIcon, leftArrow, rightArrow, addIcon;
    private ListView memberList, applyList, inviteList;
    private RecyclerView userInviteList;

    /**
     * Caches in memory and on disk, but loadFamilyInfo clears both caches before each display, so
     * the avatar URL is fetched again every time.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new ImageDisplayer())
            .build();

    /**
     * Set true when there is no image or loading fails, and false after a successful load or
     * showAvatar; onActivityResult passes it to showAvatarPreview.
     */
    boolean isDefaultAvatar = true;//图像是否是手机自带的默认图像

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_manager;
    }

    @Override
    public void initViews() {
        // Subscribes before any view lookup; it only needs the current user.
        subscribeMessages();

        headInfoLayout = (LinearLayout)findViewById(R.id.layout_head_info);
        avatarLayout = (LinearLayout)findViewById(R.id.layout_avatar);
        nameInfoLayout = (LinearLayout)findViewById(R.id.layout_name_info);
        blacklistLayout = (LinearLayout)findViewById(R.id.layout_blacklist);
        shareLayout = (LinearLayout)findViewById(R.id.layout_share);
        searchLayout = (LinearLayout)findViewById(R.id.layout_search);
        userInviteLayout = (LinearLayout)findViewById(R.id.layout_user_invites);
        // The header rows and the empty texts all route to onClick, which switches on the view id.
        headInfoLayout.setOnClickListener(FamilyManagerActivity.this);
        avatarLayout.setOnClickListener(FamilyManagerActivity.this);
        nameInfoLayout.setOnClickListener(FamilyManagerActivity.this);
        blacklistLayout.setOnClickListener(FamilyManagerActivity.this);
        shareLayout.setOnClickListener(FamilyManagerActivity.this);
        searchLayout.setOnClickListener(FamilyManagerActivity.this);
        addMemberLayout = (LinearLayout)findViewById(R.id.layout_add_member);
        nameText = (TextView)findViewById(R.id.tv_name);
        descText = (TextView)findViewById(R.id.tv_desc);
        roleText = (TextView)findViewById(R.id.tv_role);
        applyEmptyText = (TextView)findViewById(R.id.tv_apply_empty);
        memberEmptyText = (TextView)findViewById(R.id.tv_member_empty);
        userInviteEmptyText = (TextView)findViewById(R.id.tv_user_invite_empty);
        // An empty text reloads its list when tapped; the show methods disable it for admins, so
        // those taps do nothing.
        memberEmptyText.setOnClickListener(this);
        applyEmptyText.setOnClickListener(this);
        userInviteEmptyText.setOnClickListener(this);
        adminIcon = (ImageView)findViewById(R.id.iv_admin_icon);
        avatarImage = (ImageView)findViewById(R.id.iv_avatar);
        leftArrow = (ImageView)findViewById(R.id.iv_avatar_arrow);
        rightArrow = (ImageView)findViewById(R.id.iv_name_arrow);
        addIcon = (ImageView)findViewById(R.id.iv_add_icon);
        memberList = (ListView)findViewById(R.id.lv_member);
        applyList = (ListView)findViewById(R.id.lv_apply);
        userInviteList = (RecyclerView) findViewById(R.id.lv_user_invite);
        // 设置列表的显示方向
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userInviteList.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration(0, ResourceUtils.getColor(R.color.actionsheet_gray), 2);
        userInviteList.addItemDecoration(divider);

        inviteList = (ListView)findViewById(R.id.lv_family_invite);
        inviteLayout = (LinearLayout) findViewById(R.id.layout_family_invites);
        inviteEmptyText = (TextView) findViewById(R.id.tv_family_invite_empty);
        inviteEmptyText.setOnClickListener(this);

        // Order matters: adapters need the list views found above, and loadFamilyInfo ends in
        // updatePermissionViews, which touches the header views.
        initTitlebar();
        initAdapters();
        requestDefaultFocus();
        loadFamilyInfo();
    }

    /**
     * Subscribes to two message names, and only when a user is logged in. onMessage also checks
     * two other names that are not in this list.
     */
    private void subscribeMessages() {
        List<String> goList = new ArrayList<>();
        goList.add("NEW_USER_JOIN_APPLY");
        goList.add("JOIN_APPLY_APPROVED");
        User user = UserManager.getInstance().getCurrentUser();
        if(user!= null) {
            MessageManager.getInstance(this).subscribe(-1, goList);
        }
    }

    /**
     * The first call creates the popup anchored to the given view; later calls only show it again.
     */
    private void showPopup(View anchor) {
        if(popupWindow == null) {
            popupWindow = DialogUtils.createPopupWindow(FamilyManagerActivity.this, anchor);
        }

        popupWindow.show();
    }

    /**
     * On confirm, the dialog is closed before the presenter is asked to remove the member; cancel
     * only closes it.
     */
    private void showRemoveDialog(final FamilyMemberInfo member) {
        // 每次按当前成员重新创建确认对话框
        confirmDialog = DialogUtils.createRemoveMemberDialog(FamilyManagerActivity.this, member,
                new DialogCallback() {

                    @Override
                    public void DialogsCallBack(DialogButton keyCode, LoadingDialog dialog) {
                        switch (keyCode) {
                            case leftButton:
                                dialog.cancel();
                                break;

                            case rightButton:
                                dialog.cancel();
                                presenter.removeMember(member);
                                break;
                        }
                    }
                });

        // Shows the dialog only if the factory returned one.
        if(confirmDialog != null) {
            confirmDialog.show();
        }
    }

    /**
     * Positions 0 to 2 follow the order of the family_member_operate string array: remove, grant,
     * revoke. The menu is dismissed after any item is tapped.
     */
    private void showMemberMenu(FamilyMemberInfo member, View anchor) {
        selectedMember = member;
        if(bottomMenu == null) {
            bottomMenu = new BottomListPopup(this, getResources().getStringArray(R.array.family_member_operate));
            bottomMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0: //remove family member
                            showRemoveDialog(selectedMember);
                            break;

                        case 1: //grant family manager permission
                            // Grants with false as the second argument; the same menu has no other
                            // grant option.
                            presenter.grantPermission(selectedMember, false);
                            break;

                        case 2: //revoke family manager permission
                            presenter.revokePermission(selectedMember);
                            break;
                    }

                    bottomMenu.dismiss();
                }
            });
        }

        bottomMenu.showAtBottom(anchor);
    }

    /**
     * The back icon acts as the back button, and the right button or right text opens the popup
     * anchored to the tapped view.
     */
    private void initTitlebar() {
        titlebar = (CustomTitlebar)findViewById(R.id.titlebar);
        titlebar.initTitle(ResourceUtils.getString(R.string.family_manage), R.drawable.ic_back);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.OnTitlebarClickCallback() {
            @Override
            public void onTitlebarClickCallback(View view, CustomTitlebar.ButtonType type) {
                switch (type) {
                    case LEFT_BUTTON:
                        onBackPressed();
                        break;

                    case RIGHT_BUTTON:
                    case RIGHT_TEXT:
                        showPopup(view);
                        break;
                }
            }
        });
    }

    /**
     * The member adapter gets the same list object as the members field. The other three adapters
     * get only the presenter, and their rows arrive later through setData.
     */
    private void initAdapters() {
        members = new ArrayList<>();
        memberAdapter = new FamilyMemberAdapter(this, members);
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while no members are loaded.
                if(members == null || members.isEmpty() || position > members.size()) {
                    return;
                }

                Intent memInfoIntent = new Intent(FamilyManagerActivity.this, FamilyMemInfoActivity.class);
                memInfoIntent.putExtra("member", (Serializable) members.get(position));
                // 0x03E9 is 1001; when that screen returns RESULT_OK, onActivityResult passes its
                // data to handleInfoResult.
                startActivityForResult(memInfoIntent, 0x03E9);
            }
        });
        memberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FamilyMemberInfo member = members.get(position);
                User user = UserManager.getInstance().getCurrentUser();
                // Opens the menu only for admins and only on another user's row, comparing
                // user_id; for example, an admin long-pressing their own row gets nothing.
                if(FamilyManager.isAdmin() && member != null && user!= null && member.user_id != user.user_id) {
                    showMemberMenu(member, view);
                }

                // Returns true in every case, which consumes the long press, so the normal item
                // click does not also fire.
                return true;
            }
        });

        applies = new ArrayList<>();
        applyAdapter = new FamilyApplyAdapter(this, presenter);
        applyList.setAdapter(applyAdapter);

        userInvites = new ArrayList<>();
        userInviteAdapter = new UserInviteAdapter(this, presenter);
        userInviteList.setAdapter(userInviteAdapter);

        familyInviteAdapter = new FamilyInviteAdapter(this, presenter);
        invites = new ArrayList<>();
        inviteList.setAdapter(familyInviteAdapter);
    }

    /**
     * Admin status comes from FamilyManager.isAdmin(), not from the role string that
     * loadFamilyInfo uses for the labels. Disabled header rows stop their clicks from reaching
     * onClick.
     */
    private void updatePermissionViews() {
        boolean isAdmin = FamilyManager.isAdmin();
        addIcon.setVisibility(isAdmin?View.VISIBLE:View.GONE);
        leftArrow.setVisibility(isAdmin?View.VISIBLE:View.GONE);
        rightArrow.setVisibility(isAdmin?View.VISIBLE:View.GONE);
        headInfoLayout.setEnabled(isAdmin);
        avatarLayout.setEnabled(isAdmin);
        nameInfoLayout.setEnabled(isAdmin);
    }

    /**
     * A non-empty list replaces the members field, feeds the adapter and sizes the list to its
     * rows. An empty or null list shows the retry text and hides the list, and leaves the field
     * unchanged.
     */
    public void showMembers(List<FamilyMemberInfo> members, boolean isAdmin) {
        if(members != null && !members.isEmpty()) {
            memberEmptyText.setVisibility(View.GONE);
            memberList.setVisibility(View.VISIBLE);
            this.members = members;
            memberAdapter.setData(members);
            setListHeight(memberList, members.size());
        }
        else {
            memberEmptyText.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        }
    }

    /**
     * In the empty state, admins get a disabled notice and a hidden add-member row, while others
     * get a tappable reload text and a visible add-member row. This overrides the add-member
     * visibility that loadFamilyInfo set, so whichever runs last wins.
     */
    public void showApplies(List<FamilyApplyInfo> applies, boolean isAdmin) {
        if(applies != null && !applies.isEmpty()) {
            applyEmptyText.setVisibility(View.GONE);
            applyList.setVisibility(View.VISIBLE);
            this.applies = applies;
            applyAdapter.setData(applies);
            setListHeight(applyList, applies.size());
        }
        else {
            applyList.setVisibility(View.GONE);
            applyEmptyText.setVisibility(View.VISIBLE);
            if(isAdmin) {
                addMemberLayout.setVisibility(View.GONE);
                applyEmptyText.setText(ResourceUtils.getString(R.string.add_apply_empty));
                applyEmptyText.setEnabled(false);
            }
            else {
                addMemberLayout.setVisibility(View.VISIBLE);
                applyEmptyText.setText(ResourceUtils.getString(R.string.add_apply_empty_user));
                applyEmptyText.setEnabled(true);
            }
        }
    }

    /**
     * Follows the showApplies pattern, but in the admin empty state it hides the whole user-invite
     * section.
     */
    public void showUserInvites(List<FamilyUserInviteInfo> invites, boolean isAdmin) {
        if(invites != null && !invites.isEmpty()) {
            userInviteEmptyText.setVisibility(View.GONE);
            userInviteList.setVisibility(View.VISIBLE);
            this.userInvites = invites;
            userInviteAdapter.setData(invites);
            setListHeight(userInviteList, invites.size());
        }
        else {
            userInviteList.setVisibility(View.GONE);
            userInviteEmptyText.setVisibility(View.VISIBLE);
            if(isAdmin) {
                userInviteLayout.setVisibility(View.GONE);
                userInviteEmptyText.setText(ResourceUtils.getString(R.string.no_user_invite));
                userInviteEmptyText.setEnabled(false);
            }
            else {
                userInviteLayout.setVisibility(View.VISIBLE);
                userInviteEmptyText.setText(ResourceUtils.getString(R.string.has_user_invite));
                userInviteEmptyText.setEnabled(true);
            }
        }
    }

    /**
     * Follows the showApplies pattern; the admin empty state hides the whole family-invite
     * section.
     */
    public void showInvites(List<FamilyInviteInfo> invites, boolean isAdmin) {
        if(invites != null && !invites.isEmpty()) {
            inviteEmptyText.setVisibility(View.GONE);
            inviteList.setVisibility(View.VISIBLE);
            this.invites = invites;
            familyInviteAdapter.setData(invites);
            setListHeight(inviteList, invites.size());
        }
        else {
            inviteList.setVisibility(View.GONE);
            inviteEmptyText.setVisibility(View.VISIBLE);
            if(isAdmin) {
                inviteLayout.setVisibility(View.GONE);
                inviteEmptyText.setText(ResourceUtils.getString(R.string.no_family_invite));
                inviteEmptyText.setEnabled(false);
            }
            else {
                inviteLayout.setVisibility(View.VISIBLE);
                inviteEmptyText.setText(ResourceUtils.getString(R.string.has_family_invite));
                inviteEmptyText.setEnabled(true);
            }
        }
    }

    /**
     * 让头部布局默认获得焦点
     */
    public void requestDefaultFocus() {
        // Makes the header focusable in touch mode, which lets requestFocus take effect on a touch
        // screen.
        headInfoLayout.setFocusable(true);
        headInfoLayout.setFocusableInTouchMode(true);
        headInfoLayout.requestFocus();
    }

    /**
     * Returns before updating anything when no user is logged in or the id is not positive. With a
     * null FamilyInfo, the header text stays as it is and only the permission views are refreshed.
     */
    public void loadFamilyInfo(){
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null || user.user_id <= 0) {
            return;
        }

        FamilyInfo familyInfo = FamilyManager.getFamilyInfo(user.user_id);
        if (familyInfo != null) {
            nameText.setText(familyInfo.name);
            descText.setText(familyInfo.desc);
            // The role label, blacklist row, admin icon, add-member row and search row all follow
            // the role string "family_head".
            boolean isAdmin = "family_head".equals(familyInfo.role);
            roleText.setText(isAdmin ? ResourceUtils.getString(R.string.family_admin) : ResourceUtils.getString(R.string.family_member));
            roleText.setTextColor(isAdmin ? getResources().getColor(R.color.theme_blue) : getResources().getColor(R.color.color_living_room));
            blacklistLayout.setVisibility(isAdmin? View.VISIBLE : View.GONE);
            adminIcon.setVisibility(isAdmin? View.VISIBLE : View.GONE);
            addMemberLayout.setVisibility(isAdmin? View.VISIBLE : View.GONE);
            searchLayout.setVisibility(isAdmin? View.VISIBLE : View.GONE);

            //显示家庭头像
            if(!StringUtils.isEmpty(familyInfo.image)) {
                // Clears the whole ImageLoader memory and disk cache, not just this image, before
                // the load.
                clearImageCache();

                ImageLoader.getInstance().displayImage(familyInfo.image, avatarImage, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Falls back to the built-in avatar drawable and marks the avatar as
                        // default.
                        isDefaultAvatar = true;
                        avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Deletes any existing file at the avatar path, then saves the loaded
                        // bitmap there.
                        isDefaultAvatar = false;
                        File file = new File(AvatarPaths.getAvatarPath());
                        if(file.exists()) {
                            file.delete();
                        }

                        BitmapSaver.save(loadedImage, AvatarPaths.getAvatarPath());
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Restores the built-in drawable; isDefaultAvatar is not changed on this
                        // path.
                        avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
                    }
                });
            }
            else {
                // With no image URL, the ImageView keeps whatever it showed before; only the flag
                // is reset.
                isDefaultAvatar = true;
            }
        }

        updatePermissionViews();
    }

    /**
     * Both calls act on the ImageLoader singleton, so every screen that uses it loses its cached
     * images.
     */
    private void clearImageCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * 设置list的Height
     * @param listView listview控件
     * @param size itme的数目
     */
    public void setListHeight(RecyclerView listView, int size) {
        // Each row counts as 59 + 1 + 6 = 66 dp, minus 1 dp overall; for example, 3 rows give 66 ×
        // 3 − 1 = 197 dp, then converted to pixels. The show methods call this only with non-empty
        // lists.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = DensityUtils.dp2px((59 + 1 + 6) * size - 1);
        listView.setPadding(DensityUtils.dp2px(15.0F), 0, 0, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Same sizing as the RecyclerView overload: 66 dp per row minus 1 dp, plus a 15 dp left
     * padding.
     */
    public void setListHeight(ListView listView, int size) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = DensityUtils.dp2px((59 + 1 + 6) * size - 1);
        listView.setPadding(DensityUtils.dp2px(15.0F), 0, 0, 0);
        listView.setLayoutParams(params);
    }

    @Override
    public void createPresenter() {
        // Passes this activity to the presenter; getPresenter returns the same instance.
        presenter = new FamilyManagerPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration comes after super.onCreate and is paired with the unregister in onDestroy.
        MessageBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no message is delivered to an activity that is
        // being torn down.
        MessageBus.getInstance().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_avatar:
                intent = new Intent(this, ShowSelectPhoneDialog.class);
                // This chooser's answer is detected by resultCode 1000 in onActivityResult, not by
                // this request code.
                startActivityForResult(intent, 1000);
                break;

            case R.id.layout_head_info:
                intent = new Intent(this, FamilyInfoActivity.class);
                // from_type separates the header row (0) from the name row (1); both use request
                // 0x3E9 (1001), which goes to handleInfoResult.
                intent.putExtra("from_type", 0);
                startActivityForResult(intent, 0x3E9);
                break;

            case R.id.layout_name_info:
                intent = new Intent(this, FamilyInfoActivity.class);
                intent.putExtra("from_type", 1);
                startActivityForResult(intent, 0x3E9);
                break;

            case R.id.layout_blacklist:
                intent = new Intent(this, FamilyBlackActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_share:
                intent = new Intent(this, FamilyShareActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_search:
                intent = new Intent(this, SearchMemberActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_apply_empty:
                // Each empty-text tap reloads only its own list, passing false.
                presenter.loadApplies(false);
                break;

            case R.id.tv_member_empty:
                presenter.loadMembers(false);
                break;

            case R.id.tv_user_invite_empty:
                presenter.loadUserInvites(false);
                break;

            case R.id.tv_family_invite_empty:
                presenter.loadFamilyInvites(false);
                break;
        }
    }

    /**
     * Removes the entry by equals from the list last given to showApplies and re-renders as admin,
     * so removing the last apply shows the admin empty state.
     */
    public void removeApply(Object member) {
        if(applies != null && !applies.isEmpty()) {
            applies.remove(member);
            showApplies(applies, true);
        }
    }

    /**
     * Edits the same list object the member adapter holds, then re-renders with the admin empty
     * state if the list is now empty.
     */
    public void removeMember(Object member) {
        if(members != null && !members.isEmpty()) {
            members.remove(member);
            showMembers(members, true);
        }
    }

    /**
     * Removes the invite from the list last shown and re-renders; when it becomes empty, the
     * user-invite section is hidden as for an admin.
     */
    public void removeUserInvite(FamilyUserInviteInfo invite) {
        if(userInvites != null && !userInvites.isEmpty()) {
            userInvites.remove(invite);
            showUserInvites(userInvites, true);
        }
    }

    /**
     * Shows a rounded copy, or the default drawable if rounding yields null; then it recycles the
     * source bitmap, so callers must not use it afterwards. On the null path the flag keeps its
     * old value.
     */
    public void showAvatar(Bitmap bitmap) {
        Bitmap roundBitmap = BitmapUtils.toRoundBitmap(bitmap);
        if (roundBitmap != null) {
            avatarImage.setImageBitmap(roundBitmap);
            isDefaultAvatar = false;
            Logger.info("FamilyName2Activity", "showAvatar:isDefaultAvatar=" + isDefaultAvatar);
        } else {
            avatarImage.setImageResource(R.drawable.ic_avatar);
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onMessage(EZMessage msg) {
        String methodName = msg.getGo_v();
        int homeId = msg.getHomeId().intValue();
        int familyId = FamilyManager.getCurrentHomeId();
        // Messages for any home other than the current one are ignored.
        if(homeId == familyId) {
            Logger.info("FamilyManagerActivity", "go:" + methodName);

            // A new apply reloads only the apply list.
            if("NEW_USER_JOIN_APPLY".equals(methodName)) {
                presenter.loadApplies(false);
            }

            // An approved apply reloads both members and applies.
            if("JOIN_APPLY_APPROVED".equals(methodName)) {
                presenter.loadMembers(false);
                presenter.loadApplies(false);
            }

            // A permission grant refreshes the family info through the presenter rather than the
            // lists.
            if("GRANT_HOME_PERM".equals(methodName)) {
                presenter.refreshFamilyInfo();
            }

            // A cancelled invite reloads only the user-invite list.
            if("CANCEL_INVITE_JOIN_HOME".equals(methodName)) {
                presenter.loadUserInvites(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("FamilyManagerActivity", "onActivityResult:requestCode=" + requestCode);
        // First stage: the avatar chooser answers with resultCode 1000 and an open_type, where
        // 1001 means preview, 1002 means camera and 1003 means gallery. Because 1000 is not
        // RESULT_OK (−1), the same call then logs the warning below.
        if (1000 == resultCode && null != data) {
            int type = data.getIntExtra("open_type", 0);
            switch (type) {
                case 1001:
                    Logger.info("FamilyManagerActivity", "isDefaultAvatar=" + isDefaultAvatar);
                    presenter.showAvatarPreview(isDefaultAvatar);
                    break;

                case 1002:
                    // From Android M on, missing CAMERA and storage permissions are requested
                    // under code 1005 and the method returns; onRequestPermissionsResult then
                    // takes the photo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        List<String> permissionList = new ArrayList<>();
                        if (ContextCompat.checkSelfPermission(FamilyManagerActivity.this, Manifest.permission.CAMERA) !=
                                PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.CAMERA);
                        }

                        if (ContextCompat.checkSelfPermission(FamilyManagerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                        if (permissionList.size() > 0) {
                            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                            ActivityCompat.requestPermissions(FamilyManagerActivity.this, permissions, 1005);
                            return;
                        }
                    }
                    // The photo goes to avatarTempPath, and its result comes back as request 101.
                    presenter.takePhoto(avatarTempPath, 101);
                    break;

                case 1003:
                    // The gallery needs only the storage permission; when it is missing, code 1006
                    // resumes in onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(FamilyManagerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1006);
                            return;
                        }
                    }
                    // The picked image comes back as request 100 with its Uri in the data.
                    presenter.pickImage(100);
                    break;

                default:
                    break;
            }
        }
        // Second stage: only RESULT_OK results continue. Request codes here are separate from the
        // open_type values above, even though 1001 and 1002 appear in both.
        if (resultCode != Activity.RESULT_OK) {
            Logger.warn("FamilyName2Activity", "bail due to resultCode=" + resultCode);
        } else {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        Uri uri = data.getData();
                        Logger.info("FamilyName2Activity", "REQUEST_CODE_SELECT_IMAGE:uri=" + uri);
                        // Gallery result: crops the picked Uri to 480 into avatarRectPath under
                        // request 1002; with no data, nothing happens.
                        presenter.cropImage(uri, 480, 1002, avatarRectPath);
                        return;
                    }
                    return;

                case 101:
                    // Camera result: crops the file the camera wrote to avatarTempPath, using the
                    // same size, request code and output as the gallery path.
                    presenter.cropImage(Uri.fromFile(new File(avatarTempPath)), 480, 1002, avatarRectPath);
                    return;

                case 1001:
                    // Results from FamilyInfoActivity and FamilyMemInfoActivity, both started with
                    // 1001.
                    presenter.handleInfoResult(data);
                    return;

                case 1002:
                    // Crop finished: uploads the cropped file at size 480, which completes the
                    // avatar chain.
                    presenter.uploadAvatar(avatarRectPath, 480);
                    return;

                default:
                    return;
            }
        }
    }

    /**
     * Resumes the camera or gallery steps that onActivityResult paused for permissions; super is
     * called afterwards for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info("FamilyManagerActivity", "re:" + requestCode + ", --" + Arrays.asList(permissions) + "--grant-" + Arrays.asList(grantResults));
        switch (requestCode) {
            case 1005:
                // The first denied grant shows its toast and stops, so no photo is taken unless
                // every requested permission was granted. An interrupted request takes no photo.
                if (grantResults.length == 0) {
                    return;
                }
                // Index 0 shows the camera toast and index 1 the storage toast, matching the order
                // onActivityResult adds them when both are missing.
                for (int i = 0; i < grantResults.length; i++) {
                    if (i == 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.camera_toast_content);
                        return;
                    } else if (i == 1 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.external_storage_toast_content);
                        return;
                    }
                }
                presenter.takePhoto(avatarTempPath, 101);
                break;

            case 1006:
                // The gallery opens only if the single storage permission came back granted; an
                // empty or denied result shows the storage toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.pickImage(100);
                    break;
                } else {
                    showToast(R.string.external_storage_toast_content);
                    break;
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
