// Stand-in for the QQ Connect SDK's IUiListener.
package com.tencent.tauth;

public interface IUiListener {
    /** The answer, a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
