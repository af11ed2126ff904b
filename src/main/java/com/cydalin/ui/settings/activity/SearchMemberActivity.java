/*
 * Searches family-member candidates by keyword and lists the results page by page, appending each
 * page to the list. A tap on search stores the keyword, clears the list and starts from page 1. A
 * scroll listener asks for the next page whenever the last row is visible, and the hasMore flag
 * plus the loading dialog stop repeated requests. The right title icon opens a QR scanner after
 * the camera permission is granted. A RESULT_OK from a child screen is remembered, and leaving by
 * the title back button or the system back key reports RESULT_OK to the caller.
 */
package com.cydalin.ui.settings.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.DividerItemDecoration;
import com.cydalin.business.search.model.SearchUserResult;
import com.cydalin.business.search.repository.SearchUserRepository;
import com.cydalin.spotmau.R;
import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.family.apply.SearchMemberAdapter;
import com.cydalin.ui.usr.activity.QrCodeFamilySearchActivity;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;

import java.util.List;

/**
 * <per>
 *     功能说明：搜索成员。搜索框输入关键字，然后点击搜索，列表显示查找结果。
 *         1.左侧图标返回，右侧图标点击可以扫描二维码
 *         2.搜索输入的关键词
 *         3.对结果进行分页，滚动到底部时加载更多。
 * </per>
 *
 */
