package com.cydalin.ehouse.ui.usr.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class FamilySearchActivity extends BaseActivity {

	private CustomTitlebar titlebar;
	EditText searchInput;
	private Button searchButton;

	private ListView resultList;

	com.cydalin.ehouse.ui.usr.adapter.FamilyListAdapter adapter;
	private FamilyService familyManager = FamilyManager.getInstance();
	List<FamilyInfo> families;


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

	final void searchFamilies(String key){
		Logger.info("FamilySearchActivity", "searchHome:key"+key);

		this.showMessage(ResourceUtils.getString(R.string.me_home_search_noting_home));
		
		familyManager.searchFamily("search_home", key, new FamilySearchResultCallback(this));
	}

	final void hideSoftInput(){
		try{
	    	InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (imm != null) {
	            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	        }
		}catch(Exception e){
			Logger.error("FamilySearchActivity", "fail to hide soft input!");
		}
	}

	private void showKeyboardDelayed(){
		Handler handler = new Handler();
		handler.postDelayed(new ShowKeyboardRunnable(this), 200);
    }

	private void loadBoundFamilies(){
		familyManager.queryBoundFamilies("get_family_user_bind", new FamilyBindCallback(this));
	}

	@Override
	public int getLayoutId() {
		return R.layout.family_search_layout;
	}

	@Override
	public void initData() {
		titlebar = (CustomTitlebar) findViewById(2131362380);
		titlebar.showBackWithIcons(ResourceUtils.getString(R.string.me_search_home_title),-1,R.drawable.nav_icon_back);
		titlebar.setButtonOnClickCallback(new FamilySearchTitlebarCallback(this));

		searchInput = (EditText) findViewById(R.id.input);
		
		searchButton = (Button) findViewById(R.id.search);
		searchButton.setOnClickListener(new FamilySearchButtonListener(this));

		this.resultList = (ListView)findViewById(R.id.result_list);

		adapter = new com.cydalin.ehouse.ui.usr.adapter.FamilyListAdapter(this, null);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new FamilySearchItemClickListener(this));
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadBoundFamilies();

		this.showKeyboardDelayed();
	}
}
