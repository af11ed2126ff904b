/*
 * Holds one SwitchGridItemView per channel in a GridLayout and updates each item's texts, colors
 * and image by finding the child whose tag is that channel's Integer. setStatus is the entry point
 * for state: null means offline, true on, false off. Without needAnimation the image is swapped
 * directly. With it, the item's image view tag remembers the last status, an unchanged status is
 * skipped, and an on/off change plays a 500 ms TransitionDrawable. Changing itemMargin later
 * leaves items already added as they are.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import java.util.ArrayList;

/**
 * 开关按钮的容器布局
 */
public class SwitchGridView extends GridLayout {

    private ArrayList<SwitchGridItemView> itemList = new ArrayList<>();
    /**
     * Horizontal margin on each side of an item, in pixels. It starts from switcher_item_margin
     * and is copied into each item's layout params when addItem creates the item.
     */
    private int itemMargin = 0;
    private boolean needAnimation;
    /**
     * 点击事件侦听接口
     */
    public interface TouchClickListener {

    }

    public void setOnTouchClickListener(TouchClickListener listener) {
    }

    private void init(Context context, AttributeSet attrs) {
        // getDimension returns a float that the cast truncates to whole pixels.
        itemMargin = (int) getResources().getDimension(R.dimen.switcher_item_margin);
    }

    public SwitchGridView(Context context) {
        super(context);
        init(context, null);
    }

    public SwitchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Only channels 0 to 2 have transition resources, and status true selects the on resource. Any
     * other channel gets null, which updateItemImage answers with a static image. The cast
     * requires each resource to be a transition drawable.
     */
    private TransitionDrawable getTransitionDrawable(int channel, boolean status) {
        switch (channel) {
            case 0:
                return (TransitionDrawable) ResourceUtils.getDrawable(status ? R.drawable.transition_switch_light1_on : R.drawable.transition_switch_light1_off);

            case 1:
                return (TransitionDrawable) ResourceUtils.getDrawable(status ? R.drawable.transition_switch_light2_on : R.drawable.transition_switch_light2_off);

            case 2:
                return (TransitionDrawable) ResourceUtils.getDrawable(status ? R.drawable.transition_switch_light3_on : R.drawable.transition_switch_light3_off);
            default:
                return null;
        }
    }

    /**
     * Maps a channel and status to a line drawable, with a null status giving the offline image.
     * The default id covers channel 0 offline and every channel outside 0 to 2, so channel 5 with
     * status true still gets switchline1_offline.
     */
    private Drawable getItemDrawable(int channel, Boolean status) {
        int drawableId = R.drawable.device_control_switchline1_offline;
        switch (channel) {
            case 0:
                if (null != status) {
                    drawableId = status.booleanValue() ? R.drawable.device_control_switchline1_on : R.drawable.device_control_switchline1_off;
                }
                break;

            case 1:
                if (null == status) {
                    drawableId = R.drawable.device_control_switchline2_offline;
                } else {
                    drawableId = status.booleanValue() ? R.drawable.device_control_switchline2_on : R.drawable.device_control_switchline2_off;
                }
                break;

            case 2:
                if (null == status) {
                    drawableId = R.drawable.device_control_switchline3_offline;
                } else {
                    drawableId = status.booleanValue() ? R.drawable.device_control_switchline3_on : R.drawable.device_control_switchline3_off;
                }
                break;
        }
        return ResourceUtils.getDrawable(drawableId);
    }

