/*
 * Shows the current user's registered faces in three fixed slots inside a pull-to-refresh layout,
 * and handles the actions chosen on a slot. Every load goes through the swipe layout. bindViews
 * posts setRefreshing(true), the layout calls onRefresh, and that runs loadFaces. When the fetch
 * answers, its callback fills the shared faces list, ends the refresh and rebinds the slots. Slot
 * actions arrive in onFaceRecogResult as an option code: 1 opens face recording, 2 deletes the
 * face and restarts the refresh on success, and 3 shows the face image in a dialog fragment.
 */
package com.cydalin.ui.facerecog.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import app.component.AppServices;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.avatar.AvatarImageDialog;
import com.cydalin.ui.facerecog.view.FaceItemView;
import com.cydalin.ui.mdb.view.CustomTipsView;
import com.cydalin.ui.facerecog.callback.FaceRecogCallback;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class FaceManagerActivity extends BaseActivity implements FaceRecogCallback, OnRefreshListener {

    private CustomTitlebar titlebar;
    private CustomTipsView tipsView;
    private FaceItemView faceItem1;
    private FaceItemView faceItem2;
    private FaceItemView faceItem3;
    private CustomSwipeToLoadLayout swipeLayout;
    /**
     * List shared by loadFaces and updateItems. It is cleared at the start of each load and
     * refilled by the fetch callback, and only its first three entries are ever shown.
     */
    private List<FaceInfo> faces=new ArrayList<>();


    /**
     * Reloads the face list of the current user: fetchFaceList is given the current user id.
     */
    private void loadFaces() {
        int userId= AppServices.getComponents().getUserManager().getCurrentUserId();

        // Clearing first makes the updateItems call below bind all three slots empty until the
        // fetch result arrives.
        faces.clear();
      FaceDetectManager.getInstance().fetchFaceList(userId, new ResultCallback<List<FaceInfo>>() {
          @Override
          public void onResultCallback(int i, List<FaceInfo> data) {
             // Touch was turned off in bindViews, so pull-to-refresh only becomes usable after the
             // first result. A null result leaves the list empty, so every slot is bound with
             // null.
             swipeLayout.setTouchAble(true);
             swipeLayout.setRefreshing(false);
             if(data!=null){
                 faces.addAll(data);
             }
             updateItems();
          }
      });

        // This usually runs before the callback and shows the cleared, empty state while the fetch
        // is pending.
        updateItems();
    }

    private void startRefresh(){
        // This does not load anything itself. Setting the layout to refreshing makes it call
        // onRefresh, which runs loadFaces.
        swipeLayout.setRefreshing(true);
    }

    private void showGuideDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(ResourceUtils.getString(R.string.facerecord_mag_guide_title));
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_face_recog_guide, null);
        dialog.setContentView(contentView);
        dialog.useSingleButtonLayout();
        // Only the label of the single button gets text here; the first text is left empty.
        dialog.setButtonTexts("", ResourceUtils.getString(R.string.facerecord_mag_guide_btn));
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType button, CustomDialog dialog) {
                // Any button only closes the guide; it has no other effect.
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    private void updateItems(){
        findView(R.id.swipe_target).setVisibility(View.VISIBLE);
        // With no faces, each slot index 0 to 2 is bound with null.
        if(faces==null||faces.isEmpty()){
            faceItem1.bind(0,null);
            faceItem2.bind(1,null);
            faceItem3.bind(2,null);
            findView(R.id.swipe_target).setVisibility(View.VISIBLE);
            return;
        }
        // Slots are bound by position. For example, with 2 faces, slot 0 gets faces[0] and slot 1
        // gets faces[1]. Slot 2 keeps the null it was given by the empty-state pass in loadFaces.
        int num=faces.size();
        faceItem1.bind(0,faces.get(0));
        if(num>=2) {
            faceItem2.bind(1, faces.get(1));
        }
        if(num>=3){
            faceItem3.bind(2,faces.get(2));
        }
        findView(R.id.swipe_target).setVisibility(View.VISIBLE);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to a running instance reloads the list through the same refresh
        // path.
        startRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_manager;
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findView(R.id.tb_face_manager);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.facerecord_userinfo_manager));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });

        tipsView = (CustomTipsView) findView(R.id.tv_facemag_tips);
        tipsView.setOnTipclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideDialog();
            }
        });

        faceItem1 = (FaceItemView) findView(R.id.view_facemag_item1);
        faceItem2 = (FaceItemView) findView(R.id.view_facemag_item2);
        faceItem3 = (FaceItemView) findView(R.id.view_facemag_item3);
        faceItem1.setOnFaceItemClickListener(this);
        faceItem2.setOnFaceItemClickListener(this);
        faceItem3.setOnFaceItemClickListener(this);


        swipeLayout = (CustomSwipeToLoadLayout) findView(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off until the first fetch result turns it back on.
        swipeLayout.setTouchAble(false);

        // Posted to the view's queue so the first load starts after bindViews has returned, not
        // while views are still being bound.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onFaceRecogResult(FaceInfo item, int optionItem) {

        // Option 1 starts recording a new face.
        if(optionItem==1){
            AppNavigator.openFaceRecordStart(this);
        }
        if(optionItem==2){
            showLoading(ResourceUtils.getString(R.string.facerecord_mag_del_ing));

            // deleteFaces takes a list of ids; here it holds only the chosen face's id.
            List<String> ids=new ArrayList<>();
            ids.add(item.id);

            UserComponent userComp= AppServices.getComponents().getUserManager();
            FaceDetectManager.getInstance().deleteFaces(userComp.getCurrentUserId(), ids, new ResultCallback<FaceRegisterInfo>() {
                @Override
                public void onResultCallback(int i, FaceRegisterInfo data) {
                    dismissLoading();
                    int msgId=R.string.facerecord_mag_del_fail;
                    // Only code 200 counts as success. Any other code shows the failure text and
                    // leaves the list unchanged.
                    if(i== 200){
                        msgId=R.string.facerecord_mag_del_su;
                    }
                    showMessage(ResourceUtils.getString(msgId));
                    if(i==200){
                        // After a successful delete, the list is fetched again instead of removing
                        // the entry locally.
                        startRefresh();
                    }
                }
            });



        }

        if(optionItem==3){
            // Option 3 shows the face image at full size in a dialog fragment, added under a fixed
            // tag.
            AvatarImageDialog big = AvatarImageDialog.newInstanceWithUrl(item.url);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(big, "BigAvatarFragment");
            transaction.commit();
        }
    }

    @Override
    public void onRefresh() {

        loadFaces();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
