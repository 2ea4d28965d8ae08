// Stand-in for the QQ Connect SDK's Tencent.
// Its own format: login starts QQ's activity for result with the request as extras; QQ answers
// RESULT_OK with its JSON answer under KEY_RESPONSE, where a non-zero "ret" is an error with "msg".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String KEY_RESPONSE = "key_response";
    public static final int REQUEST_LOGIN = 5101;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** Null for an empty app id. */
    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.isEmpty() ? null : new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This stub ignores the listener and always starts QQ's activity, even when QQ is absent. The
     * QQ SDK keeps the listener and can fall back to web login.
     */
    public void login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        start(activity, scope, false, qrcode);
    }

    public void loginServerSide(Activity activity, String scope, IUiListener listener) {
        start(activity, scope, true, false);
    }

    private void start(Activity activity, String scope, boolean serverSide, boolean qrcode) {
        activity.startActivityForResult(new Intent(QQ_PACKAGE + ".action.LOGIN").setPackage(QQ_PACKAGE)
                .putExtra("app_id", appId)
                .putExtra("scope", scope)
                .putExtra("server_side", serverSide)
                .putExtra("qrcode", qrcode), REQUEST_LOGIN);
    }

    /** The stand-in keeps no session, so there is nothing to clear. */
    public void logout(Context context) {}

    /** False for any request code but REQUEST_LOGIN; else the answer goes to the listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) return false;
        String answer = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode != Activity.RESULT_OK || answer == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject json = new JSONObject(answer);
            int ret = json.optInt("ret");
            if (ret == 0) listener.onComplete(json);
            else listener.onError(new UiError(ret, json.optString("msg")));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return true;
    }
}
