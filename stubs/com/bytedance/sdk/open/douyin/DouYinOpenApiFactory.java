// Stand-in for the Douyin OpenSDK's DouYinOpenApiFactory.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public final class DouYinOpenApiFactory {
    private static String clientKey;

    /** Keeps the config's client key; an empty one is refused. */
    public static boolean init(DouYinOpenConfig config) {
        if (config.clientKey == null || config.clientKey.isEmpty()) return false;
        clientKey = config.clientKey;
        return true;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity, clientKey);
    }
}
