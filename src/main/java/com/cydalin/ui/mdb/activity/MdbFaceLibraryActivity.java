/*
 * Shows face categories in a three-column grid, taken from FaceDetectManager's cache or fetched
 * behind a loading dialog when the cache is empty. It also turns a gallery pick into a face-sign
 * screen. On a successful result it resolves the returned URI to a file path through media,
 * downloads, content or file handling, decodes the file into a Bitmap and starts FaceSignActivity
 * with it. Permission request 1 opens the picker through the adapter once access is granted. The
 * category list is shared with the adapter, so it is refilled in place rather than replaced.
 */
package com.cydalin.ui.mdb.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.facerecog.activity.FaceSignActivity;
import com.cydalin.ui.mdb.adapter.FaceCategoryAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * face manager. list show.
 *
 */

public class MdbFaceLibraryActivity extends BaseActivity {

    private CustomTitlebar titleBar;
    private RecyclerView faceList;
    private LoadingDialog loadingDialog;
    /**
     * Same list instance given to the adapter in bindViews; replacing it instead of editing it
     * would leave the grid showing the old list.
     */
    private List<FaceCategoryInfo> categories;
    private FaceCategoryAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_face_category_layout;
    }

    @Override
    public void setUp() {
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
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first grant result is checked, so a grant for the first requested
                // permission is enough to open the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    adapter.openGalleryPicker();
                } else {
                    showToastResource(R.string.permission_req_deny_camera_hint);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void bindViews() {
        // title_bar
        initTitleBar();
        faceList = (RecyclerView) findViewById(R.id.face_category_list);
        ((SimpleItemAnimator) faceList.getItemAnimator()).setSupportsChangeAnimations(false);
        GridLayoutManager grid = new GridLayoutManager(this, 3);
        faceList.setLayoutManager(grid);
        loadingDialog = new LoadingDialog(this);
        categories = new ArrayList<>();
        adapter = new FaceCategoryAdapter(this, categories);
        faceList.setAdapter(adapter);
        loadCategories();
    }

    /**
     * A non-empty cached list is shown at once; only a null or empty cache triggers a network
     * fetch.
     */
    private void loadCategories() {
        List<FaceCategoryInfo> list = FaceDetectManager.getInstance().getCategories();
        if (list == null || list.isEmpty()) {
            loadingDialog.show(getString(R.string.feedback_refresh_loading));
            FaceDetectManager.getInstance().fetchCategories(new ResultCallback<List<FaceCategoryInfo>>() {
                @Override
                public void onResultCallback(int ret, List<FaceCategoryInfo> list) {
                    // The dialog is dismissed for every outcome; the grid is filled only for code
                    // 200 with a non-empty list, otherwise it stays empty.
                    loadingDialog.dismiss();
                    if (ret != 200) return;
                    if (list == null) return;
                    if (list.isEmpty()) return;
                    showCategories(list);
                }
            });
        } else {
            showCategories(list);
        }
    }


    private void openFaceSign(String imagePath) {
        if (imagePath != null) {
            // decodeFile returns null if the file cannot be decoded; that bitmap is passed on
            // unchanged.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            Intent intent = FaceSignActivity.createIntent(this, bitmap);
            startActivity(intent);
        } else {
            showToast(R.string.facerecord_get_photo_err);
        }
    }

    /**
     * Returns the DATA column of the first matching row. It returns null when the query yields no
     * cursor or no rows, and the cursor is closed in both found and empty cases.
     */
    private String queryImagePath(Uri uri, String selection, String[] selectionArgs) {
        String imagePath = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return imagePath;
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(getString(R.string.facerecord_rom_info));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View btnView) {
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

    @TargetApi(19)
    private void handlePickedImage(Intent data) {
        Uri uri = data.getData();
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form "type:id", for example "image:42"; the part
                // after the colon, "42", is looked up by _ID in the external images table.
                String id = documentId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{id});
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // The downloads document id is parsed as a number and appended to the public
                    // downloads URI; a non-numeric id raises NumberFormatException, which leaves
                    // the path null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(documentId));
                    imagePath = queryImagePath(contentUri, null, null);
                } catch (NumberFormatException e) {
                    imagePath = null;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = queryImagePath(uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        // Document URIs from other providers leave the path null, so openFaceSign shows the photo
        // error toast.
        openFaceSign(imagePath);
    }

    private void showCategories(List<FaceCategoryInfo> list) {
        // Clears and refills the shared list, then notifies the adapter, so the grid redraws from
        // the same instance.
        categories.clear();
        categories.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every successful result, whatever its request code, is handled as a picked image, and
        // only on API 19 or later, because handlePickedImage relies on DocumentsContract.
        if (Activity.RESULT_OK == resultCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                handlePickedImage(data);
            }
        }
    }

}
