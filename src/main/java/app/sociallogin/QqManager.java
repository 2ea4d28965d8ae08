/*
 * Connects the QQ SDK to the plugin's Flutter channels. initialize builds the Tencent instance
 * from the app id and the stored context. login starts the SDK flow with this object as the
 * listener. handleActivityResult feeds the activity result back to the SDK, which then calls
 * onComplete, onError or onCancel. Each of these builds a map and passes it to sendLoginResult,
 * which sends it as an onLoginResult event. The plugin sets the context and event channel right
 * after construction and the activity on attach; login needs the activity, and the callbacks use
 * the event channel.
 */
package app.sociallogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * Holds the command and event channels, context and activity handed in by SocialLoginPlugin. Each
 * login or logout call replies exactly once through the given Result; QQ's answer comes later as
 * an onLoginResult event.
 */
public final class QqManager implements IUiListener {

    @NonNull
    public static final String TAG = "QQManager";

    @NonNull
    public final MethodChannel commandChannel;

    @Nullable
    public MethodChannel eventChannel;
    @Nullable
    public Context context;
    @Nullable
    public Activity activity;
    @Nullable
    public Tencent tencent;

    public QqManager(@NonNull MethodChannel commandChannel) {
        this.commandChannel = commandChannel;
    }

    /**
     * 初始化QQ平台
     */
    public boolean initialize(@NonNull String appId) {
        // Reads the context field, so setContext has to come first; a repeated call replaces the
        // previous instance.
        tencent = Tencent.createInstance(appId, context);
        return tencent != null;
    }

    /**
     * 检查QQ是否安装
     */
    public boolean isInstalled() {
        return tencent != null && tencent.isQQInstalled(context);
    }

    /**
     * 处理QQ登录
     */
    public void login(@NonNull String scope, boolean serverSide, boolean qrcode, @NonNull MethodChannel.Result result) {
        // Both guards run before any SDK call, so the early error is the only reply this Result
        // gets on that path.
        if (tencent == null || activity == null) {
            result.error("LOGIN_FAILED", "QQ login needs initialize and an activity", null);
            return;
        }
        // serverSide chooses loginServerSide; qrcode is passed only to the client-side login, so
        // it has no effect when serverSide is true.
        if (serverSide) {
            tencent.loginServerSide(activity, scope, this);
        } else {
            tencent.login(activity, scope, this, qrcode);
        }
        // Replies as soon as the flow has been started; a later cancel or failure only appears in
        // the event.
        result.success("success");
    }

    /**
     * 处理QQ登出
     */
    public void logout(@NonNull MethodChannel.Result result) {
        // With no instance nothing is signed out, but the caller still gets success.
        if (tencent != null) tencent.logout(context);
        result.success("success");
    }

    /**
     * 处理QQ ActivityResult
     */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returns whether the SDK consumed this result; the plugin returns the value from
        // onActivityResult, so results the SDK does not consume stay unhandled.
        return Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        // Assumes the SDK hands back a JSONObject; only top-level keys are copied, and nested
        // values keep their JSON types.
        JSONObject json = (JSONObject) response;
        Map<String, Object> event = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            event.put(key, json.opt(key));
        }
        sendLoginResult(true, event);
    }

    @Override
    public void onError(UiError error) {
        Map<String, Object> event = new HashMap<>();
        event.put("errorCode", error.errorCode);
        event.put("errorMessage", error.errorMessage);
        sendLoginResult(false, event);
    }

    // A cancel is reported as an error with code -2.
    @Override
    public void onCancel() {
        onError(new UiError(-2, "QQ login cancelled"));
    }

    private void sendLoginResult(boolean success, Map<String, Object> event) {
        // Added after the response keys, so these two overwrite any same-named keys from the SDK.
        event.put("platform", "qq");
        event.put("success", success);
        eventChannel.invokeMethod("onLoginResult", event);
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
}
