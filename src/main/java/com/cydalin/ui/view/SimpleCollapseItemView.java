/*
 * Shows a vertical list of text rows that starts collapsed to two rows. When there are more than
 * two, an expand button follows them, and tapping it shows every row. setData keeps its own copy
 * of the items, and fillViews rebuilds all children from scratch on each call; the button's click
 * runs fillViews again on that copy with expand set.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleCollapseItemView extends LinearLayout {
    private List<CollapseItem> items = new ArrayList<>();

    public SimpleCollapseItemView(Context context) {
        this(context, null);
    }

    public SimpleCollapseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleCollapseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOrientation(context);
    }

    @TargetApi(21)
    public SimpleCollapseItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initOrientation(context);
    }

    public void initOrientation(Context context) {
        // Vertical orientation stacks the rows and the expand button from top to bottom.
        setOrientation(VERTICAL);
    }

    /**
     * The list is copied, so the expand button always redraws from this copy. Null or empty input
     * only clears it and the shown rows.
     */
    public void setData(List<CollapseItem> items) {
        this.items.clear();
        removeAllViews();
        if (ListUtils.isEmpty(items)) return;
        this.items.addAll(items);
        fillViews(items, false);
    }

    private View createItemView(CollapseItem item, boolean showDivide) {
        // Inflated without a root, so the LinearLayout params come from the addView call in
        // fillViews.
        View view = LinearLayout.inflate(getContext(), R.layout.view_cloud_store_package_info_item, null);
        ((TextView) view.findViewById(R.id.tv_cloud_store_current_package_info)).setText(item.text);
        if (!showDivide) {
            view.findViewById(R.id.cloud_store_divider).setVisibility(GONE);
        }
        return view;
    }

    private View createExpandButton() {
        ImageView view = (ImageView) LinearLayout.inflate(getContext(), R.layout.view_simple_image_drop_down, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field copy instead of the caller's list, so later changes to the
                // caller's list do not reach the rows.
                fillViews(SimpleCollapseItemView.this.items, true);
            }
        });
        return view;
    }

    /**
     * Example: five items collapsed give rows 0 and 1, both with dividers, plus the expand button.
     * Expanded, they give all five rows, with the divider hidden on the last. Two items collapsed
     * give both rows and no button.
     */
    private void fillViews(List<CollapseItem> items, boolean expand) {
        removeAllViews();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int count = items.size();

        if (!expand && count > 2)
            count = 2;
        for (int i = 0; i < count; i++) {
            addView(createItemView(items.get(i), i != count - 1 || !expand), layoutParams);
        }
        if (!expand && items.size() > 2) {
            addView(createExpandButton());
        }
    }

    /**
     * text is the string shown in the row's package-info text view.
     */
    public static class CollapseItem {
        public String text;

        public CollapseItem(String s, String data) {
            text = s;
        }
    }
}
