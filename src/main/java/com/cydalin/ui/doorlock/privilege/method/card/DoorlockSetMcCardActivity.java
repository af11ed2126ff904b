/*
 * Screen that drives adding a card to a door lock: bindViews either opens user verification under
 * request 1001 or goes straight to proceedToAdd, which shows the waiting hint and hands off to the
 * presenter. The presenter calls back through the DoorlockSetMcCardView methods to start or stop a
 * repeating pulse of the card image and to show success or an error. One Timer is created in
 * bindViews and kept until onDestroy, and at most one PulseTask is scheduled on it at a time. Back
 * press and both title bar buttons go to the presenter's exit handling instead of closing
 * directly.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 门锁设置M卡
 */
public class DoorlockSetMcCardActivity extends PresenterActivity<DoorlockSetMcCardPresenter> implements View.OnClickListener, DoorlockSetMcCardView {
    /**
     * Its left image button and right text button both lead to exit handling, and showAddSuccess
     * sets its right text to the finish label.
     */
    private CustomTitlebar titlebar;
    private ImageView cardImage;
    private TextView hintText;
    private TextView hintText2;
    private TextView helpText;
    private Button actionButton;
    /**
     * Created in bindViews before any presenter call so that startTimer has something to schedule
     * on; cancelled and cleared only in onDestroy.
     */
    Timer timer;
    /**
     * Non-null only while a pulse is scheduled; startTimer uses it as a guard so repeated calls
     * never stack a second task.
     */
    PulseTask pulseTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SpLogger.logDebug("DoorlockSetMcCardActivity", "requestCode == " + requestCode + ",resultCode == " + resultCode + ",intent == " + (data != null));
        // Only request 1001, the code bindViews passes to startVerification, is handled; other
        // request codes and result codes have no effect.
        switch (requestCode) {
            case 1001:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Verification passed, so enrollment starts the same way as when lock info
                        // was already present.
                        proceedToAdd();
                        break;
                    case Activity.RESULT_CANCELED:
                        // A cancelled verification ends the screen instead of leaving it on the
                        // waiting hint.
                        finish();
                        break;
                }
                break;
        }
    }

    private void exitSetup() {
        // The presenter decides whether to cancel an enrollment in progress, return RESULT_OK or
        // just finish, and it finishes this activity itself.
        presenter.handleExit();
    }

    /**
     * 脉冲动画
     */
    private void startPulseAnimation() {
        // Each run scales the image from full size to 0.55 over 2 seconds; with the task repeating
        // every 3 seconds, the image shrinks for 2 s, holds at 0.55 for 1 s, then jumps back to 1
        // when the next run starts.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.55f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.55f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(cardImage, pvhX, pvhY).setDuration(1000 * 2);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish so that an enrollment in progress is deleted on the lock
        // before leaving.
        exitSetup();
    }

    private boolean hasIntent() {
        return getIntent() != null;
    }

    private void initViews8() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_setcard_title);
        titlebar.setTitleText(ResourceUtils.getString(R.string.dlock_card_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View v) {
                switch (btnType) {
                    case LeftimgBtn:
                    case RighttvBtn:
                        exitSetup();
                        break;
                    default:
                        break;
                }
            }
        });

        // The layout holds both a card section and a fingerprint section; this screen shows only
        // the card one.
        View mc = findViewById(R.id.rl_setcard_content);
        View fp = findViewById(R.id.rl_setfp_content);
        mc.setVisibility(View.VISIBLE);
        fp.setVisibility(View.GONE);

        cardImage = (ImageView) findViewById(R.id.iv_setcard_mc);
        hintText = (TextView) findViewById(R.id.tv_setcard_hint);
        hintText2 = (TextView) findViewById(R.id.tv_setcard_hint2);
        helpText = (TextView) findViewById(R.id.tv_setcard_help);
        actionButton = (Button) findViewById(R.id.btn_setcard);

        helpText.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // The pulse scales around this pivot, taken from dimension resources, instead of the view
        // centre.
        cardImage.setPivotX(ResourceUtils.getDimension(R.dimen.dlcok_card_animator_x));
        cardImage.setPivotY(ResourceUtils.getDimension(R.dimen.dlcok_card_animator_y));
    }

    /**
     * 显示等待状态
     */
    private void showWaitingHint() {
        hintText.setText(ResourceUtils.getString(R.string.dlock_card_hint));
        hintText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        // Clears any success or error icon left by showAddSuccess or showError.
        hintText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        hintText2.setVisibility(View.VISIBLE);
        hintText2.setText(ResourceUtils.getString(R.string.dlock_card_status));

        // Hides the retry button that showError reveals, so it is not offered while a request is
        // waiting.
        actionButton.setVisibility(View.GONE);
    }

    private void proceedToAdd() {
        // The UI is reset before the presenter call because that call may report an error through
        // showError straight away.
        showWaitingHint();
        presenter.startAddingCard();
    }

    private void setHelpText() {
        SpannableString spannableString = new SpannableString(ResourceUtils.getFormattedString(R.string.dlock_card_help, new Object[]{ResourceUtils.getString(R.string.doorlock_edit_mode_card)}));
        // Underline and colour cover characters 13 up to but not including 20 of the formatted
        // text; these fixed offsets must be kept in step with the string resource and the label
        // inserted into it.
        spannableString.setSpan(new UnderlineSpan(), 13, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)), 13, 20, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        helpText.setText(spannableString);
    }

    @Override
    public void showAddSuccess() {
        // Stops the pulse once the card is added; leaving then goes through the title bar's finish
        // text.
        stopTimer();

        hintText2.setVisibility(View.GONE);

        hintText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        hintText.setText(R.string.dlock_card_status_succeed);
        hintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_complete, 0, 0, 0);

        titlebar.setTitleAndRightText(ResourceUtils.getString(R.string.dlock_card_title), ResourceUtils.getString(R.string.str_gobal_finish));
    }

    @Override
    public void showError(String msg) {
        // Stops the pulse and shows the action button, whose click calls proceedToAdd to retry.
        stopTimer();

        hintText2.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);

        hintText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_alert));
        hintText.setText(msg);
        hintText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_del_item, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_setcard_help:
                // Legacy protocol locks open the online help page, all others the offline one.
                AppNavigator.openUrlInApp(this, presenter.isLegacyProtocol() ? App.getInstance().getConfig().getOnlineLockHelpUrl() : App.getInstance().getConfig().getOfflineLockHelpUrl());
                break;
            case R.id.btn_setcard:
                proceedToAdd();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending PulseTask first and then the Timer itself, so the timer thread stops
        // scheduling pulses.
        stopTimer();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void startTimer() {
        // Schedules a pulse at once and then every 3 seconds; depends on timer having been created
        // in bindViews.
        if (pulseTask != null) return;
        pulseTask = new PulseTask();
        timer.schedule(pulseTask, 0, 1000 * 3);
    }

    @Override
    public void stopTimer() {
        if (pulseTask != null) {
            // Only the task is cancelled; the Timer stays for a later startTimer, such as after a
            // retry.
            pulseTask.cancel();
            pulseTask = null;
        }
    }

    @Override
    protected DoorlockSetMcCardPresenter createPresenter() {
        return new DoorlockSetMcCardPresenterImpl(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_setcard;
    }

    @Override
    public void bindViews() {
        // Without a launch intent the screen closes before any view or timer setup.
        if (!hasIntent()) {
            finish();
            return;
        }
        initViews8();
        showWaitingHint();
        setHelpText();

        timer = new Timer();
        // Without lock info the user must first pass verification; onActivityResult then continues
        // with proceedToAdd on success.
        if (!presenter.hasLockInfo()) {
            presenter.startVerification(1001);
        } else {
            proceedToAdd();
        }
    }

    private class PulseTask extends TimerTask {
        @Override
        public void run() {
            // A TimerTask runs on the Timer's background thread, and the view animation has to
            // start on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPulseAnimation();
                }
            });
        }
    }
}
