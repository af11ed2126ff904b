/*
 * Shows the stranger faces of one category, named by the launching intent, in a three-column grid,
 * and lets a family head select and remove them. bindViews builds the views, the shared faces list
 * and the adapter, then calls loadFaces, which fills that list from FaceDetectManager for the
 * stored family id. The title bar's right icon turns selection mode on: the delete bar appears and
 * checkboxes show. Its right text turns selection mode off. The select-all and delete buttons act
 * on the check flags kept in each StrangerFaceInfo. A confirmed delete sends the chosen face ids
 * to the manager, and on code 200 the same entries are removed from the list the adapter shows.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.base.BasePresenter;

import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.StrangerFaceInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.mdb.adapter.StrangeFaceAdapter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class MdbStrangeFaceActivity extends BaseActivity implements View.OnClickListener{

    private String categoryName;
    /**
     * Stays 0 and categoryName stays null when the intent lacks these extras.
     */
    private int categoryId;
    private CustomTitlebar titleBar;
    private RecyclerView faceCategoryList;
    private RelativeLayout deleteLayout;
    private Button deleteButton;
    private Button selectAllButton;
    private LoadingDialog loadingView;
    private StrangeFaceAdapter adapter;
    /**
     * The one list shared with StrangeFaceAdapter. It is only changed in place and then followed
     * by notifyDataSetChanged, so replacing it with a new list after bindViews would leave the
     * adapter showing the old one.
     */
    private List<StrangerFaceInfo> faces;
    private LinearLayout errorLayout;

    /**
     * 获取分类下陌生人脸列表
     */
    private void loadFaces() {
        // Every path of the callback below hides this loading view again, whatever the result
        // code.
        loadingView.showLoading(getString(R.string.feedback_refresh_loading));
        FaceDetectManager.getInstance().fetchFacesInCategory(categoryId, "" + FamilyStorage.getFamilyId(),
                new ResultCallback<List<StrangerFaceInfo>>() {
            @Override
            public void onResultCallback(int i, List<StrangerFaceInfo> result) {
                loadingView.hideLoading();
                // A code of 200 with a null or empty result shows the error layout, and so does
                // any other code. Only a non-empty result reaches the list.
                if (i == 200) {
                    if(result == null) {
                        setErrorVisible(true);
                        return;
                    }
                    if(result.isEmpty()) {
                        setErrorVisible(true);
                        return;
                    }
                    // Clearing and refilling keeps the very list object the adapter was built
                    // with.
                    faces.clear();
                    faces.addAll(result);
                    adapter.notifyDataSetChanged();
                }
                else {
                    setErrorVisible(true);
                }
            }
        });
    }

    private void readIntentExtras() {
        Intent itt = this.getIntent();
        if (itt != null) {
            categoryId = itt.getIntExtra("face_category_id", 0);
            categoryName = itt.getStringExtra("face_category_name");
        }
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        // Starts in the normal, non-selection title state. The title is categoryName, so the
        // extras need to have been read before this runs.
        updateTitleBar(true);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType button, View v) {
                switch (button) {
                    case LeftimgBtn:
                        finish();//返回
                        break;
                    // Enters selection mode: the delete bar becomes visible, the title swaps the
                    // delete icon for the cancel text, and every face shows its checkbox.
                    case RightimgBtn:
                        deleteLayout.setVisibility(View.VISIBLE);
                        updateTitleBar(false);
                        setCheckboxVisible(true);
                        break;
                    // Leaves selection mode by hiding the bar and checkboxes. Check flags already
                    // set on faces are kept, not cleared.
                    case RighttvBtn:
                        deleteLayout.setVisibility(View.GONE);
                        updateTitleBar(true);
                        setCheckboxVisible(false);
                        break;
                }
            }
        });
    }

    private void showDeleteDialog() {

        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.common_dialog_title));
        dialog.setButtonTexts(getString(R.string.msg_dialog_switch_home_btn_left), getString(R.string.msg_dialog_switch_home_btn_right));
        dialog.setMessage(this.getString(R.string.facerecog_msg_delect_notice));
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // Only the right button deletes. Both buttons dismiss the dialog afterwards.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    List<StrangerFaceInfo> selected = adapter.getSelectedRecords();
                    System.out.print("----" + selected);
                    deleteFaces(selected);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void updateTitleBar(boolean show) {
        // A user who is not the family head gets only back and title, so the delete icon that
        // opens selection mode never appears for them.
        if(!FamilyStorage.isFamilyHead()) {
            titleBar.showBackAndTitle(categoryName);
            return;
        }
        // show=true gives the delete icon (normal mode); show=false gives the cancel text
        // (selection mode).
        if(show) {
            titleBar.showBackTitleAndRightIcon(categoryName, R.drawable.btn_title_icon_del);
        } else {
            titleBar.showBackTitleAndRightText(categoryName, getString(R.string.str_gobal_cancel));
        }
    }

    private void setAllChecked(boolean check) {
        // Sets the flag on every model entry first, then does one full adapter refresh so all
        // visible checkboxes redraw together.
        for(StrangerFaceInfo entity: faces) {
            entity.setCheckboxStatus(check);
        }
        adapter.notifyDataSetChanged();
    }

    private void setCheckboxVisible(boolean visible) {
        for(StrangerFaceInfo entity: faces) {
            entity.setShowCheckbox(visible);
        }
        adapter.notifyDataSetChanged();
    }

    private void setErrorVisible(boolean visible) {
        errorLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        faceCategoryList.setVisibility(visible?View.GONE:View.VISIBLE);
        // In both the shown and hidden cases the title bar's second right icon is disabled and
        // given the delete drawable.
        titleBar.setRightIV2Enable(false);
        titleBar.setRightIV2Background(R.drawable.btn_title_icon_del);
    }

    /**
     * The parameter shadows the field, so this.faces is the displayed list. List.remove drops the
     * first equal element for each entry, and an entry not in the list changes nothing.
     */
    private void removeFaces(List<StrangerFaceInfo> faces) {
        for(StrangerFaceInfo entity: faces) {
            this.faces.remove(entity);
        }
        adapter.notifyDataSetChanged();
    }

    private void deleteFaces(List<StrangerFaceInfo> faceList) {
        // An empty selection returns before the loading view is shown, so no request is made and
        // nothing needs hiding.
        if(faceList.isEmpty()) return;
        final List<StrangerFaceInfo> selected = faceList;
        loadingView.showLoading(getString(R.string.feedback_refresh_loading));
        int familyId = FamilyStorage.getFamilyId();
        // One face is sent with moveFace and its single id. Two or more are collected into faceIds
        // for one moveFaces call; for example, three selected faces give a three-id list and one
        // request.
        if(selected.size() == 1) {
            FaceDetectManager.getInstance().moveFace(selected.get(0).getFace_id(), "" + familyId,
                    new ResultCallback<String>() {
                        @Override
                        public void onResultCallback(int i, String result) {
                            loadingView.hideLoading();
                            // On any other code only the loading view is hidden, and the list and
                            // check flags stay as they were.
                            if(i == 200) {
                                removeFaces(selected);
                            }
                        }
                    });
        } else {
            List<String> faceIds = new ArrayList<>();
            for(StrangerFaceInfo entity: selected) {
                faceIds.add(entity.getFace_id());
            }
            FaceDetectManager.getInstance().moveFaces("" + familyId, faceIds,
                    new ResultCallback<String>() {
                        @Override
                        public void onResultCallback(int i, String result) {
                            loadingView.hideLoading();
                            if(i == 200) {
                                removeFaces(selected);
                            }
                        }
                    }
            );
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mdb_btn_delect:
                // Nothing checked means no dialog, only a hint toast.
                if(adapter.getSelectedRecords().isEmpty()) {
                    ToastUtil.showLong(MdbStrangeFaceActivity.this, R.string.delete_face_tip);
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.mdb_btn_select_all:
                // The button's own label holds the toggle state. If it reads select-all, every
                // face is checked and the label turns to cancel-select; otherwise every face is
                // unchecked and the label goes back.
                if (getString(R.string.album_list_select_all).equals(selectAllButton.getText())) {
                    selectAllButton.setText(getString(R.string.album_list_cancel_select));
                    setAllChecked(true);
                } else {
                    selectAllButton.setText(getString(R.string.album_list_select_all));
                    setAllChecked(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUp() {
        readIntentExtras();
    }

    @Override
    public void bindViews() {
        initTitleBar();
        faceCategoryList = (RecyclerView) findViewById(R.id.face_category_list);
        ((SimpleItemAnimator)faceCategoryList.getItemAnimator()).setSupportsChangeAnimations(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        faceCategoryList.setLayoutManager(layoutManager);
        loadingView = new LoadingDialog(this);
        faces = new ArrayList<>();
        adapter = new StrangeFaceAdapter(this, faces);
        faceCategoryList.setAdapter(adapter);
        deleteLayout = (RelativeLayout)findViewById(R.id.delete_layout);
        selectAllButton = (Button)findViewById(R.id.mdb_btn_select_all);
        deleteButton = (Button)findViewById(R.id.mdb_btn_delect);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        errorLayout = (LinearLayout)findViewById(R.id.error_layout);

        // Called last because its callback uses loadingView, faces, adapter, errorLayout and
        // titleBar, all of which are assigned above.
        loadFaces();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_strange_face_category_layout;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
