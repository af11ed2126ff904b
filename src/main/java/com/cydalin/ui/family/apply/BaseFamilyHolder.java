/*
 * Base row holder for the family apply and invite lists. The constructor looks up every row view
 * once, wires the operate button, row click and long click to overridable hooks, and applies the
 * layout rule. bind then fills the row from the title, subtitle, detail, avatar, signature, status
 * and operate hooks. Subclasses shape a row by overriding these hooks rather than by touching
 * bind.
 */
package com.cydalin.ui.family.apply;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.common.util.LoadingDialog;

/**
 * 家庭模块的基类
 */

public abstract class BaseFamilyHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Set by bind and read by the subclass hooks; null until the first bind with a non-null item.
     */
    protected T item;
    protected Context context;
    /**
     * (申请)箭头
     */
    protected ImageView arrowView;
    /**
     * (申请)头像
     */
    protected ImageView logoView;
    /**
     * 底部分割线
     */
    protected ImageView bottomLine;
    /**
     * (申请)标题
     */
    protected TextView nameView;
    /**
     * (申请)描述
     */
    protected TextView msgView;
    /**
     * (邀请)手机
     */
    protected TextView phoneView;

    /**
     * 操作按钮
     */
    protected TextView operateButton;

    /**
     * 状态
     */
    protected TextView statusView;
    /**
     * 弹框
     */
    protected LoadingDialog dialogHelper;
    protected LinearLayout itemLayout;

    /**
     * The context must be an Activity because of the cast made for the loading dialog helper.
     * dialogHelper is created before initViews, so it already exists when an overridden
     * applyLayoutRule runs.
     */
    public BaseFamilyHolder(Context context, View convertView) {
        super(convertView);
        this.context = context;
        dialogHelper = new LoadingDialog((Activity) this.context);
        initViews(convertView);
    }

    private void initViews(View convertView) {
        arrowView = (ImageView) convertView.findViewById(R.id.iv_familybase_arrow);
        logoView = (ImageView) convertView.findViewById(R.id.iv_familybase_logo);
        bottomLine = (ImageView) convertView.findViewById(R.id.iv_familybase_botline);
        nameView = (TextView) convertView.findViewById(R.id.tv_familybase_name);
        msgView = (TextView) convertView.findViewById(R.id.tv_familybase_msg);
        phoneView = (TextView) convertView.findViewById(R.id.tv_familybase_phone);
        operateButton = (TextView) convertView.findViewById(R.id.tv_familybase_operate);
        statusView = (TextView) convertView.findViewById(R.id.tv_familybase_status);
        itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_familybase_base);

        // Clicks reach the subclass through onButtonClick, which does nothing by default.
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //只有管理员支持长按
                if (FamilyStorage.isFamilyHead())
                    onItemLongClick(v);
                // Returning true consumes the long press for every user, so a long press by a
                // non-head runs neither the hook nor a normal click.
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
            }
        });
        // Runs once from the constructor, so a subclass override executes before the subclass
        // constructor body. The per-row last flag given to bind is not applied here.
        applyLayoutRule(false);
    }

    /**
     * Adds a RelativeLayout rule in place on the existing layout params. With isLast the item
     * layout goes below the message text; otherwise the message text goes below the item layout.
     * Neither rule is removed later, and both casts need the views to sit in a RelativeLayout.
     */
    protected void applyLayoutRule(boolean isLast) {
        if (isLast) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.tv_familybase_msg);
        } else {
            RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
            msgParams.addRule(RelativeLayout.BELOW, R.id.ll_familybase_base);
        }
    }

    public void bind(T item, boolean last) {
        // A null item leaves the row showing whatever it held before.
        if (item == null)
            return;

        this.item = item;
        //如果是管理员显示箭头
        arrowView.setVisibility(FamilyStorage.isFamilyHead() ? View.VISIBLE : View.GONE);

        // One drawable serves as placeholder, fallback and error image, and the corner radius
        // comes from public_radius_full. The signature hook returns null unless a subclass
        // overrides it.
        ImageOptions options = new ImageOptions.Builder().placeholder(R.drawable.personal_fammage_people).fallback(R.drawable.personal_fammage_people).
                error(R.drawable.personal_fammage_people).radius((int) ResourceUtils.getDimension(R.dimen.public_radius_full)).signature(getSignature()).build();
        ImageLoader.loadImage(context, getAvatarUrl(), logoView, options);

        nameView.setText(getTitle());

        // getSubtitle is read twice, so it should return the same value on both calls. An empty
        // value hides the message view.
        if (StringUtils.isEmpty(getSubtitle())) {
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(getSubtitle());
        }
        statusView.setText(getStatus());
        // getStatusColor returns a color resource id, which is resolved to a color value here.
        statusView.setTextColor(ResourceUtils.getColor(getStatusColor()));

        phoneView.setText(getDetail());
        operateButton.setVisibility(showOperate() ? View.VISIBLE : View.GONE);
        // A visible operate button hides the arrow even for the family head.
        if (showOperate()) {
            arrowView.setVisibility(View.GONE);
        }
        // Only the last row drops its divider line.
        bottomLine.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否需要显示操作按钮
     */
    protected boolean showOperate() {
        return false;
    }

    ;

    protected String getStatus() {
        return "";
    }

    protected int getStatusColor() {
        return R.color.public_color_text_explain;
    }

    /**
     * 标题
     */
    protected abstract String getTitle();

    /**
     * 详细信息
     */
    protected CharSequence getDetail() {
        return "";
    }

    ;

    /**
     * 头像签名
     */
    protected String getSignature() {
        return null;
    }

    ;

    /**
     * 底部文字描述
     */
    protected String getSubtitle() {
        return "";
    }

    /**
     * 头像地址
     */
    protected abstract String getAvatarUrl();

    /**
     * 操作按钮触发点击事件
     */
    protected void onButtonClick(View v) {

    }

    ;

    /**
     * 成员点击事件
     */
    protected void onItemClick(View v) {

    }

    ;

    /**
     * 成员长按事件
     */
    protected void onItemLongClick(View v) {

    }

    ;
}
