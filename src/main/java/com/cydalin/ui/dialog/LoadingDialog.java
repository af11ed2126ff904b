package com.cydalin.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends AlertDialog {
    private TextView messageView;
    private View loadingView;

    public LoadingDialog(Context context) {
        // The style comes from R.style.MyDialog, and dimming is added in onStart.
        super(context, R.style.MyDialog);
        initView(context);
        // On dismiss the dim flag is cleared and dimAmount reset to 0, then the listener detaches
        // itself. A listener set by the caller replaces this one. The static class keeps no
        // reference to an outer instance.
        setOnDismissListener(new DismissCleaner());
    }

    private void initView(Context context) {
        // The view is inflated here rather than in onCreate, so setMessage works before the dialog
        // is first shown.
        loadingView = View.inflate(context, R.layout.dialog_common_loading, null);
        messageView = (TextView) loadingView.findViewById(R.id.dialog_loading_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(loadingView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.dimAmount = 0.6f;//如果是0，就没有昏暗效果
        getWindow().setAttributes(lp);
    }

    /**
     * This is usable right after construction, because messageView is bound in the constructor.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    private static class DismissCleaner implements OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog instanceof LoadingDialog) {
                LoadingDialog loadingDialog = (LoadingDialog) dialog;
                Window window = loadingDialog.getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.dimAmount = 0f;
                    window.setAttributes(lp);
                }
                loadingDialog.setOnDismissListener(null);
            }
        }
    }
}
