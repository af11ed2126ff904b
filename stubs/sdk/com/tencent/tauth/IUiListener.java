/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry): the result of a
 * share or sign-in request.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
