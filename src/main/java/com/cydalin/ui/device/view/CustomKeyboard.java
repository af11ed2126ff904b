/*
 * A numeric keypad built entirely in code. It is a vertical layout with a thin divider line on top
 * and a three-column RecyclerView grid whose keys come from CustomKeyboardAdapter. Key clicks
 * reach the caller only through the listener passed to setOnIntemClickListener, which is handed
 * straight to the adapter. OnKeyDownListener lets a caller implement onTouched instead of
 * onKeyClick.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.grid.GridDividerDecoration;

public class CustomKeyboard extends LinearLayout {
    private CustomKeyboardAdapter keyAdapter;
    /**
     * Kept because initView creates every child view in code with this context.
     */
    private Context context;

    public CustomKeyboard(Context context) {
        this(context, null);
    }

    public CustomKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        // Divider line: full width, with its height taken from the normal line dimension.
        ImageView lineView = new ImageView(context);
        lineView.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_line));
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ResourceUtils.getDimension(R.dimen
                .public_line_normal));
        addView(lineView, param);

        RecyclerView recycleView = new RecyclerView(context);
        // Three columns, so keys fill the grid row by row, three per row.
        recycleView.setLayoutManager(new GridLayoutManager(context, 3));
        recycleView.addItemDecoration(new GridDividerDecoration());
        // The grid doesn't scroll on its own inside a scrolling parent and doesn't take focus.
        recycleView.setNestedScrollingEnabled(false);
        recycleView.setFocusable(false);
        keyAdapter = new CustomKeyboardAdapter(context);
        recycleView.setAdapter(keyAdapter);

        // The grid is wrapped in a RelativeLayout, sized to match the width and wrap its content,
        // before being added below the divider.
        RelativeLayout layout = new RelativeLayout(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        recycleView.setLayoutParams(lp);
        layout.addView(recycleView);

        addView(layout);
    }

    /**
     * The adapter exists from construction on, so this can be called any time after the
     * constructor. A new listener replaces the old one.
     */
    public void setOnIntemClickListener(CustomKeyboardAdapter.KeyListener listener) {
        keyAdapter.setListener(listener);
    }

    /**
     * Key listener in the form the password view writes it: onTouched receives each key click.
     */
    public interface OnKeyDownListener extends CustomKeyboardAdapter.KeyListener {
        void onTouched(int pos, String s);

        @Override
        default void onKeyClick(int position, String key) {
            onTouched(position, key);
        }
    }

}
