package com.cydalin.ui.settings.activity;

import android.app.Activity;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.usr.utils.FingerprintAuthHelper;

import app.base.BasePresenter;

/**
 * 指纹验证: asks the system for the user's fingerprint and returns RESULT_OK to its caller when it
 * matches, RESULT_CANCELED otherwise.
 */
public class FingerprintCheckActivity extends BaseActivity {

    // Held here: the validate dialog keeps only a weak reference to it.
    private final ResultCallback<Object> validateCallback = new ResultCallback<Object>() {
        @Override
        public void onResultCallback(int code, Object data) {
            setResult(code == 200 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_fingerprint_check;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        setResult(Activity.RESULT_CANCELED);
        FingerprintAuthHelper.showValidateFragment(this, validateCallback);
    }
}
