/*
 * Reacts to the result code delivered for the row held by the given FamilyApplyClickListener. Code
 * 200 removes the row through the item's remove listener and shows a success toast. Code 501
 * removes the row without a toast. Any other code brings back the action button and shows a
 * failure toast.
 */
package com.cydalin.ui.usr.adapter;

import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;

class ApplyResultCallback implements ResultCallback {
    final FamilyApplyClickListener listener;

    ApplyResultCallback(FamilyApplyClickListener l) {
        listener = l;
    }

    public void onResult(int code, String msg) {
        if (code == 200) {
            if (listener.item.removeListener != null) {
                listener.item.removeListener.onRemove(listener.info);
            }
            Toast.makeText(listener.item.getContext(), R.string.toast_delete_apply_success, Toast.LENGTH_SHORT).show();
        } else if (code == 501) {
            if (listener.item.removeListener != null) {
                listener.item.removeListener.onRemove(listener.info);
            }
        } else {
            listener.item.showActionButton();
            Toast.makeText(listener.item.getContext(), R.string.toast_delete_apply_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResultCallback(int errorCode, Object data) {
        // The cast needs data to be a String or null; any other type throws ClassCastException
        // before onResult runs.
        onResult(errorCode, (String) data);
    }
}
