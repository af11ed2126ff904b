/*
 * An empty-state panel with an image, a hint and an AddDeviceButton. The attribute constructor
 * reads mode, placeholder drawable, hint text and a load-on-init flag from the AddButton
 * styleable, inflates view_add_device, passes the mode to the button, and can load an image whose
 * URL comes from the app config. The panel consumes every touch that reaches it.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;

public class AddDeviceView extends LinearLayout {
    private ImageView icon;
    private AddDeviceButton addButton;
    private Drawable placeholderDrawable;
    private boolean loadImageOnInit;
    private String hintText;

    /**
     * Kept here and also passed on to the inner button by setMode.
     */
    private int mode = 0;

    public AddDeviceView(Context context) {
        // With null attrs no attribute is read, so the panel gets no placeholder or hint and its
        // mode is 0.
        this(context, null);
    }

    private TextView hintView;

    /**
     * Applies placeholderDrawable and hintText, so both must be read before this runs; the
     * attribute constructor reads them first.
     */
    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_device, this);
        icon = (ImageView) rootView.findViewById(R.id.iv_view_add_dev_icon);
        if (placeholderDrawable != null) {
            icon.setImageDrawable(placeholderDrawable);
        }

        hintView = (TextView) rootView.findViewById(R.id.tv_view_add_hint);
        addButton = (AddDeviceButton) rootView.findViewById(R.id.btn_view_add_dev);
        if (hintText != null) {
            hintView.setText(hintText);
        }
    }

    public void setImageResource(int resId){
        icon.setImageResource(resId);
    }
    public void loadImage() {
        // A null or empty URL leaves the icon as it is, showing the placeholder or whatever
        // resource was set.
        String url = App.getInstance().getConfig().getAddDeviceImageUrl();
        if (!TextUtils.isEmpty(url)) {
            ImageOptions options = new ImageOptions.Builder()
                    .build();
            ImageLoader.displayImage(getContext(), url, icon, options);
        }
    }


    public AddDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // indices: 0 mode, 1 placeholder drawable, 2 hint text, 3 load image on init
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddButton, 0, 0);
        if (typedArray.hasValue(0)) {
            mode = typedArray.getInt(0, 0);
        }
        if (typedArray.hasValue(3)) {
            loadImageOnInit = typedArray.getBoolean(3, false);
        }

        if (typedArray.hasValue(1)) {
            this.placeholderDrawable = typedArray.getDrawable(1);
        }


        if (typedArray.hasValue(2)) {
            hintText = typedArray.getString(2);
        }

        typedArray.recycle();
        // initViews has to come before setMode, because setMode uses addButton, which initViews
        // finds.
        initViews();
        setMode(mode);

        if (loadImageOnInit) {
            loadImage();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        addButton.setMode(mode);
    }

    public AddDeviceButton getAddButton() {
        return addButton;
    }

    public void setButtonText(int resId) {
        addButton.setBtnText(resId);
    }

    public TextView getTvHint() {
        return hintView;
    }

    public AddDeviceView(Context context, int mode, boolean loadImageOnInit) {
        // this(context) has already inflated the panel without loading an image; the mode and the
        // load flag are applied afterwards.
        this(context);
        setMode(mode);
        this.loadImageOnInit = loadImageOnInit;
        if (loadImageOnInit) {
            loadImage();
        }
    }

    public void setAddBtnVisibility(int visibility){
        addButton.setVisibility(visibility);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