    /**
     * Used only when needAnimation is set. A tag of false and a new status of true take the
     * transition branch. A null tag (new item, or an item just set offline) or a null new status
     * takes the static branch, so entering or leaving offline never animates.
     */
    private void updateItemImage(int channel, final Boolean status) {
        View view = findViewWithTag(channel);
        if (null != view && view instanceof SwitchGridItemView) {
            SwitchGridItemView item = (SwitchGridItemView) view;
            Boolean lastStatus = (Boolean) item.getImageView().getTag();
            // Autoboxed values are the shared Boolean TRUE and FALSE, so == here matches equal
            // statuses as well as null with null.
            if (lastStatus == status) {
                return;
            }
            item.getImageView().setTag(status);

            if (lastStatus != null && status != null) {
                TransitionDrawable drawable = getTransitionDrawable(channel, status.booleanValue());
                if (drawable != null) {
                    item.getImageView().setImageDrawable(drawable);
                    // startTransition fades from the drawable's first layer to its second over 500
                    // ms.
                    drawable.startTransition(500);
                } else {
                    item.getImageView().setImageDrawable(getItemDrawable(channel, status));
                }
            } else {
                item.getImageView().setImageDrawable(getItemDrawable(channel, status));
            }
        }
    }

    /**
     * The non-animated path swaps the image straight away and leaves the image view tag as it was.
     */
    private void setItemImage(int channel, Boolean status) {
        View view = findViewWithTag(channel);
        if (null != view && view instanceof SwitchGridItemView) {
            SwitchGridItemView item = (SwitchGridItemView) view;
            item.getImageView().setImageDrawable(getItemDrawable(channel, status));
        }
    }

    public void setItemMargin(int margin) {
        this.itemMargin = margin;
    }

    public void setNeedAnimation(boolean need) {
        this.needAnimation = need;
    }

