/*
 * Bridges the Douyin OpenSDK to the plug-in's channels. initialize registers the client key with
 * DouYinOpenApiFactory, and login sends an authorization request naming the current activity.
 * handleIntent passes the intent Douyin sends back to the SDK, which calls onResp to turn it into
 * an event. A new DouYinOpenApi is created from the stored activity on each call. login and
 * isInstalled depend on the activity having been set, and onResp depends on the event channel.
 */
package com.ddsm.social_login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * Holds the command and event channels, context and activity handed in by SocialLoginPlugin. Each
 * login or logout call replies exactly once through the given Result; Douyin's answer comes later
 * as an onLoginResult event.
 */
public final class DouyinManager implements IApiEventHandler {

    @NonNull
    public static final String TAG = "DouyinManager";

    @NonNull
    public final MethodChannel commandChannel;

    /**
     * Must be set through setEventChannel before any Douyin answer arrives, because onResp calls
     * it without a null check.
     */
    @Nullable
    public MethodChannel eventChannel;
    @Nullable
    public Context context;
    /**
     * Null until setActivity is called. While it is null, isInstalled reports false and login
     * replies NO_ACTIVITY.
     */
    @Nullable
    public Activity activity;

    public DouyinManager(@NonNull MethodChannel commandChannel) {
        this.commandChannel = commandChannel;
    }

    /**
     * 初始化抖音平台
     */
    public boolean initialize(@NonNull String appId) {
        // True only if the SDK accepts the key. An empty or missing key is refused, which the test
        // sees as INIT_FAILED.
        return DouYinOpenApiFactory.init(new DouYinOpenConfig(appId));
    }

    /**
     * 检查抖音是否安装
     */
    public boolean isInstalled() {
        // The null check short-circuits, so no API is created without an activity.
        return activity != null && DouYinOpenApiFactory.create(activity).isAppInstalled();
    }

    /**
     * 处理抖音登录
     */
    public void login(@NonNull String scope, @NonNull MethodChannel.Result result) {
        Log.i(TAG, "Douyin login requested with scope: " + scope);
        if (activity == null) {
            result.error("NO_ACTIVITY", "Douyin login needs an activity", null);
            return;
        }
        Authorization.Request request = new Authorization.Request();
        request.scope = scope;
        // Douyin answers into this activity, which hands the intent to onNewIntent.
        request.callerLocalEntry = activity.getClass().getName();
        // authorize returns false when the request cannot be sent, for example without a client
        // key or without Douyin installed. True only means Douyin was started; the user's decision
        // arrives later through onResp.
        if (DouYinOpenApiFactory.create(activity).authorize(request)) {
            result.success("success");
        } else {
            result.error("LOGIN_FAILED", "Douyin did not accept the authorization request", null);
        }
    }

    /**
     * 处理抖音登出
     */
    public void logout(@NonNull MethodChannel.Result result) {
        // Nothing from a Douyin login is stored in this class, so logout only acknowledges the
        // call.
        result.success("success");
    }

    /**
     * 处理抖音Intent
     */
    public boolean handleIntent(@NonNull Intent intent) {
        // Returns whether the intent was a Douyin answer, so the caller can pass any other intent
        // on to the next listener.
        return DouYinOpenApiFactory.create(activity).handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof Authorization.Response)) return;
        Authorization.Response response = (Authorization.Response) resp;
        Map<String, Object> event = new HashMap<>();
        event.put("platform", "douyin");
        // errorCode 0 means success. For example, the test's answer with -2 yields success=false,
        // errorCode=-2 and a null errorMessage.
        event.put("success", response.errorCode == 0);
        if (response.errorCode == 0) {
            event.put("authCode", response.authCode);
            // login never sets a state on the request, so this is normally null.
            event.put("state", response.state);
            event.put("grantedPermissions", response.grantedPermissions);
        } else {
            event.put("errorCode", response.errorCode);
            event.put("errorMessage", response.errorMsg);
        }
        eventChannel.invokeMethod("onLoginResult", event);
    }

    // Setter methods
    public void setActivity(@NonNull Activity activity) {
        // Replaces the activity used by later calls. Requests already sent still name the old
        // activity's class as callerLocalEntry.
        this.activity = activity;
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    public void setEventChannel(@NonNull MethodChannel eventChannel) {
        this.eventChannel = eventChannel;
    }
}
