/*
 * Shared template for one page of a stepwise device-adding guide: subclasses supply step numbers,
 * an image, a title, tip lines and button text, and this class draws them into one fixed layout.
 * onCreateView inflates the layout, then onViewCreated runs bindViews, which calls every abstract
 * getter once. The context saved in onAttach is the only link to the host. Clicks on the next
 * button or the step view are forwarded to it only when it implements GuideCallback, so a host
 * that does not implement it gets no response from either click.
 */
package com.cydalin.ui.device.scan.guide.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.BasePresenter;

import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.scan.guide.callback.GuideCallback;
import com.cydalin.ui.device.view.AddDevSetView;
import com.cydalin.ui.device.view.TipsIndexView;

import java.util.List;

public abstract class BaseGuideFragment extends BaseFragment {

    /**
     * Set in onAttach and null until then; a null context fails the instanceof checks, so both
     * click handlers then do nothing.
     */
    private Context context;

    /**
     * The casts assume the inflated layout holds each id with exactly these view types.
     */
    private void bindViews(View root) {
        ImageView imageView = (ImageView) root.findViewById(R.id.imv_icon);
        TextView txtTipsTitle = (TextView) root.findViewById(R.id.tv_tips);
        TipsIndexView tipsLayout = (TipsIndexView) root.findViewById(R.id.layout_tips_content);
        Button btnNext = (Button) root.findViewById(R.id.btn_next);
        AddDevSetView addDevSetView = (AddDevSetView) root.findViewById(R.id.asv_set_count);

        // 图片
        imageView.setImageResource(getImageResId());

        // 标题
        txtTipsTitle.setText(getTipsTitleResId());

        // 内容
        List<CharSequence> tipsList = getTipsContents();
        if(ListUtils.isNotEmpty(tipsList)) {
            CharSequence[] contents = tipsList.toArray(new CharSequence[0]);
            // The flag is true only for two or more tips: two tips give true, one tip gives false.
            tipsLayout.setUpTips(contents, contents.length > 1);
        }

        // 按钮
        btnNext.setText(getNextButtonTextResId());
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        // 进度
        addDevSetView.updateSteps(getTotalCount(), getCurrentStep());
        addDevSetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * 下一步
     *
     */
    protected void goNext() {
        if(context instanceof GuideCallback) {
            ((GuideCallback) context).onNextStep();
        }
    }

    /**
     * 步骤视图点击
     *
     */
    protected void openSettings() {
        if(context instanceof GuideCallback) {
            ((GuideCallback) context).onSettingsRequested();
        }
    }

    /**
     * 当前步骤
     *
     */
    protected abstract int getCurrentStep();

    /**
     * 总步骤
     *
     */
    protected abstract int getTotalCount();

    /**
     * 图片id
     *
     */
    protected abstract int getImageResId();

    /**
     * 提示要点
     *
     */
    protected abstract List<CharSequence> getTipsContents();

    /**
     * 要点标签id
     *
     */
    protected abstract int getTipsTitleResId();

    /**
     * 按钮标签
     *
     */
    protected abstract int getNextButtonTextResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.fragment_mad_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