    /**
     * Only children that are items and carry an Integer tag get a null status; other children are
     * skipped.
     */
    public void setOffline() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (null != child && child instanceof SwitchGridItemView) {
                Object chl = child.getTag();
                if (chl instanceof Integer) {
                    setStatus((Integer)chl, null);
                }
            }
        }
    }

    /**
     * Text and colors are set the same way on both paths; only the image step depends on
     * needAnimation. Offline shows the off text in the offline color, so on screen it differs from
     * off only by color and image.
     */
    public void setStatus(int channel, Boolean status) {
        if (status == null) {
            setStatusText(channel, getResources().getString(R.string.switch_status_off));
            setStatusTextColor(channel, getResources().getColor(R.color.public_color_text_offline));
            setTitleColor(channel, getResources().getColor(R.color.public_color_text_offline));
        } else if (status) {
            setStatusText(channel, getResources().getString(R.string.switch_status_on));
            setStatusTextColor(channel, getResources().getColor(R.color.public_color_main));
            setTitleColor(channel, getResources().getColor(R.color.public_color_text_explain));
        } else {
            setStatusText(channel, getResources().getString(R.string.switch_status_off));
            setStatusTextColor(channel, getResources().getColor(R.color.public_color_text_explain));
            setTitleColor(channel, getResources().getColor(R.color.public_color_text_explain));
        }
        if (!needAnimation) {
            setItemImage(channel, status);
        } else {
            updateItemImage(channel, status);
        }
    }

    /**
     * The setters take Object so that the boxed channel from a caller matches the Integer tag by
     * equals. A channel with no item is ignored.
     */
    public void setStatusText(Object channel, String text) {
        View view = findViewWithTag(channel);
        if (null != view && view instanceof SwitchGridItemView) {
            SwitchGridItemView item = (SwitchGridItemView) view;
            item.getStatusView().setText(text);
        }
    }

    public void setStatusTextColor(Object channel, int color) {
        View view = findViewWithTag(channel);
        if (null != view && view instanceof SwitchGridItemView) {
            SwitchGridItemView item = (SwitchGridItemView) view;
            item.getStatusView().setTextColor(color);
        }
    }

    public void setTitle(Object channel, String title) {
        View view = findViewWithTag(channel);
        if (null != view && view instanceof SwitchGridItemView) {
            SwitchGridItemView item = (SwitchGridItemView) view;
            item.getTitleView().setText(title);
        }
    }

    public void setTitleColor(Object channel, int color) {
        View view = findViewWithTag(channel);
        if (null != view && view instanceof SwitchGridItemView) {
            SwitchGridItemView item = (SwitchGridItemView) view;
            item.getTitleView().setTextColor(color);
        }
    }

    /**
     * Title and status text are set even when the type leaves those views out of the layout, so
     * the per-channel setters still have views to write to. The image starts offline with a null
     * tag, so the first status after adding never animates.
     */
    public void addItem(String title, int channel, int type) {
        //0,1,2三个子视图，1或2可能做一定的移除操作
        SwitchGridItemView view = new SwitchGridItemView(getContext(), type);
        view.getTitleView().setText(title);
        view.getImageView().setTag(null);
        view.getImageView().setImageDrawable(getItemDrawable(channel, null));
        view.getStatusView().setText(R.string.switch_status_off);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Margins are horizontal only and take itemMargin's value at this moment.
        params.setMargins(itemMargin, 0, itemMargin, 0);
        // This Integer tag is what findViewWithTag matches in every per-channel setter.
        view.setTag(Integer.valueOf(channel));
        addView(view, params);
    }

    /**
     * Vertical item built from a title, an image and a status text; type decides which are
     * attached and in what order. It also records its bounds on each layout for callers of
     * getRectInWindow and getRectInParent.
     */
    public class SwitchGridItemView extends LinearLayout {

        private TextView titleView;
        private ImageView imageView;
        private TextView statusView;

        private Rect rectInWindow = new Rect(0, 0, 0, 0);
        private Rect rectInParent = new Rect(0, 0, 0, 0);

        public SwitchGridItemView(Context context, int type) {
            super(context);
            setupViews(context, type, null);
        }

        private void setupViews(Context context, int type, AttributeSet attrs) {
            setOrientation(VERTICAL);
            // One dimension serves as the top and bottom margin of every child. The text size is
            // read in pixels and applied with COMPLEX_UNIT_PX so it is not scaled again.
            int padding = (int) getResources().getDimension(R.dimen.switcher_item_title_margin);
            float textSize = getResources().getDimensionPixelSize(R.dimen.public_text_size_support);
            titleView = new TextView(context, attrs);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER;
            titleParams.setMargins(0, padding, 0, padding);

            titleView.setSingleLine(true);
            titleView.setGravity(Gravity.CENTER);
            // Equal ems and max ems fix the title at six ems wide. Longer titles stay on one line
            // with the middle replaced by an ellipsis.
            titleView.setEms(6);
            titleView.setMaxEms(6);
            titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            imageView = new ImageView(context);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.CENTER;
            imageParams.setMargins(0, padding, 0, padding);

            statusView = new TextView(context, attrs);
            statusView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            statusParams.gravity = Gravity.CENTER;
            statusParams.setMargins(0, padding, 0, padding);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // A type other than 0, 1 or 2 attaches nothing, which leaves an empty item.
            if (type == 0) {
                addView(titleView, titleParams);
                addView(imageView, imageParams);
                addView(statusView, statusParams);
            } else if (1 == type) {
                addView(imageView, imageParams);
                addView(titleView, titleParams);
            } else if (2 == type) {
                addView(imageView, imageParams);
            }
        }

        public ImageView getImageView() {
            return imageView;
        }

        /**
         * Returns the same Rect instance each time, updated in place on every layout, not a copy.
         */
        public Rect getRectInParent() {
            return rectInParent;
        }

        public Rect getRectInWindow() {
            return rectInWindow;
        }

        public TextView getStatusView() {
            return statusView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        /**
         * Records the position before laying out children: window coordinates come from
         * getLocationInWindow plus the current size, and parent-relative bounds come straight from
         * the l, t, r, b arguments.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            int[] location = new int[2];
            getLocationInWindow(location);
            int px = location[0];
            int py = location[1];

            rectInWindow.left = px;
            rectInWindow.top = py;
            rectInWindow.right = rectInWindow.left + getWidth();
            rectInWindow.bottom = rectInWindow.top + getHeight();

            rectInParent.left = l;
            rectInParent.top = t;
            rectInParent.right = r;
            rectInParent.bottom = b;
            super.onLayout(changed, l, t, r, b);
        }
    }

}
