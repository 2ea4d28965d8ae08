/*
 * A Flutter plugin that takes Dart calls on the command channel and routes each one, by its
 * "platform" argument, to one of three platform managers. onAttachedToEngine creates both channels
 * and the managers, and gives each manager the event channel it uses to push results back to Dart.
 * The ActivityAware callbacks pass the current activity to every manager and register this object
 * for new intents and activity results. onMethodCall dispatches each method name to a handle
 * method, which reads defaulted arguments and hands the Result to a manager or answers it
 * directly. New intents are offered to the Douyin manager and then the WeChat manager; activity
 * results go only to the QQ manager.
 */
package app.sociallogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ddsm.social_login.DouyinManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SocialLoginPlugin implements
        FlutterPlugin,
        MethodChannel.MethodCallHandler,
        ActivityAware,
        PluginRegistry.NewIntentListener,
        PluginRegistry.ActivityResultListener {

    @NonNull
    public static final String TAG = "SocialLoginPlugin";

    // 双Channel架构：Command + Event
    public MethodChannel commandChannel;
    /**
     * The managers get this channel and call invokeMethod on it; the QQ and WeChat managers send
     * onLoginResult events this way.
     */
    public MethodChannel eventChannel;

    public Context context;

    /**
     * Null between a detach and the next attach; the managers keep their own copy, which is not
     * cleared on detach.
     */
    public @Nullable Activity activity;
    public @Nullable ActivityPluginBinding activityBinding;

    public DouyinManager douyinManager;
    public WechatManager wechatManager;
    public QqManager qqManager;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

        // 创建双Channel架构
        commandChannel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "social_login/command"
        );

        eventChannel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "social_login/event"
        );

        // 设置方法调用处理器
        commandChannel.setMethodCallHandler(this);
        // The application context outlives activity changes; it is given to the Douyin and QQ
        // managers but not the WeChat manager.
        context = flutterPluginBinding.getApplicationContext();

        // 初始化各平台管理器
        douyinManager = new DouyinManager(commandChannel);
        douyinManager.setContext(context);
        douyinManager.setEventChannel(eventChannel);
        wechatManager = new WechatManager(commandChannel);
        wechatManager.setEventChannel(eventChannel);
        qqManager = new QqManager(commandChannel);
        qqManager.setContext(context);
        qqManager.setEventChannel(eventChannel);

        Log.i(TAG, "🟢 Platform managers initialized with dual channels");
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.i(TAG, "🟢 onMethodCall: " + call.method);
        // Any exception thrown while handling a call becomes an EXCEPTION error reply that carries
        // its message.
        try {
            switch (call.method) {
                case "init":
                    Log.i(TAG, "🟡 Handling init method");
                    handleInit(call, result);
                    break;

                case "initPlatform":
                    Log.i(TAG, "🟡 Handling initPlatform method");
                    handleInitPlatform(call, result);
                    break;

                case "isInstalled":
                    Log.i(TAG, "🟡 Handling isInstalled method");
                    handleIsInstalled(call, result);
                    break;

                case "login":
                    Log.i(TAG, "🟡 Handling login method");
                    handleLogin(call, result);
                    break;

                case "logout":
                    Log.i(TAG, "🟡 Handling logout method");
                    handleLogout(call, result);
                    break;

                default:
                    Log.w(TAG, "⚠️ Unknown method: " + call.method);
                    result.notImplemented();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "🔴 Error in onMethodCall", e);
            result.error("EXCEPTION", e.getMessage(), null);
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        Log.i(TAG, "🔴 onDetachedFromEngine called");
        // Only the call handler is cleared; the managers and their channel references stay in
        // place.
        commandChannel.setMethodCallHandler(null);
    }

    // ActivityAware 接口实现
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        Log.i(TAG, "🟢 onAttachedToActivity called");
        activityBinding = binding;
        activity = binding.getActivity();

        // Registered on every attach and removed in both detach callbacks, so each binding holds
        // this listener at most once.
        binding.addActivityResultListener(this);
        binding.addOnNewIntentListener(this);

        // The managers receive the activity only when the binding supplies one.
        if (activity != null) {
            douyinManager.setActivity(activity);
            wechatManager.setActivity(activity);
            qqManager.setActivity(activity);
        }
    }

    @Override
    public void onDetachedFromActivity() {
        Log.i(TAG, "🔴 onDetachedFromActivity called");
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(this);
            activityBinding.removeOnNewIntentListener(this);
        }
        // The managers are not told of the detach and keep the old activity until the next attach
        // replaces it.
        activityBinding = null;
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        Log.i(TAG, "🟢 onReattachedToActivityForConfigChanges called");
        activityBinding = binding;
        // Mirrors onAttachedToActivity for the new activity created after a configuration change.
        activity = binding.getActivity();

        binding.addActivityResultListener(this);
        binding.addOnNewIntentListener(this);

        if (activity != null) {
            douyinManager.setActivity(activity);
            wechatManager.setActivity(activity);
            qqManager.setActivity(activity);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.i(TAG, "🔴 onDetachedFromActivityForConfigChanges called");
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(this);
            activityBinding.removeOnNewIntentListener(this);
        }
        // Cleared so a later detach cannot remove listeners from a binding that has already gone.
        activityBinding = null;
        activity = null;
    }

    // PluginRegistry.NewIntentListener 接口实现
    @Override
    public boolean onNewIntent(@NonNull Intent intent) {
        Log.i(TAG, "onNewIntent: " + intent);
        Log.i(TAG, "🔥 onNewIntent called! Intent: " + intent);
        Log.i(TAG, "🔥 Intent action: " + intent.getAction());
        Log.i(TAG, "🔥 Intent extras: " + intent.getExtras());

        // Short-circuits: WeChat sees the intent only if the Douyin manager returns false, and
        // true tells Flutter the intent was consumed.
        return douyinManager.handleIntent(intent) || wechatManager.handleIntent(intent);
    }

    // PluginRegistry.ActivityResultListener 接口实现
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only the QQ SDK returns through activity results here.
        return qqManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理 init 方法调用
     */
    public void handleInit(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String douyinAppId = call.argument("douyinAppId");
        String wechatAppId = call.argument("wechatAppId");
        String qqAppId = call.argument("qqAppId");

        // Missing ids become empty strings, so each manager's initialize receives a non-null
        // argument.
        if (douyinAppId == null) douyinAppId = "";
        if (wechatAppId == null) wechatAppId = "";
        if (qqAppId == null) qqAppId = "";

        Log.i(TAG, "Initializing platforms - Douyin: " + douyinAppId + ", WeChat: " + wechatAppId + ", QQ: " + qqAppId);

        // Each platform is initialized in its own statement, so a failure does not skip the
        // others. For example, if QQ returns false, Douyin and WeChat stay initialized but the
        // caller still gets INIT_FAILED.
        boolean douyinSuccess = douyinManager.initialize(douyinAppId);
        boolean wechatSuccess = wechatManager.initialize(wechatAppId);
        boolean qqSuccess = qqManager.initialize(qqAppId);

        if (douyinSuccess && wechatSuccess && qqSuccess) {
            result.success("success");
        } else {
            result.error("INIT_FAILED", "Some platforms failed to initialize", null);
        }
    }

    /**
     * 处理初始化平台配置
     */
    public void handleInitPlatform(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String platform = call.argument("platform");
        String appId = call.argument("appId");

        // A missing appId becomes empty, while a missing platform is rejected below with the
        // message "Unknown platform: null".
        if (appId == null) appId = "";

        Log.i(TAG, "Initializing platform: " + platform + " with appId: " + appId);

        if (platform == null) {
            result.error("INVALID_PLATFORM", "Unknown platform: " + platform, null);
            return;
        }

        // Each branch answers the Result exactly once, with success or with INIT_FAILED naming the
        // platform.
        switch (platform) {
            case "douyin":
                if (douyinManager.initialize(appId)) {
                    result.success("success");
                } else {
                    result.error("INIT_FAILED", "Failed to initialize platform: " + platform, null);
                }
                break;
            case "wechat":
                if (wechatManager.initialize(appId)) {
                    result.success("success");
                } else {
                    result.error("INIT_FAILED", "Failed to initialize platform: " + platform, null);
                }
                break;
            case "qq":
                if (qqManager.initialize(appId)) {
                    result.success("success");
                } else {
                    result.error("INIT_FAILED", "Failed to initialize platform: " + platform, null);
                }
                break;
            default:
                result.error("INVALID_PLATFORM", "Unknown platform: " + platform, null);
        }
    }

    /**
     * 处理 isInstalled 方法调用
     */
    public void handleIsInstalled(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String platform = call.argument("platform");

        if (platform == null) {
            // A missing or unknown platform gives notImplemented here, while login, logout and
            // initPlatform give INVALID_PLATFORM.
            result.notImplemented();
            return;
        }

        // Each known case overwrites this default, and the default branch returns before
        // result.success, so a Result never gets two replies.
        boolean installed = false;
        switch (platform) {
            case "douyin":
                installed = douyinManager.isInstalled();
                break;
            case "wechat":
                installed = wechatManager.isInstalled();
                break;
            case "qq":
                installed = qqManager.isInstalled();
                break;
            default:
                result.notImplemented();
                return;
        }

        result.success(installed);
    }

    /**
     * 处理 login 方法调用
     */
    public void handleLogin(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String platform = call.argument("platform");
        String scope = call.argument("scope");
        Boolean serverSide = call.argument("serverSide");
        Boolean qrcode = call.argument("qrcode");

        // An empty platform matches no case, so a missing platform gets INVALID_PLATFORM with an
        // empty name.
        if (platform == null) platform = "";
        // Defaults are scope "user_info" with serverSide and qrcode false; only the QQ branch
        // reads serverSide and qrcode.
        if (scope == null) scope = "user_info";
        if (serverSide == null) serverSide = false;
        if (qrcode == null) qrcode = false;

        Log.i(TAG, "Login request - platform: " + platform + ", scope: " + scope + ", serverSide: " + serverSide + ", qrcode: " + qrcode);

        switch (platform) {
            case "douyin":
                douyinManager.login(scope, result);
                break;
            case "wechat":
                wechatManager.login(scope, result);
                break;
            case "qq":
                qqManager.login(scope, serverSide, qrcode, result);
                break;
            default:
                result.error("INVALID_PLATFORM", "Unknown platform: " + platform, null);
        }
    }

    /**
     * 处理 logout 方法调用
     */
    public void handleLogout(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String platform = call.argument("platform");

        // As in handleLogin, an empty platform falls through to INVALID_PLATFORM.
        if (platform == null) platform = "";

        switch (platform) {
            case "douyin":
                douyinManager.logout(result);
                break;
            case "wechat":
                wechatManager.logout(result);
                break;
            case "qq":
                qqManager.logout(result);
                break;
            default:
                result.error("INVALID_PLATFORM", "Unknown platform: " + platform, null);
        }
    }
}
