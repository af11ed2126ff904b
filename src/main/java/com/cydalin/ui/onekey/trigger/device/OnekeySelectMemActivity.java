/*
 * Lets the user pick one member of the current family and returns that member's user id and name.
 * Members are fetched on entry and shown through TriggerMemberAdapter, which is given the userId
 * extra as its starting selection. A failed load shows an empty view that retries when tapped. The
 * hint texts get colour and underline spans, and tapping the family hint opens a help page inside
 * the app.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

public class OnekeySelectMemActivity extends BaseActivity {

    private TextView emptyView;

    private RecyclerView listView;

    private TriggerMemberAdapter adapter;

    /**
     * dismissLoading runs before the reply is checked, so it runs on both success and failure. A
     * failed or empty reply swaps the list for an empty view that retries when tapped.
     */
    private void loadMembers() {
        showLoading(ResourceUtils.getString(R.string.onekey_select_member_loading));
        //当前家庭的群成员
        AppServices.getFamilyManager().getHomeMembers(null, FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int result, List<FamilyMemberInfo> list) {
                dismissLoading();
                if (result == 200 && list != null && !list.isEmpty()){
                    adapter.setMembers(list);
                }else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initViews() {
        // Defaults to 0 when the extra is absent.
        int userId = getIntent().getIntExtra("userId", 0);
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_select_member_titlebar);
        titlebar.setTitleAndRightText(ResourceUtils.getString(R.string.onekey_select_member_title), ResourceUtils.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        finishWithSelection(true);
                        break;
                    default:
                        break;
                }
            }
        });

        listView = (RecyclerView) findViewById(R.id.rv_select_member_list);
        adapter = new TriggerMemberAdapter(this,userId);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        listView.setLayoutManager(manager);
        listView.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.tv_select_member_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadMembers();
            }
        });

        TextView tv_hint = (TextView) findViewById(R.id.tv_select_member_hint_1);
        TextView tv_family = (TextView) findViewById(R.id.tv_select_member_hint_3);
        SpannableString sp1 = new SpannableString(tv_hint.getText());
        // The span offsets are fixed character positions in the layout text: 16 to 21 here and 4
        // to 11 below. Changing or translating those strings moves the highlight, and a text
        // shorter than the end offset makes setSpan throw.
        sp1.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_text_alert)),16,22,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_hint.setText(sp1);
        SpannableString sp3 = new SpannableString(tv_family.getText());
        sp3.setSpan(new UnderlineSpan(),4,12,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp3.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)),4,12,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_family.setText(sp3);
        tv_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFamilyPage();
            }
        });


        // Loads only after the list and adapter exist, because the callback writes to them.
        loadMembers();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        // The views are looked up in initViews.
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_select_member;
    }

    private void openFamilyPage() {
        // The page URL comes from the app configuration and opens inside the app.
        AppNavigator.openUrlInApp(this, App.getInstance().getConfig().getFaceHelpUrl());
    }

    private void finishWithSelection(boolean hasResult) {
        if (!hasResult){
            finish();
            return;
        }

        // A result is set only when the adapter has a selected user id of at least 1 and a
        // non-empty name. Otherwise the page closes without setResult, so the caller gets
        // RESULT_CANCELED.
        if (adapter.getSelectedUserId() < 1 || TextUtils.isEmpty(adapter.getSelectedName())){
            finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra("userId",adapter.getSelectedUserId());
        data.putExtra("nickname",adapter.getSelectedName());
        setResult(RESULT_OK,data);
        finish();
    }
}
