/*
 * Fetches the stranger categories from FaceDetectManager, shows them in a vertical list, and
 * returns the tapped one to the caller. The fetch runs when the views are bound and again whenever
 * the empty view is tapped. A success code with a non-null list shows the list; any other result
 * shows the empty view. A tap puts the chosen FaceCategoryInfo in the result intent under
 * "result_data" with RESULT_OK and finishes, while the back button finishes without setting a
 * result.
 */
package com.cydalin.ui.facerecog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class StrangerCategorySelectActivity extends BaseActivity {

    /**
     * Code the fetch callback must report before the list is shown.
     */
    private static final int REQUEST_SUCC = 200;

    private CustomTitlebar titleBar;
    private RecyclerView categoryList;
    private View emptyView;
    /**
     * Backing data for the adapter. loadCategories appends to it, and rows read it by position.
     */
    private List<FaceCategoryInfo> categories = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_stranger_category_select;
    }

    @Override
    public void bindViews() {
        titleBar = (CustomTitlebar) findViewById(R.id.ct_title);
        titleBar.showBackAndTitle(getString(R.string.facerecord_stranger_category_select_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                finish();
            }
        });
        emptyView = findViewById(R.id.ll_no_data_layout);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });
        categoryList = (RecyclerView) findViewById(R.id.rv_stranger_category_list);
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(layout);
        // Fetches once up front; after that, only a tap on the empty view fetches again.
        loadCategories();
    }

    // Loads the stranger categories and fills the list
    private void loadCategories() {
        showLoading(getString(R.string.facerecord_stranger_category_loading), false);
        FaceDetectManager.getInstance().fetchCategories(new ResultCallback<List<FaceCategoryInfo>>() {
            @Override
            public void onResultCallback(int errorCode, List<FaceCategoryInfo> categoryInfoList) {
                // The loading dialog is dismissed before either branch runs, so every outcome
                // clears it.
                dismissLoading();
                if (REQUEST_SUCC == errorCode && null != categoryInfoList) {
                    toggleEmptyView(false);
                    categories.addAll(categoryInfoList);
                    // A new adapter is set after each successful fetch, and it shows everything
                    // currently held in categories.
                    categoryList.setAdapter(new CategoryAdapter(StrangerCategorySelectActivity.this));
                } else {
                    toggleEmptyView(true);
                }
            }
        });
    }

    private void toggleEmptyView(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Reads the outer categories list directly rather than holding its own copy.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        public CategoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_item_stranger_category, viewGroup, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final FaceCategoryInfo category = categories.get(position);
            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            holder.nameText.setText(category.getName());
            // Each row's listener captures its own category, so a tap returns exactly the item
            // shown in that row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelectedCategory(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list gives zero rows.
            return categories != null ? categories.size() : 0;
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_category_name);
        }
    }

    private void returnSelectedCategory(FaceCategoryInfo category) {
        Intent intent = new Intent();
        // The key "result_data" and RESULT_OK match what FaceSignActivity.onActivityResult reads.
        intent.putExtra("result_data", category);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Request code FaceSignActivity passes to startActivityForResult when opening this screen.
     */
    public static final int REQUEST_SELECTTION = 1;
}
