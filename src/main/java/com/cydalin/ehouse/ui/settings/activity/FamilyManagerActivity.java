/*
 * Runs the family management screen for the current user's family. It shows the family's name,
 * description, role and avatar, a member list and a list of join applications, and it routes taps
 * to the other family screens. onCreate registers a broadcast receiver and onDestroy unregisters
 * it. initLists hands the presenter to the apply adapter, so initView must create the presenter
 * before initData runs. Avatar changes run as a chain of activity results: the chooser's open_type
 * picks the default avatar, the camera or the gallery, then the image is cropped and then
 * uploaded.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.base.BasePresenter;
import com.cydalin.base.BaseActivity;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.business.family.util.CurrentFamily;
import com.cydalin.business.message.db.MessageDbManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.account.AccountHelper;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.BitmapUtils;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.adapter.AvatarDisplayer;
import com.cydalin.ehouse.ui.settings.adapter.FamilyApplyAdapter;
import com.cydalin.ehouse.ui.settings.adapter.FamilyMemberAdapter;
import com.cydalin.ehouse.ui.settings.adapter.ItemMenuDialog;
import com.cydalin.ehouse.ui.settings.presenter.FamilyManagerPresenter;
import com.cydalin.ehouse.ui.usr.activity.ShowSelectPhoneDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FamilyManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initView. initLists passes it to FamilyApplyAdapter, so it must be set before
     * initData builds the lists.
     */
    FamilyManagerPresenter presenter;
    private CustomTitlebar titleBar;

    private LinearLayout myFamilyLayout;
    private LinearLayout inviteLayout;
    private LinearLayout joinLayout;

    private LinearLayout blacklistLayout;
    private LinearLayout shareLayout;

    private LinearLayout headInfoLayout;
    private LinearLayout permissionLayout;

    private TextView nameText;
    private TextView descText;
    private TextView roleText;
    private ListView memberList;
    private ListView applyList;
    private View applyContainer;
    private TextView applyEmptyText;
    private TextView memberEmptyText;
    private ImageView headIcon;
    private ItemMenuDialog popupMenu;

    /**
     * Starts as an empty list from initLists. showMembers then swaps in the caller's list itself,
     * not a copy, so removeMember removes from whatever list was last shown.
     */
    List<FamilyMemberInfo> members;
    private FamilyMemberAdapter memberAdapter;

    private List<FamilyApplyInfo> familyApplyList;
    private FamilyApplyAdapter applyAdapter;

    private NewMessageReceiver messageReceiver;
    private int mode = 0;

    /**
     * Builds the menu once and reuses it afterwards. Item 0 opens the family list. Items 1 and 2
     * both open FamilyInfoActivity with request 1001, using from_type 0 and 1 respectively, and
     * their result comes back through handleFamilyInfoResult.
     */
    private void showPopupMenu(View anchor) {
        if (popupMenu == null) {
            String[] menuNames = {"我的家庭列表", "创建新家庭","加入已有家庭"};
            popupMenu = new ItemMenuDialog(this);
            popupMenu.setItems(menuNames, null,
                    2130903247,
                    2130903241,
                    null,
                    1);
            popupMenu.setOutsideTouchable(true);
            popupMenu.setOnItemClickListener(new
                                AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> adapterView,
                                            View view,
                                            int position,
                                            long itemId) {
                                        // The menu is dismissed first so it does not stay over the
                                        // screen that the chosen item opens.
                                        popupMenu.dismissMenu();
                                        switch (position) {
                                            case 0:
                                                startActivity(new Intent(FamilyManagerActivity.this, FamilyListActivityNew.class));
                                                break;
                                            case 1: {
                                                Intent intent = new Intent(FamilyManagerActivity.this, FamilyInfoActivity.class);
                                                intent.putExtra("from_type", 0);
                                                startActivityForResult(intent, 1001);
                                                break;
                                            }
                                            case 2: {
                                                Intent intent = new Intent(FamilyManagerActivity.this, FamilyInfoActivity.class);
                                                intent.putExtra("from_type", 1);
                                                startActivityForResult(intent, 1001);
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                }
            );
        }
        popupMenu.showMenu(anchor, 5, -20);
    }

    /**
     * Subscribes to the two join-related message names, and only when a user is logged in; with no
     * current user nothing is subscribed.
     */
    private void subscribeFamilyMessages(){
        List<String> msgNames = new ArrayList<String>();
        msgNames.add("NEW_USER_JOIN_APPLY");
        msgNames.add("JOIN_APPLY_APPROVED");
        if(UserManager.getInstance().getCurrentUser() != null) {
            MessageDbManager.getInstance(this).subscribe(-1, msgNames);
        }
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.titlebar);
        titleBar.showTitleWithButtons("家庭管理", -1, R.drawable.btn_return);
        // The left button closes the screen. The right button opens the popup menu anchored to the
        // button that was tapped.
        titleBar.setButtonOnClickCallback(new CustomTitlebar.OnTitleButtonClickCallback() {

            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }

            @Override
            public void onRightButtonClick(View view) {
                showPopupMenu(view);
            }
        });
    }

    /**
     * Must run after memberList and applyList are looked up in initData, because both get their
     * adapters here.
     */
    private void initLists(){
        members = new ArrayList<FamilyMemberInfo>();
        memberAdapter = new FamilyMemberAdapter(FamilyManagerActivity.this, members);
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the tapped FamilyMemberInfo as the "member" extra, which
                // FamilyMemInfoActivity reads back with getSerializableExtra.
                Intent intent = new Intent(FamilyManagerActivity.this, FamilyMemInfoActivity.class);
                intent.putExtra("member", (FamilyMemberInfo) memberAdapter.getItem(position));
                startActivity(intent);
            }
        });

        familyApplyList = new ArrayList<FamilyApplyInfo>();
        applyAdapter = new FamilyApplyAdapter(this, presenter);
        applyList.setAdapter(applyAdapter);
    }

    /**
     * Listens for the "com.cydalin.NEW_INCOMING_MSG" broadcast. onCreate calls this once per
     * activity instance.
     */
    private void registerMessageReceiver() {
        messageReceiver = new NewMessageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cydalin.NEW_INCOMING_MSG");
        registerReceiver(messageReceiver, filter);
    }

    /**
     * The null check and the reset make a second call harmless; unregistering a receiver that is
     * not registered would throw IllegalArgumentException.
     */
    private void unregisterMessageReceiver() {
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    /**
     * Built once when the class loads. avatarTempPath receives the camera shot and avatarRectPath
     * receives the cropped 480-pixel image that gets uploaded.
     */
    public static final String appDirectory = AccountHelper.getStorageDir();
    public static final String avatarRectPath = appDirectory + "/avatar_rect.jpg";
    public static final String avatarTempPath = appDirectory + "/avatar_temp.jpg";

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_manager;
    }

    /**
     * Caches avatars in memory and on disk, honours EXIF orientation, and draws through
     * AvatarDisplayer.
     */
    private DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new AvatarDisplayer())
            .build();
    ImageView avatarView;
    /**
     * Stays true until a custom avatar is shown or finishes loading. onActivityResult passes it to
     * chooseDefaultAvatar.
     */
    boolean isDefaultAvatar = true;

    /**
     * On a successful conversion the avatar counts as custom. If the conversion gives null, the
     * default drawable is shown and the flag is left unchanged. The source bitmap is always
     * recycled, so callers must not use it after this call.
     */
    public void showAvatar(Bitmap avatar) {
        Bitmap avatarBitmap = BitmapUtils.toAvatarBitmap(avatar);
        if(avatarBitmap != null)
        {
            avatarView.setImageBitmap(avatarBitmap);
            isDefaultAvatar = false;
            Logger.info("FamilyName2Activity", "showAvatar:isDefaultAvatar=" + isDefaultAvatar);
        }else
        {
            avatarView.setImageResource(R.drawable.login_default_head);
        }

        // the source bitmap is no longer needed
        if(avatar != null)
        {
            avatar.recycle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with onDestroy so the receiver is registered for the whole life of the activity
        // and no longer.
        this.registerMessageReceiver();
    }

    @Override
    protected void onDestroy() {
        this.unregisterMessageReceiver();

        super.onDestroy();
    }

    @Override
    public void initData() {
        // The subscription is made before any view lookups; it needs only a logged-in user.
        subscribeFamilyMessages();

        myFamilyLayout = (LinearLayout) findViewById(
                R.id.family_manager_list);
        inviteLayout = (LinearLayout) findViewById(
                R.id.family_manager_invite);
        joinLayout = (LinearLayout) findViewById(R.id.family_manager_join);
        blacklistLayout = (LinearLayout) findViewById(
                R.id.family_manager_blacklist);
        shareLayout = (LinearLayout) findViewById(R.id.family_manager_share);

        myFamilyLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
        blacklistLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        headInfoLayout = (LinearLayout) findViewById(R.id.layout_family_headinfo);
        permissionLayout = (LinearLayout) findViewById(
                R.id.layout_family_permission);

        nameText = (TextView) findViewById(R.id.family_manager_name);
        descText = (TextView) findViewById(R.id.family_manager_desc);

        roleText = (TextView) findViewById(R.id.family_manager_role);
        applyEmptyText = (TextView) findViewById(R.id.txt_apply_empty);
        memberEmptyText = (TextView) findViewById(R.id.txt_member_empty);
        // Both empty labels are clickable so that onClick can retry loading members or
        // applications.
        memberEmptyText.setOnClickListener(this);
        applyEmptyText.setOnClickListener(this);

        headIcon = (ImageView) findViewById(R.id.iv_role_head);

        avatarView = (ImageView) findViewById(R.id.family_manager_avatar);
        memberList = (ListView) findViewById(R.id.lv_family_member);

        applyList = (ListView) findViewById(R.id.lv_family_apply);
        applyContainer = findViewById(R.id.layout_family_apply);

        initTitleBar();
        // Called after every findViewById above, because initLists needs both list views.
        initLists();

        //simply put focus on "family manager" row
        requestInitialFocus();

        //refresh family info
        refreshFamilyInfo();
    }

    @Override
    public void initView() {
        presenter = new FamilyManagerPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    public void requestInitialFocus(){
        myFamilyLayout.setFocusable(true);
        myFamilyLayout.setFocusableInTouchMode(true);
        myFamilyLayout.requestFocus();
    }

    /**
     * Returns with the header untouched when there is no user, the user_id is zero or below, or
     * there is no current family. For example, a role of "family_head" shows 家长 in the warning
     * colour and makes the blacklist row, head icon and permission row visible. Any other role,
     * including null, shows 成员 and hides those three.
     */
    public void refreshFamilyInfo(){
        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.user_id <= 0) {
            return;
        }
        FamilyInfo currentFamily = CurrentFamily.getFamilyInfo(currentUser.user_id);
        if (currentFamily == null) {
            return;
        }
        nameText.setText(currentFamily.name);
        descText.setText(currentFamily.desc);

        boolean isHead = "family_head".equals(currentFamily.role);
        roleText.setText(isHead ? "家长" : "成员");
        roleText.setTextColor(isHead
                              ? getResources().getColor(R.color.text_warning)
                              : getResources().getColor(R.color.main_text_color));
        //黑名单条目仅对家长可见
        blacklistLayout.setVisibility(isHead ? View.VISIBLE : View.GONE);
        headIcon.setVisibility(isHead ? View.VISIBLE : View.GONE);

        //如果用户不是家长，隐藏初始权限一行
        permissionLayout.setVisibility(isHead ? View.VISIBLE : View.GONE);

        // With no image URL the avatar view keeps what it had and the flag is reset to default. A
        // load that completes marks the avatar as custom; failed or cancelled loads leave the flag
        // unchanged.
        if(StringUtils.isEmpty(currentFamily.image))
        {
            isDefaultAvatar = true;
        }else
        {
            ImageLoader.getInstance().displayImage(currentFamily.image, avatarView, avatarDisplayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    isDefaultAvatar = false;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Runs in two phases. First, result code 1000 from ShowSelectPhoneDialog carries open_type:
     * 1001 asks the presenter for the default avatar, 1002 starts the camera into avatarTempPath
     * with request 101, and 1003 starts the gallery with request 100. Second, only a RESULT_OK
     * result goes on to the request-code switch below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("FamilyManagerActivity", "onActivityResult:requestCode="
                 + requestCode);
        if(resultCode == 1000){
            if(data != null) {
                switch (data.getIntExtra("open_type", 0)) {
                    case 1001:
                        Logger.info("FamilyManagerActivity", "isDefaultAvatar=" + isDefaultAvatar);
                        presenter.chooseDefaultAvatar(isDefaultAvatar);
                        break;
                    case 1002:
                        presenter.takePhoto(avatarTempPath, 101);
                        break;
                    case 1003:
                        presenter.pickImage(100);
                        break;
                    default:
                        break;
                }
            }
        }
        // RESULT_OK is -1, so a result code of 1000 always returns here once the open_type step
        // above has run.
        if (Activity.RESULT_OK != resultCode) {
            Logger.warn("FamilyName2Activity", "bail due to resultCode="
                     + resultCode);
            return;
        } else {
            switch (requestCode) {
                // The gallery URI is cropped to a 480-pixel edge into avatarRectPath. The crop
                // returns with request 1002, which leads to the upload case.
                case 100: {
                    if (data != null) {
                        Uri uri = data.getData();
                        Logger.info("FamilyName2Activity",
                                "REQUEST_CODE_SELECT_IMAGE:uri=" + uri);
                        int edgeLength = 480;
                        presenter.cropImage(uri,
                                edgeLength,
                                1002, avatarRectPath);
                    }
                }
                break;
                case 1001:
                    presenter.handleFamilyInfoResult(data);
                    break;
                // The camera wrote to avatarTempPath, so the crop reads that file rather than the
                // returned intent.
                case 101:
                    File file = new File(avatarTempPath);
                    presenter.cropImage(Uri.fromFile(file), 480,
                            1002,
                            avatarRectPath);
                    break;
                case 1002:
                    presenter.uploadAvatar(avatarRectPath,
                            480);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The invite row opens ShowSelectPhoneDialog with request 1000, whose result is handled in the
     * first phase of onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_manager_list:
                Intent intent = new Intent(this, FamilyListActivityNew.class);
                startActivity(intent);
                break;
            case R.id.family_manager_invite:

                Intent intent1 = new Intent(this, ShowSelectPhoneDialog.class);
                startActivityForResult(intent1, 1000);
                break;
            case R.id.family_manager_join:
                // Reuses the intent variable declared in the first case, which is in scope across
                // the whole switch block.
                intent = new Intent(this, FamilyInfoActivity.class);
                intent.putExtra("from_type", 1);
                startActivityForResult(intent, 1001);
                break;
            case R.id.family_manager_blacklist:
                startActivity(new Intent(this, FamilyBlackActivity.class));
                break;
            case R.id.family_manager_share:
                startActivity(new Intent(this, FamilyShareActivity.class));
                break;
            case R.id.txt_member_empty:
                presenter.loadMembers(false);
                break;
            case R.id.txt_apply_empty:
                presenter.loadApplies(false);
                break;
            default:
                break;
        }
    }

    /**
     * For a null or empty list, the empty label is shown, the list is hidden, and the adapter
     * keeps its old data. Otherwise the given list is kept by reference and the list view is
     * resized to fit it.
     */
    public void showMembers(List<FamilyMemberInfo> members, boolean showEmptyLable){
        if(members == null || members.isEmpty())
        {
            memberEmptyText.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        }else
        {
            memberEmptyText.setVisibility(View.GONE);
            memberList.setVisibility(View.VISIBLE);
            this.members = members;
            memberAdapter.setData(this.members);

            setListViewHeight(memberList, this.members.size());
        }
    }

    /**
     * Fixes the height so every row shows without the list scrolling on its own. For example, 3
     * items give 3*46-1 = 137 dp, which is converted to pixels. The callers pass this method only
     * non-empty lists, so the height stays positive.
     */
    public void setListViewHeight(ListView listView, int itemCount){
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // rows are 46dp high
        params.height = DensityUtils.dpToPx((float) (itemCount * 46 - 1));
        listView.setPadding(DensityUtils.dpToPx(15.0F),0,0,0);
        listView.setLayoutParams(params);
    }

    /**
     * Removes by equals from the list last shown and redraws. Removing the last entry leaves an
     * empty list, which brings up the empty label.
     */
    public void removeMember(Object extraData){
        if(members == null || members.isEmpty()){
            return;
        }
        members.remove(extraData);
        showMembers(members, true);
    }

    /**
     * Both branches keep the container visible. When empty, showEmptyLable true shows a disabled
     * "nothing to review" label. When it is false, the label is an enabled retry prompt, and
     * tapping it calls loadApplies(false) through onClick.
     */
    public void showApplies(List<FamilyApplyInfo> applies, boolean showEmptyLable){
        if(applies == null || applies.isEmpty())
        {
            applyList.setVisibility(View.GONE);
            applyEmptyText.setVisibility(View.VISIBLE);
            applyContainer.setVisibility(View.VISIBLE);
            if (showEmptyLable) {
                applyEmptyText.setText("暂无审核信息");
                applyEmptyText.setEnabled(false);
            } else {
                applyEmptyText.setText("获取审核信息失败，请点击重试");
                applyEmptyText.setEnabled(true);
            }
        }else
        {
            applyContainer.setVisibility(View.VISIBLE);
            applyEmptyText.setVisibility(View.GONE);
            applyList.setVisibility(View.VISIBLE);
            this.familyApplyList = applies;
            applyAdapter.setData(this.familyApplyList);
            setListViewHeight(applyList, familyApplyList.size());
        }
    }

    /**
     * After the last application is removed, showApplies is called with true, so the disabled
     * "nothing to review" label appears instead of the retry prompt.
     */
    public void removeApply(Object extraData){
        if(familyApplyList == null || familyApplyList.isEmpty()){
            return;
        }
        familyApplyList.remove(extraData);
        showApplies(familyApplyList, true);
    }

}
