package app.sociallogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;

public final class WechatManager {

    @NonNull
    public static final String TAG = "WechatManager";

    @NonNull
    public static final Companion Companion = new Companion();

    @NonNull
    public final MethodChannel commandChannel;

    @Nullable
    public MethodChannel eventChannel;

    @Nullable
    public Activity activity;

    /**
     * Empty until initialize runs. The plugin passes "" when no wechatAppId was sent.
     */
    @NonNull
    public String appId = "";

    public WechatManager(@NonNull MethodChannel commandChannel) {
        this.commandChannel = commandChannel;
    }

    /**
     * 初始化微信平台
     */
    public boolean initialize(@NonNull String appId) {
        // Any string is stored, including an empty one, and initialize always returns true.
        this.appId = appId;
        Log.i(TAG, "WeChat manager initialized with appId: " + appId);
        return true;
    }

    /**
     * 检查微信是否安装
     */
    public boolean isInstalled() {
        // Always false, so isInstalled for "wechat" replies false.
        return false;
    }

    /**
     * 处理微信登录
     */
    public void login(@NonNull String scope, @NonNull MethodChannel.Result result) {
        Log.i(TAG, "WeChat login requested with scope: " + scope);

        // Replies at once; scope appears only in the log.
        result.success("success");
    }

    /**
     * 处理微信登出
     */
    public void logout(@NonNull MethodChannel.Result result) {
        result.success("success");
    }

    /**
     * 处理微信Intent
     */
    public boolean handleIntent(@NonNull Intent intent) {
        // Returning false makes onNewIntent report the intent as unhandled when Douyin did not
        // take it.
        return false;
    }

    // Setter methods
    public void setActivity(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void setEventChannel(@NonNull MethodChannel eventChannel) {
        this.eventChannel = eventChannel;
    }

    public static final class Companion {
        public Companion() {}
    }
}
