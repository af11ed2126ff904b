/*
 * Lets the user find a family to join by keyword search, by QR scan or by discovering devices on
 * the local network. onCreate starts two lookups, for the user's pending join applications and
 * bound families, and stores the results in familyCache. The local device scan then filters its
 * findings against that cache before offering them in a dialog. The activity registers itself as a
 * FamilyService listener while it lives. Event 14 from the listener, or an accepted request from
 * the dialog, sets hasJoined, which makes onBackPressed return RESULT_OK to the caller.
 */
package com.cydalin.ui.usr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.usr.adapter.FamilySearchListAdapter;
import com.cydalin.ui.usr.adapter.FamilySearchListItem;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;
import app.component.AppServices;
import app.ui.ScreenUtil;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilySearchActivity extends BaseActivity implements FamilyService.EventListener {
    private CustomDialog dialog;
    private EditText searchInput;
    private Button searchButton;
    private CustomTitlebar titlebar;
    private ListView searchList;
    private FamilySearchListAdapter searchAdapter;
    /**
     * Taken when the instance is constructed; bindViews and onDestroy fetch the service again
     * through AppServices for listener registration.
     */
    private FamilyService familyManager = AppServices.getFamilyManager();
    /**
     * Holds at most two raw lists, keyed "apply" (FamilyApply) and "bind" (FamilyInfo). Each is
     * filled asynchronously, so either key may still be absent when the local scan finishes or a
     * search row is tapped.
     */
    private ArrayMap<String, ArrayList> familyCache = new ArrayMap<>(2);
    /**
     * Passed on to detail, apply and QR screens so they know the flow began from the guide.
     */
    private boolean fromGuide = false;
    /**
     * Set by a successful request from the local-family dialog or by listener event 14; read only
     * in onBackPressed.
     */
    private boolean hasJoined = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_family;
    }

    @Override
    public void bindViews() {
        // Paired with removeListener in onDestroy so the service stops calling back into a
        // destroyed activity.
        AppServices.getFamilyManager().setListener(this);

        titlebar = (CustomTitlebar) findViewById(R.id.tb_family_search_titlebarview);
        titlebar.showTitleAndRightIcon(ResourceUtils.getString(R.string.family_join_title), R.drawable.btn_title_icon_scan);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    case RightimgBtn:
                        checkCameraAndScan();
                        break;
                    default:
                        break;
                }
            }
        });

        searchInput = (EditText) findViewById(R.id.et_family_search);
        searchButton = (Button) findViewById(R.id.btn_family_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                String key = searchInput.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(FamilySearchActivity.this, R.string.family_search_key_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                key = key.trim();
                searchFamily(key);
            }
        });

        searchList = (ListView) findViewById(R.id.family_search_list);
        searchAdapter = new FamilySearchListAdapter(this, null);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (view == null) {
                    return;
                }
                // The row's family id is checked against the cached bound families, so the detail
                // screen opens differently for families the user already belongs to.
                FamilySearchInfo.SearchInfo searchInfo = (FamilySearchInfo.SearchInfo) searchAdapter.getItem(i);
                FamilySearchListItem item = (FamilySearchListItem) view;
                item.openFamilyDetail(isBound(searchInfo.id), fromGuide);
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * On Android 6.0 and above the camera permission is checked at runtime. When it is missing,
     * the request goes out and the scan resumes in onRequestPermissionsResult. Older releases
     * grant it at install time, so they scan straight away.
     */
    private void checkCameraAndScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(FamilySearchActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, permissions, 1000);
            } else {
                openQrScan();
            }
        } else {
            openQrScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            // An empty grantResults array, which a cancelled request produces, is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openQrScan();
            } else {
                showToastResource(R.string.permission_req_deny_camera_hint);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both cache lookups start before the scan so their results have the best chance of
        // arriving before the scan's 3000 ms timeout ends.
        loadApplies();
        loadBoundFamilies();

        showKeyboardDelayed();
        scanLocalFamilies();

        // fromGuide is read last, but it is only consulted by click handlers and openQrScan, which
        // run after onCreate returns.
        readFromGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the listener removed before super.onDestroy so neither
        // outlives the window.
        if (dialog != null) {
            dialog.dismiss();
        }
        AppServices.getFamilyManager().removeListener(this);
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Without a join the result is left unset, so the caller receives the default cancelled
        // result.
        if (hasJoined) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The decor view's token is used so the keyboard is hidden whichever view holds
                // focus.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            SpLogger.logError("FamilySearchActivity", "fail to hide soft input!");
        }
    }

    private void showKeyboardDelayed() {
        // A no-argument Handler binds to the current thread's looper, here the main thread, so the
        // runnable runs on the UI thread 200 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(searchInput, 0);
                    }
                } catch (Exception ex) {
                    SpLogger.logError("FamilySearchActivity", "fail to show soft input!");
                }
            }
        }, 200);
    }

    private void readFromGuide() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        fromGuide = intent.getBooleanExtra("from_guide", false);
    }

    private void openQrScan() {
        // This check is separate from the runtime permission check; a camera the device cannot use
        // stops the flow with a message.
        boolean canUse = FamilyDialogs.canUseCamera(this);
        if (!canUse) {
            showMessage(ResourceUtils.getString(R.string.camera_not_use));
            return;
        }
        Intent intent = new Intent(this, QrCodeFamilySearchActivity.class);
        intent.putExtra("from_guide", fromGuide);
        startActivity(intent);
    }

    private void searchFamily(String key) {
        String tag = "search_home";
        SpLogger.logDebug("FamilySearchActivity", "searchHome:key" + key);
        showLoading(ResourceUtils.getString(R.string.family_search_loading));
        // The result code is not examined. A null result or empty data leaves the adapter's
        // previous results on screen, and only non-empty data replaces them.
        familyManager.searchHome(tag, key, new ResultCallback<FamilySearchInfo>() {
            @Override
            public void onResultCallback(int code, FamilySearchInfo searchResult) {
                SpLogger.logDebug("FamilySearchActivity", "searchHome:" + searchResult);
                dismissLoading();
                if (searchResult == null) {
                    return;
                }
                if (searchResult.data == null || searchResult.data.isEmpty()) {
                    return;
                }

                searchAdapter.setSearchResult(searchResult);
            }
        });
    }

    private void loadApplies() {
        String tag = "getFamilyApplysOfUser";
        familyManager.getJoinApplies(tag, new ResultCallback<List<FamilyApply>>() {
            @Override
            public void onResultCallback(int code, List<FamilyApply> data) {
                if (code == 200 && data != null) {
                    // Stored as a raw ArrayList; the cast only succeeds if the service hands back
                    // an ArrayList.
                    familyCache.put("apply", (ArrayList) data);
                }
            }
        });
    }

    private void loadBoundFamilies() {
        String tag = "getHomeByUser";
        familyManager.getHomesByUser(tag, new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyInfo> data) {
                if (code == 200 && data != null) {
                    familyCache.put("bind", (ArrayList) data);
                }
            }
        });
    }

    /**
     * Without a network the scan is skipped and no loading indicator is shown.
     */
    private void scanLocalFamilies() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        showLoading(ResourceUtils.getString(R.string.family_selection_scan_local_family_loading));
        // Collects one FamilyInfo per distinct family id from the per-device lookups; it is read
        // when onDevicesFound runs.
        final List<FamilyInfo> foundFamilies = new ArrayList<>();
        IDeviceFind finder = CoreFactory.createDeviceFinder();
        // The scan ends after 3000 ms, that is 3 seconds, and then onDevicesFound or onFindError
        // fires.
        finder.setFindTimeout(3000L);
        String tag = "0";
        finder.findByName(tag);
        finder.setFindCallback(new IDeviceFind.FindCallback() {
            @Override
            public void onDeviceFound(DeviceBase dev) {
                SpLogger.logDebug("FamilySearchActivity", "onDeviceFound:" + dev);
                if (dev == null) {
                    return;
                }
                final String tag = "get_Family_by_dev";
                // Each found device triggers its own lookup. A lookup that returns after
                // onDevicesFound has run adds nothing to the dialog.
                familyManager.getHomeInfoByDevice(tag, dev.id, new ResultCallback<FamilyInfo>() {
                    @Override
                    public void onResultCallback(int code, FamilyInfo familyInfo) {
                        if (familyInfo != null) {
                            boolean hasIt = false;
                            for (FamilyInfo family : foundFamilies) {
                                // Devices in the same family map to one entry; for example, two
                                // devices both returning family 7 leave a single entry for 7.
                                if (family.id == familyInfo.id) {
                                    hasIt = true;
                                    break;
                                }
                            }
                            if (!hasIt) {
                                foundFamilies.add(familyInfo);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDevicesFound(final List<DeviceBase> devs) {
                SpLogger.logDebug("FamilySearchActivity", "found finish devs:" + devs);
                dismissLoading();
                if (!foundFamilies.isEmpty()) {
                    List<FamilyInfo> filteredList = new ArrayList<>();
                    if (familyCache != null) {
                        ArrayList<FamilyInfo> bounds = familyCache.get("bind");
                        ArrayList<FamilyApply> applies = familyCache.get("apply");
                        for (FamilyInfo found : foundFamilies) {
                            boolean needAdd = true;
                            if (bounds != null) {
                                for (FamilyInfo bind : bounds) {
                                    if (bind.id == found.id) {
                                        needAdd = false;
                                        break;
                                    }
                                }
                            }
                            if (applies != null) { // 已申请过
                                for (FamilyApply apply : applies) {
                                    if (apply.home_id == found.id) {
                                        needAdd = false;
                                        break;
                                    }
                                }
                            }
                            if (needAdd) {
                                filteredList.add(found);
                            }
                        }
                    }
                    if (!filteredList.isEmpty()) {
                        showLocalFamilyDialog(filteredList);
                    } else {
                        showMessage(R.string.family_selection_scan_local_family_no_result);
                    }
                } else {
                    showMessage(R.string.family_selection_scan_local_family_no_result);
                }
            }

            @Override
            public void onFindError(BaseRuntimeException e) {
                SpLogger.logError("FamilySearchActivity", "found finish err!" + e);
                dismissLoading();
                // Unlike the other paths this shows a Toast directly, but with the same no-result
                // text.
                Toast.makeText(FamilySearchActivity.this, R.string.family_selection_scan_local_family_no_result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns false while the bound list has not arrived, so a row tapped early opens as not
     * bound.
     */
    private boolean isBound(int familyId) {
        ArrayList<FamilyInfo> bounds = familyCache.get("bind");
        if (bounds == null) {
            return false;
        }
        for (FamilyInfo bind : bounds) {
            if (bind.id == familyId) {
                return true;
            }
        }
        return false;
    }

    private void showLocalFamilyDialog(final List<FamilyInfo> families) {
        final ListView childDialogView = new ListView(FamilySearchActivity.this);
        childDialogView.setDivider(null);

        final List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
        for (FamilyInfo info : families) {
            Map<String, String> map = new HashMap<String, String>();
            // The single "ItemText" key is the one bound to R.id.local_family_name by the
            // SimpleAdapter below.
            map.put("ItemText", info.getFamilyNameWithPhone());
            itemList.add(map);
        }
        // 生成适配器
        SimpleAdapter adapter = new SimpleAdapter(FamilySearchActivity.this, itemList,
                R.layout.adapter_dialog_item_local_family, // ListItem的XML实现
                new String[]{"ItemText"}, new int[]{R.id.local_family_name});
        childDialogView.setAdapter(adapter);
        // 添加列表项目点击事件
        childDialogView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter rows map one-to-one onto families, so the position indexes the same
                // family; the bounds check guards against a position outside that list.
                if (families == null || position >= families.size()) {
                    return;
                }
                final FamilyInfo info = families.get(position);
                if (info != null) {
                    AppNavigator.openApplyJoinFamily(FamilySearchActivity.this, info, false, fromGuide);
                }
            }
        });

        // The dialog, with its content view and button callback, is built only on the first call;
        // later calls just show it again.
        if (dialog == null) {
            dialog = new CustomDialog(FamilySearchActivity.this);
            // Margins are 26 dp top and bottom and 48 dp left and right, scaled to pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int py = ScreenUtil.dpToPxScaled(26f);
            lp.topMargin = py;
            lp.bottomMargin = py;
            int px = ScreenUtil.dpToPxScaled(48f);
            lp.leftMargin = px;
            lp.rightMargin = px;
            dialog.setContentView(childDialogView, lp);
            dialog.setTitle(R.string.family_selection_dialog_title);
            dialog.setButtonTextRes(R.string.family_selection_dialog_left_btn, R.string.family_selection_dialog_right_btn);
            dialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    // The dialog closes before any request is sent, whichever button was pressed.
                    dialog.dismiss();
                    switch (buttonType) {
                        case rightButton:
                            showLoading(ResourceUtils.getString(R.string.family_selection_scan_local_family_adding));
                            // One request is sent per listed family, and each callback dismisses
                            // the loading indicator and shows its own message. Only code 200 sets
                            // hasJoined.
                            for (final FamilyInfo info : families) {
                                String tag = "apply_join_home";
                                familyManager.cancelHomeApply(tag, info.id, new ResultCallback<String>() {
                                    @Override
                                    public void onResultCallback(int code, String data) {
                                        dismissLoading();
                                        if (code == 200) {
                                            hasJoined = true;
                                            showMessage(ResourceUtils.getString(R.string.family_selection_scan_local_family_adding_suc, new Object[]{info.name}));
                                        } else if (code == 406) {
                                            //家庭已加入,发送失败
                                            showMessage(ResourceUtils.getString(R.string.applyjoin_family_alin));
                                        } else if (code == 505) {
                                            //已经是黑名单用户,发送失败
                                            showMessage(ResourceUtils.getString(R.string.applyjoin_family_isblack));
                                        } else if (code == 404) {
                                            //家庭已不存在，发送失败
                                            showMessage(ResourceUtils.getString(R.string.applyjoin_family_notfound));
                                        } else if (code == 407) {
                                            //用户已被邀请,发送失败
                                            FamilyDialogs.showInvitedDialog(FamilySearchActivity.this, info.getFamilyNameWithPhone(),
                                                    1).show();
                                        } else {
                                            showMessage(ResourceUtils.getString(R.string.family_selection_scan_local_family_adding_fail, new Object[]{info.name}));
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        dialog.show();
    }

    @Override
    public void onResult(int event, Object data) {
        // Event 14 is the only event this screen reacts to; every other event is ignored.
        if (event == 14) {
            hasJoined = true;
        }
    }
}
