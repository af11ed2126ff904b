/*
 * Shows a popup menu listing the given strings and dims the host activity while it is open. Each
 * show overload first sets the activity window's alpha to 0.4 with the dim-behind flag before
 * showing. The dismiss listener installed in the constructor restores alpha 1.0 and clears the
 * flag. Item clicks reach the caller through setOnItemClickListener, which forwards to the list
 * inside the inflated layout.
 */
package com.cydalin.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class MenuPopupWindow extends PopupWindow {
    private Activity activity;
    private CornersListView listView;
    private Window window;

    public MenuPopupWindow(Activity activity, String[] stringArray) {
        setWidth(ResourceUtils.getDimensionPixelSize(R.dimen.list_menu_width));
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the list's contents
        // while the width comes from a dimension resource.
        setHeight(-2);
        this.activity = activity;
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.popupwin_more_layout, null);
        this.listView = (CornersListView) inflate.findViewById(R.id.view_pop_menu_list);
        this.listView.setAdapter(new ArrayAdapter(activity, R.layout.popupwin_more_menu, stringArray));
        // Undoes the dimming however the popup closes, whether by an outside tap, the back key or
        // an explicit dismiss.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MenuPopupWindow.this.setWindowAlpha(1.0f);
            }
        });
        setContentView(inflate);
        setOutsideTouchable(true);
        // A transparent background, together with outside-touchable and focusable, lets a tap
        // outside the popup or the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
    }

    @Override
    public void showAsDropDown(View view) {
        setWindowAlpha(0.4f);
        super.showAsDropDown(view);
    }

    @Override
    public void showAtLocation(View view, int gravity, int x, int y) {
        setWindowAlpha(0.4f);
        super.showAtLocation(view, gravity, x, y);
    }

    // Dims the host activity while the popup is shown and restores it on 1.0f.
    private void setWindowAlpha(float alpha) {
        // The activity window is looked up on the first call and cached for later calls.
        if (this.window == null) {
            this.window = this.activity.getWindow();
        }
        Window window = this.window;
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = alpha;
        if (alpha == 1.0f) {
            // The dim flag is cleared at full alpha and set for any other value.
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        this.window.setAttributes(attributes);
    }

    @Override
    public void showAsDropDown(View view, int xoff, int yoff, int gravity) {
        setWindowAlpha(0.4f);
        super.showAsDropDown(view, xoff, yoff, gravity);
    }

    @Override
    public void showAsDropDown(View view, int xoff, int yoff) {
        setWindowAlpha(0.4f);
        super.showAsDropDown(view, xoff, yoff);
    }

    /**
     * Must be called for menu items to react; the listener receives the row position in the string
     * array passed to the constructor.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        CornersListView cornersListView = this.listView;
        if (cornersListView != null) {
            cornersListView.setOnItemClickListener(onItemClickListener);
        }
    }
}
