package com.cydalin.ehouse.ui.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ListView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.service.FamilyService;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;

import java.util.List;

public class FamilySearchListActivity extends BaseActivity {

	private CustomTitlebar titlebar;
	private String searchKey;

	private ListView resultList;

	com.cydalin.ehouse.ui.usr.adapter.FamilyListAdapter adapter;
	private FamilyService familyManager = FamilyManager.getInstance();
	List<FamilyInfo> families;
	private Handler handler = new Handler();


    private boolean hasFamily(int familyId){
        if(families != null){
            for(FamilyInfo item : families){
                if(item.id == familyId){
                    return true;
                }
            }
        }

        return false;
    }

	private void searchFamilies(String key){
		Logger.info("FamilySearchListActivity", "searchHome:key"+key);

		familyManager.searchFamily("search_home", key, new SearchListResultCallback(this));
	}

	private String readSearchKey(){
		String key = "";
		Intent intent = getIntent();
		if(intent != null){
			key = intent.getStringExtra("search_key");
		}

		Logger.info("FamilySearchListActivity", "initSearchKey:"+key);
		
		return key;
	}

	private void loadBoundFamilies(){
		familyManager.queryBoundFamilies("get_family_user_bind", new SearchListBindCallback(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.family_search_list_layout;
	}

	@Override
	public void initData() {
		titlebar = (CustomTitlebar) findViewById(2131362385);
		titlebar.showTitleOnly(ResourceUtils.getString(R.string.me_search_home_title));
		
		titlebar.setButtonOnClickCallback(new SearchListTitlebarCallback(this));

		this.resultList = (ListView)findViewById(R.id.result_list);

		adapter = new com.cydalin.ehouse.ui.usr.adapter.FamilyListAdapter(this, null);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new SearchListItemClickListener(this));
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchKey = this.readSearchKey();
        if(!TextUtils.isEmpty(searchKey)){
            this.showMessage(ResourceUtils.getString(R.string.me_home_search_noting_home));
            
            this.loadBoundFamilies();

            this.searchFamilies(searchKey.trim());
            
    		handler.postDelayed(new SearchListDelayedTask(this), 800);
        }
	}
}
