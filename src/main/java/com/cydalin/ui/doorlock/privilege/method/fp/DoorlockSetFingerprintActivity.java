/*
 * Runs the screen that enrolls one fingerprint slot on a door lock. It passes user actions to the
 * presenter and renders the presenter's progress, success and error callbacks. bindViews wires the
 * views, shows the idle hint and help text and creates the Timer. It then either opens a
 * validation screen with request code 1001, when presenter.hasLockInfo() is false, or starts
 * enrollment at once; onActivityResult resumes or closes after that validation. While scanning, a
 * repeating ScanRefreshTask replays a pulse animation until stopScanTimer cancels it, and back
 * presses and title bar buttons all leave through the presenter's cancelSetup.
 */
package com.cydalin.ui.doorlock.privilege.method.fp;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;

import java.util.Timer;
import java.util.TimerTask;

public class DoorlockSetFingerprintActivity extends PresenterActivity<DoorlockSetFingerprintPresenter> implements View.OnClickListener, DoorlockSetFingerprintView {

    /**
     * Slot number from the "fp_id" extra, defaulting to 1, and used only to format the title bar
     * text in initViews9 and showSuccess.
     */
    private int fpId;
    private ImageView fingerprintWindowView;
    private ImageView fingerprintFgView;
    private TextView hintView;
    private TextView hintSubView;
    private TextView helpView;
    private Button actionButton;
    private CustomTitlebar titlebar;
    private View contentLayout;
    private ImageView statusIcon;
    /**
     * Created in bindViews before enrollment can start and cancelled in onDestroy; startScanTimer
     * schedules on it, so it must exist before any presenter call that begins scanning.
     */
    Timer scanTimer;
    /**
     * Non-null exactly while a refresh task is scheduled on scanTimer; startScanTimer uses it as
     * the guard against scheduling a second task.
     */
    ScanRefreshTask refreshTask;

    /**
     * Single exit path for the back press and both title bar buttons; the presenter decides
     * whether to abort an operation in flight or to finish, with or without a result.
     */
    private void exitSetup() {
        presenter.cancelSetup();
    }