public class SearchMemberActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "SearchMemberActivity";

    /**
     * Sent as the "type" extra to the QR search screen.
     */
    private final static int QRCODE = 1;
    private CustomTitlebar titlebar;            //标题组件

    private EditText keywordInput;              //搜索关键词

    private Button searchButton;                //搜索按钮

    private RecyclerView memberList;            //显示搜索到成员列表

    private SearchMemberAdapter memberAdapter;  //适配器

    /**
     * Set only when search is tapped, so later pages reuse that term even if the input text
     * changes.
     */
    private  String keyword;                    //关键词

    //加载更多或重新搜索时，需要这两个数据
    private boolean hasMore = false;            //搜索结果是否还有后续，用来判断滚动时是否去加载更多
    /**
     * Page numbers start at 1 for each new search, and each scroll to the end adds one.
     */
    private int pageIndex = 0;

    /**
     * Set in onActivityResult, and read by both back paths to decide whether to return RESULT_OK.
     */
    private boolean hasScanned = false;         //用来通知上一页面，有成功的业务。

    @Override
    public void bindViews() {
        titlebar = findViewById(R.id.tb_searchmem_titlebar);
        titlebar.showBackTitleAndRightIcon(ResourceUtils.getString(R.string.searchmem_title), R.drawable.btn_title_icon_scan);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType){
                    case LeftimgBtn:
                        // Mirrors onBackPressed, so both ways of leaving report the same result.
                        if (hasScanned) {
                            setResult(RESULT_OK);
                        }
                        finish();
                        break;
                    case RightimgBtn:
                        openQrScannerWithPermission();
                        break;
                }
            }
        });

        memberList = findViewById(R.id.lv_searchmem);

        searchButton = findViewById(R.id.btn_searchmem_search);
        keywordInput = findViewById(R.id.et_searchmem);

        searchButton.setOnClickListener(this);
        setupRecyclerView();
    }

    /**
     * 请求权限，打开二维码界面去搜索要邀请的成员
     */

    private void openQrScannerWithPermission() {
        // Runtime camera permission applies only from Android 6.0; older versions grant it at
        // install, so the scanner opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under request code 1000.
                ActivityCompat.requestPermissions(this, mPermissionList, 1000);
            } else {
                openQrScanner();
            }
        } else {
            openQrScanner();
        }
    }

    /**
     * 设置列表
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);

        //分割线
        DividerItemDecoration d = new DividerItemDecoration(0,
                ResourceUtils.getColor(R.color.public_color_line),
                (int) ResourceUtils.getDimension(R.dimen.public_line_normal));
        // Draws a divider line between rows, using the shared line color and thickness.
        memberList.addItemDecoration(d);

        //滚动监听
        memberList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // loadNextPage runs on every callback that finds lastVisibleItem at the adapter's
                // last index. It returns at once while a search is still out, and searchMembers
                // returns at once while hasMore is false.
                int lastVisibleItem = ((LinearLayoutManager) memberList.getLayoutManager()).findLastVisibleItemPosition();
                // Reads memberAdapter, which is set a few lines below; scroll callbacks only
                // arrive once the adapter is attached.
                int totalItemCount = memberAdapter.getItemCount();
                //判断是否滚动到底部
                if (lastVisibleItem == (totalItemCount - 1)) {
                    SpLogger.debug(TAG, "loadMore");
                    loadNextPage();
                }
            }
        });

        memberAdapter = new SearchMemberAdapter(this);
        memberList.setAdapter(memberAdapter);
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // The loading dialog shows while a search is out, and no next page is asked for then.
        if (isLoadingShown()) return;
        // The page number goes up before the request, so the search asks for the following page.
        pageIndex ++;
        searchMembers();
    }

    /**
     * 清除已经显示的列表数据
     */
    private void clearResults() {
        memberList.setVisibility(View.GONE);
        // The cast gives the null literal the List type so the call resolves to the List
        // parameter; it empties the adapter before a new search appends to it.
        memberAdapter.setUsers((List<UserBaseInfo>) null);
    }

    /**
     * 打开二维码扫描界面
     */
    private void openQrScanner() {
        // Shows a toast and stays on this screen when the camera cannot be used.
        if (!FamilyDialogs.canUseCamera(this)) {
            showToast(ResourceUtils.getString(R.string.camera_not_use));
            return;
        }
        Intent intent = new Intent(this, QrCodeFamilySearchActivity.class);
        intent.putExtra("type", QRCODE);
        startActivity(intent);
    }

    /**
     * 搜索成员
     */
    private void searchMembers() {
        // Returns when the last response showed no more results, which also stops the scroll
        // listener from fetching past the end.
        if (!hasMore) return;
        showLoading(ResourceUtils.getString(R.string.family_search_loading));

        // Passes the stored keyword and the current page; the dialog shown just above is what
        // loadNextPage checks to skip overlapping requests.
        SearchUserRepository.getInstance().search("searchUser", keyword, pageIndex, -1,
                new ResultCallback<SearchUserResult>() {
                    @Override
                    public void onResultCallback(int i, SearchUserResult data) {
                        SpLogger.e(TAG, "status:" + i + " data:" + data);
                        dismissLoading();
                        if (200 == i && data != null) {
                            // total counts every match, not just this page.
                            int totalCount = data.total;
                            if (totalCount == 0) {
                                showToast(ResourceUtils.getString(R.string.familymag_searchmem_empty));
                            }
                            List<UserBaseInfo> userlist = data.data;
                            showResults(userlist);
                            if (userlist != null) {//有数据
                                // The adapter count is read after showResults appended this page;
                                // with total 25 and 10 rows per page, hasMore stays true at 10 and
                                // 20 rows and turns false at 25.
                                if (totalCount > memberAdapter.getItemCount()){
                                    hasMore = true;
                                }else{
                                    hasMore = false;
                                }
                            }
                        } else {
                            // A non-200 status or a null body hides the list and ends paging for
                            // this keyword.
                            showResults(null);
                            hasMore = false;
                        }
                    }
                });
    }

    /**
     * 开始新的搜索
     */
    private void startNewSearch() {
        // Resets paging, and hasMore is set true so the guard in searchMembers lets the first
        // request through.
        pageIndex = 1;
        hasMore = true;
        searchMembers();
    }

    /**
     * 将搜索结果显示到列表上
     * @param list 要显示的搜索结果列表
     */
    private void showResults(List<UserBaseInfo> list) {
        if (list != null && !list.isEmpty()) {
            memberList.setVisibility(View.VISIBLE);
            // Adds to the rows already shown rather than replacing them, which is why a new search
            // clears the list first.
            memberAdapter.addUsers(list);
        } else {
            memberList.setVisibility(View.GONE);
        }
    }

    /**
     * 子页面返回成功时记录，返回时通知上一页面
     * resultCode - The integer result code returned by the child activity through its setResult()。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of RESULT_OK counts, whatever the request code.
        if (resultCode == RESULT_OK) {
            hasScanned = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (hasScanned) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_member;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_searchmem_search:
                // The order matters: store the keyword, drop the old rows, then restart paging
                // from page 1.
                keyword = keywordInput.getText().toString();
                clearResults();
                startNewSearch();
                break;
        }
    }

    /**
     * 获取权限结果
     * requestCode - 请求读取权限时使用的requestCode码，
     * permissions - 请求的permission名字，
     * grantResults - 同意授权或拒绝授权的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openQrScanner();
            } else {
                showToastResource(R.string.permission_req_deny_camera_hint);
            }
        }
        // Passes every result, including codes other than 1000, on to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
