/*
 * Renders one tile of a two-column face grid. bind() shows either an empty "add" slot when given
 * null, or a stored face with its image, a status badge and a delete label. The constructors
 * inflate the item layout into this view and then look up the child views, and adjustLayout sizes
 * and spaces the tile from its position. Taps on the image or the lower label go to one
 * FaceRecogCallback with code 1, 2 or 3. The code depends on whether a FaceInfo is currently
 * bound, so bind must run before taps mean anything.
 */
package com.cydalin.ui.facerecog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.facerecog.callback.FaceRecogCallback;

import app.ui.ScreenUtil;

public class FaceItemView extends RelativeLayout {
    private RelativeLayout contentLayout;
    private ImageView faceImage;
    private TextView nameText;
    private TextView statusText;
    private TextView deleteText;
    /**
     * Receives every tap result; while it is null, taps are silently ignored.
     */
    private FaceRecogCallback clickListener;
    /**
     * Entity from the last bind call; null marks the tile as an empty slot and makes both click
     * handlers report code 1.
     */
    private FaceInfo faceInfo;
    private Context context;

    /**
     * The same default face drawable is used while loading, as fallback and on error, so the image
     * view always has something to show.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.settings_face_default)
            .fallback(R.drawable.settings_face_default)
            .error(R.drawable.settings_face_default)
            .build();

    public FaceItemView(Context context) {
        this(context, null);
    }

    public void setOnFaceItemClickListener(FaceRecogCallback listener) {
        this.clickListener = listener;
    }

    public FaceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Reports code 2 with the bound entity; it is reached only from the lower label and only while
     * a FaceInfo is bound.
     */
    private void onDeleteClick() {
        if (clickListener != null) {
            clickListener.onFaceRecogResult(faceInfo, 2);
        }
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_faceitem_content);
        faceImage = (ImageView) findViewById(R.id.iv_face_face);
        nameText = (TextView) findViewById(R.id.tv_face_name);
        statusText = (TextView) findViewById(R.id.tv_face_status);
        deleteText = (TextView) findViewById(R.id.tv_face_del);
        // Both listeners read faceInfo at tap time rather than at setup, so rebinding the tile
        // changes what a tap reports without replacing the listeners.
        faceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceInfo == null) {
                    onAddClick();
                } else {
                    onFaceClick();
                }
            }
        });
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceInfo == null) {
                    onAddClick();
                } else {
                    onDeleteClick();
                }
            }
        });
    }

    /**
     * Reports code 3; it is reached only from the image and only while a FaceInfo is bound.
     */
    private void onFaceClick() {
        if (clickListener != null) {
            clickListener.onFaceRecogResult(faceInfo, 3);
        }
    }

    /**
     * Inflating with this view as root attaches the layout before initViews runs; its findViewById
     * calls depend on that order.
     */
    public FaceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        RelativeLayout.inflate(context, R.layout.view_face_recog_item, this);
        initViews();
    }

    /**
     * Sends code 1 together with faceInfo, which is null on every path that calls this method.
     */
    private void onAddClick() {
        if (clickListener != null) {
            clickListener.onFaceRecogResult(faceInfo, 1);
        }
    }

    /**
     * The tile label is 1-based: position 0 is shown as item 1 through the formatted string.
     */
    public void bind(int position, FaceInfo entity) {
        faceInfo = entity;
        adjustLayout(context, position);
        nameText.setText(ResourceUtils.formatString(R.string.facerecord_mag_item_name, new Object[]{position + 1}));
        // Empty slot: shows the add icon and add text, hides the badge and returns before any
        // image load.
        if (faceInfo == null) {
            deleteText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
            deleteText.setText(ResourceUtils.getString(R.string.facerecord_mag_item_add));
            faceImage.setImageResource(R.drawable.btn_title_icon_add_selector);
            statusText.setVisibility(View.GONE);
            return;
        }
        // Any status other than 0, 1 or 2 leaves status null, so the badge is hidden below; badge
        // colour and background are set only in these branches.
        String status = null;
        if (faceInfo.status == 0) {
            status = ResourceUtils.getString(R.string.facerecord_mag_item_status_ing);
            statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_white));
            statusText.setBackgroundResource(R.drawable.shape_btn_solid_main_n);
        } else if (faceInfo.status == 1) {
            status = ResourceUtils.getString(R.string.facerecord_mag_item_status_already);
            statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_remind));
            statusText.setBackgroundResource(R.drawable.shape_solid_power_save);
        } else if (faceInfo.status == 2) {
            status = ResourceUtils.getString(R.string.facerecord_mag_item_status_unwork);
            statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_offline));
            statusText.setBackgroundResource(R.drawable.shape_solid_offline);
        }
        if (StringUtils.isEmpty(status)) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(status);
        }
        ImageLoader.loadImage(getContext(), faceInfo.url, faceImage, imageOptions);
        deleteText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_primary));
        deleteText.setText(ResourceUtils.getString(R.string.facerecord_mag_item_del));
    }

    /**
     * Margins follow a two-column grid. Even positions are the left column and odd positions the
     * right, and positions 0 and 1 form the first row. Outer edges (top of the first row, left of
     * the left column, right of the right column) get the public list margin, and inner edges get
     * 3dp.
     */
    private void adjustLayout(Context context, int position) {
        int top = 0;          //内嵌view的左上外边距
        int left = 0;
        int right = 0;
        int contentPadding = (int) context.getResources().getDimension(R.dimen.public_list_margin); //获取间隔
        int itemContentPadding = ScreenUtil.dpToPx(context, 3);
        if (position < 2) {
            top = contentPadding; //第一行条目按照标准内容间隔计算
        } else {
            top = itemContentPadding;
        }
        int wm = position % 2;
        if (wm == 0) { //如果是左列设置左边距为标准内容间隔
            left = contentPadding;
        } else {
            left = itemContentPadding;
        }
        if (wm == 1) { //如果是右列设置右边距为标准内容间隔，否则设置为非本类条目的内容间隔
            right = contentPadding;
        } else {
            right = itemContentPadding;
        }
        // The square side is half the screen's short side minus both horizontal margins. Example:
        // with a short side of 1080px, a list margin of 48px and 3dp = 9px, position 0 gives
        // 540-48-9 = 483, and the height is 483+48+9 = 540.
        int wh = ScreenUtil.screenShortSide / 2 - left - right;
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(wh, wh + top + itemContentPadding);
        layoutParams.setMargins(left, top, right, itemContentPadding);
        contentLayout.setLayoutParams(layoutParams);
    }

}