    /**
     * Plays one 2-second pulse: the foreground shrinks linearly from full size to 60% around the
     * pivot set in initViews9, while the window image's alpha dips to 0.2 twice. The foreground
     * keeps its 0.6 scale until the next run jumps it back to 1.
     */
    private void startAnimation() {
        PropertyValuesHolder vhX1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.6f);
        PropertyValuesHolder vhY1 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.6f);
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(fingerprintFgView, vhX1, vhY1)
                .setDuration(2000);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.start();

        // Five evenly spaced keyframes over 2000 ms give two fade cycles of about one second each.
        PropertyValuesHolder vhAlpha2 = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.2f, 1f, 0.2f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(fingerprintWindowView, vhAlpha2)
                .setDuration(2000);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_setcard;
    }

    private boolean hasIntent() {
        return getIntent() != null;
    }

    /**
     * Assigns every view field, so it must run before refreshHint, showHelpText or any presenter
     * callback, all of which dereference these fields.
     */
    private void initViews9() {
        fpId = getIntent().getIntExtra("fp_id", 1);
        titlebar = (CustomTitlebar) findViewById(R.id.tb_setcard_title);
        titlebar.setTitle(ResourceUtils.formatString(R.string.dlock_fp_title_los15, fpId));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                    // The right text button only carries a label after showSuccess sets the finish
                    // text, so tapping it then leaves through exitSetup.
                    case RighttvBtn:
                        exitSetup();
                        break;
                    default:
                        break;
                }
            }
        });
        contentLayout = findViewById(R.id.rl_setfp_content);
        fingerprintWindowView = (ImageView) findViewById(R.id.iv_setfp_window);
        fingerprintFgView = (ImageView) findViewById(R.id.iv_setfp_fg);
        hintView = (TextView) findViewById(R.id.tv_setcard_hint);
        hintSubView = (TextView) findViewById(R.id.tv_setcard_hint2);
        helpView = (TextView) findViewById(R.id.tv_setcard_help);
        actionButton = (Button) findViewById(R.id.btn_setcard);

        helpView.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // The pivot comes from dimension resources so startAnimation scales the foreground around
        // that point rather than around the view centre.
        fingerprintFgView.setPivotX(ResourceUtils.getDimension(R.dimen.dlcok_fp_animator_x));
        fingerprintFgView.setPivotY(ResourceUtils.getDimension(R.dimen.dlcok_fp_animator_y));

        statusIcon = (ImageView) findViewById(R.id.finger_status_icon);
    }

    private boolean hasEnrolledFingers() {
        return presenter.getFingerprintCount() > 0;
    }

    /**
     * 刷新提示
     */
    private void refreshHint() {
        // Resets the hint to its idle look, clearing any colour or leading icon left by
        // showSuccess or showError, and hides the retry button.
        hintView.setText(ResourceUtils.getString(R.string.dlock_card_hint));
        hintView.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // A positive fingerprint count is shown as the remaining count; zero or less shows the generic
        // status text.
        if (hasEnrolledFingers()) {
            showRemainingCount(presenter.getFingerprintCount());
        } else {
            hintSubView.setText(ResourceUtils.getString(R.string.dlock_fp_status));
        }
        hintSubView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Shared by the first attempt, the retry button and a successful validation result; the UI is
     * reset before the presenter starts, so its callbacks land on the idle state instead of being
     * wiped afterwards.
     */
    private void restartEnroll() {
        refreshHint();
        presenter.startEnroll();
    }

    /**
     * Underlines and colours the fixed character range 13 (inclusive) to 21 (exclusive) of the
     * formatted help string, whatever its length; tapping the view opens the help page through
     * onClick.
     */
    private void showHelpText() {
        SpannableString spannableString = new SpannableString(ResourceUtils.formatString(R.string.dlock_card_help, ResourceUtils.getString(R.string.doorlock_edit_mode_fp)));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, 13, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main));
        spannableString.setSpan(colorSpan, 13, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        helpView.setText(spannableString);
    }

    /**
     * True hides the content block and shows the large status icon; false does the reverse.
     */
    private void showScanningState(boolean scanning) {
        contentLayout.setVisibility(scanning ? View.GONE : View.VISIBLE);
        statusIcon.setVisibility(scanning ? View.VISIBLE : View.GONE);
    }

    /**
     * Styles only the single character at index 4 of the formatted text (end 5 is exclusive),
     * making it 1.3 times larger and drawing it in the main colour.
     */
    private void showRemainingCount(int remain) {
        SpannableString spannableString = new SpannableString(ResourceUtils.formatString(R.string.dlock_hint_voc2, remain));
        RelativeSizeSpan spanText = new RelativeSizeSpan(1.3F);
        spannableString.setSpan(spanText, 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main));
        spannableString.setSpan(colorSpan, 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        hintSubView.setText(spannableString);
    }

    /**
     * Reached from showProgress on the final touch and from the presenter: with true after a save
     * when the fingerprint count is positive, with false after onFingerIdReceived. The pulse timer
     * stops first, then the hint turns into the success state and the title bar gains the finish
     * text, whose tap exits through exitSetup.
     */
    @Override
    public void showSuccess(boolean scanning) {
        stopScanTimer();
        showScanningState(scanning);
        if (scanning) {
            statusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint6);
        }
        actionButton.setVisibility(View.GONE);
        hintSubView.setVisibility(View.GONE);
        hintView.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        hintView.setText(R.string.dlock_fp_status_succeed);
        hintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_complete, 0, 0, 0);

        titlebar.setTitleAndRightText(ResourceUtils.formatString(R.string.dlock_fp_title_los15, fpId),
                ResourceUtils.getString(R.string.str_gobal_finish));
    }

    /**
     * Any failure ends scanning: the timer stops, the content block returns, and the retry button
     * appears, whose tap calls restartEnroll. The message arrives already localised from the
     * presenter's handleError.
     */
    @Override
    public void showError(String err) {
        stopScanTimer();
        showScanningState(false);
        hintSubView.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        hintView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_alert));
        hintView.setText(err);
        hintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_del_item, 0, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        SpLogger.logDebug("DoorlockSetFingerprintActivity", "requestCode == " + requestCode + ",resultCode == " + resultCode + ",intent == " + (intent != null));
        // Only 1001, the code bindViews passes to showFingerprintAction, is handled: OK resumes
        // enrollment, cancel closes the screen, and any other result code leaves the screen as it
        // was.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                restartEnroll();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }


    }

    /**
     * super is not called, so back never finishes the screen directly; cancelSetup may first
     * delete a half-finished entry on the lock.
     */
    @Override
    public void onBackPressed() {
        exitSetup();
    }

    @Override
    public void bindViews() {
        // Without an intent the screen closes at once, because initViews9 reads the fp_id extra
        // from it.
        if (hasIntent()) {
            initViews9();
            refreshHint();
            showHelpText();
            // The Timer must exist before restartEnroll, since the presenter's startEnroll can
            // call startScanTimer straight away.
            scanTimer = new Timer();
            if (!presenter.hasLockInfo()) {
                presenter.showFingerprintAction(1001);
            } else {
                restartEnroll();
            }
        } else {
            finish();
        }

    }

    @Override
    protected DoorlockSetFingerprintPresenter createPresenter() {
        // The presenter reads the same intent for fp_id and to build its model.
        return new DoorlockSetFingerprintPresenterImpl(getIntent());
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Cancels the scheduled task and then the Timer itself, so no further tick posts an
        // animation to a destroyed activity.
        stopScanTimer();
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void startScanTimer() {
        // Repeated calls while a task is scheduled do nothing. The first tick runs at once and
        // then every 3000 ms.
        if (refreshTask != null) {
            return;
        }
        refreshTask = new ScanRefreshTask();
        scanTimer.schedule(refreshTask, 0, 3000);
        hintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopScanTimer() {
        // A cancelled TimerTask cannot be scheduled again, so the reference is dropped here and
        // startScanTimer creates a fresh task next time, while the Timer stays usable.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * count is touches done and amount the total. The first touch switches to the large status
     * icon, and each call in range shows amount - count as remaining; counts above amount change
     * only the hint text. Example: amount 4, count 3 shows 1 remaining and the fourth image; count
     * 4 hands over to showSuccess(true), which shows the sixth image.
     */
    @Override
    public void showProgress(int count, int amount) {
        if (count == 1) {
            showScanningState(true);
        }

        hintView.setText(getString(R.string.dlock_hint_voc_put_finger));
        if (count <= amount) {
            showRemainingCount(amount - count);
            if (count == amount) {//完成添加指纹
                showSuccess(true);
                return;
            }

            // Count 0 updates only the texts; counts above 5 that are not the last touch keep the
            // current image.
            if (count != 0) {
                switch (count) {
                    case 1:
                        statusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint1);
                        break;
                    case 2:
                        statusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint2);
                        break;
                    case 3:
                        if (amount == 4) {// 共4次时，第3次显示第4张图
                            statusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint4);
                        } else {
                            statusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint3);
                        }
                        break;
                    case 4:
                        statusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint4);
                        break;
                    case 5:
                        statusIcon.setImageResource(R.drawable.magement_doorlockmanage_fingerprint5);
                        break;

                }
            }

        }

    }

    private class ScanRefreshTask extends TimerTask {

        /**
         * Runs on the Timer's background thread, so the animation is posted to the UI thread where
         * animators must start.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        // The retry button restarts enrollment. The help text opens an in-app page, using the
        // online lock help URL when the presenter reports the legacy protocol and the offline one
        // otherwise.
        switch (view.getId()) {
            case R.id.btn_setcard:
                restartEnroll();
                break;
            case R.id.tv_setcard_help:
                AppNavigator.openUrlInApp(DoorlockSetFingerprintActivity.this, presenter.isLegacyProtocol() ? App.getInstance().getConfig().getOnlineLockHelpUrl() :
                        App.getInstance().getConfig().getOfflineLockHelpUrl());
                break;
        }
    }
}
