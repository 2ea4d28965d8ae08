package app.sociallogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;

/**
 * Holds the command and event channels, context and activity handed in by SocialLoginPlugin. Each
 * login or logout call replies exactly once through the given Result.
 */
public final class QqManager {

    @NonNull
    public static final String TAG = "QQManager";

    @NonNull
    public static final Companion Companion = new Companion();

    @NonNull
    public final MethodChannel commandChannel;

    @Nullable
    public MethodChannel eventChannel;
    @Nullable
    public Context context;
    @Nullable
    public Activity activity;

    public QqManager(@NonNull MethodChannel commandChannel) {
        this.commandChannel = commandChannel;
    }

    /**
     * 初始化QQ平台
     */
    public boolean initialize(@NonNull String appId) {
        // Returning false makes the plugin's "init" call reply INIT_FAILED, because that call
        // needs all three platforms to succeed.
        return false;
    }

    /**
     * 检查QQ是否安装
     */
    public boolean isInstalled() {
        return false;
    }

    /**
     * 处理QQ登录
     */
    public void login(@NonNull String scope, boolean serverSide, boolean qrcode, @NonNull MethodChannel.Result result) {
        // Replies with an error so the Dart caller's future completes instead of waiting.
        result.error("NOT_IMPLEMENTED", "QQ login is not implemented", null);
    }

    /**
     * 处理QQ登出
     */
    public void logout(@NonNull MethodChannel.Result result) {
        result.error("NOT_IMPLEMENTED", "QQ logout is not implemented", null);
    }

    /**
     * 处理QQ ActivityResult
     */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // False tells the plugin this activity result was not consumed.
        return false;
    }

    // Setter methods
    public void setActivity(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    public void setEventChannel(@NonNull MethodChannel eventChannel) {
        this.eventChannel = eventChannel;
    }

    public static final class Companion {
        public Companion() {}
    }
}
