// Stand-in for the Douyin OpenSDK's DouYinOpenApi.
// Its own format: authorize starts Douyin with the request as extras; Douyin answers by starting
// the request's callerLocalEntry with an Authorization.Response put into the extras by toBundle.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;

/**
 * In the Douyin SDK, DouYinOpenApi is an interface whose implementation the factory returns; here
 * it is a concrete class.
 */
public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    private final Activity activity;
    private final String clientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    public boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** False before init or when Douyin is not installed. */
    public boolean authorize(Authorization.Request request) {
        if (clientKey == null || !isAppInstalled()) return false;
        activity.startActivity(new Intent(DOUYIN_PACKAGE + ".action.AUTHORIZE").setPackage(DOUYIN_PACKAGE)
                .putExtra("client_key", clientKey)
                .putExtra("scope", request.scope)
                .putExtra("state", request.state)
                .putExtra("caller_local_entry", request.callerLocalEntry));
        return true;
    }

    /** False when the intent carries no Douyin answer. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(Authorization.Response.KEY_ERROR_CODE)) return false;
        handler.onResp(new Authorization.Response(extras));
        return true;
    }
}
