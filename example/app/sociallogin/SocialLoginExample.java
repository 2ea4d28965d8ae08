/*
 * Drives every platform once, end to end, under Robolectric and prints each outcome instead of
 * asserting it. Douyin and QQ are registered as installed in the shadow package manager, but
 * WeChat is not. The plugin is attached to a messenger and an activity binding, and the Dart ends
 * of the command and event channels are opened on the same names. Each platform's answer is then
 * played through that binding: an intent for Douyin and an activity result for QQ.
 */
package app.sociallogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * Does the host's part: attaches SocialLoginPlugin to an engine and an activity, sends the calls a
 * Dart app would send, plays the Douyin and QQ apps' answers, and prints every reply and event.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginExample {
    /**
     * Dart end of the command channel. It is assigned in run, so send must not be used before
     * that.
     */
    private MethodChannel command;

    /**
     * keyValues alternate key and value. An odd count throws ArrayIndexOutOfBoundsException, and a
     * key that is not a String throws ClassCastException. The messenger runs the plugin
     * synchronously, so each reply prints before send returns and the output follows call order.
     */
    private void send(String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) arguments.put((String) keyValues[i], keyValues[i + 1]);
        // Builds a prefix such as "isInstalled {platform=douyin} -> ". With several keys, HashMap
        // prints them in no fixed order.
        String call = method + " " + arguments + " -> ";
        command.invokeMethod(method, arguments, new MethodChannel.Result() {
            public void success(Object result) { System.out.println(call + result); }
            public void error(String code, String message, Object details) { System.out.println(call + "error " + code + ": " + message); }
            public void notImplemented() { System.out.println(call + "notImplemented"); }
        });
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installing these packages is what lets the SDKs' installed checks pass and lets Douyin's
        // authorize start an activity. WeChat stays absent, so its check and login are expected to
        // fail.
        for (String app : new String[] {DouYinOpenApi.DOUYIN_PACKAGE, Tencent.QQ_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        BinaryMessenger messenger = new BinaryMessenger();
        SocialLoginPlugin plugin = new SocialLoginPlugin();
        // The engine is attached before the activity, the order Flutter uses, so the plugin has
        // its messenger and context when the activity arrives.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger));
        ActivityPluginBinding binding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(binding);
        command = new MethodChannel(messenger, "social_login/command");
        // Without this handler, the plugin's events would find nothing registered on the name and
        // be dropped without a reply.
        new MethodChannel(messenger, "social_login/event").setMethodCallHandler(
                (call, result) -> System.out.println("event " + call.method + " " + call.arguments));

        // The test shows that init fails when qqAppId is left out.
        send("init", "douyinAppId", "douyin-client-key", "wechatAppId", "wx0123456789", "qqAppId", "1101234567");

        send("isInstalled", "platform", "douyin");
        send("login", "platform", "douyin", "scope", "user_info");
        // Douyin answers into the activity, which hands the intent to the plugin.
        Authorization.Response douyin = new Authorization.Response();
        douyin.authCode = "douyin-auth-code-42";
        douyin.grantedPermissions = "user_info";
        Bundle bundle = new Bundle();
        // toBundle writes the error-code key that handleIntent looks for. errorCode stays 0, so
        // the resulting event reports success with this auth code.
        douyin.toBundle(bundle);
        binding.onNewIntent(new Intent().putExtras(bundle));

        send("isInstalled", "platform", "wechat");
        send("login", "platform", "wechat", "scope", "snsapi_userinfo");

        send("isInstalled", "platform", "qq");
        send("login", "platform", "qq", "scope", "all", "qrcode", false);
        // The request code is read from the activity QQ's login started rather than assumed, so
        // the result reaches the QQ listener. A null here means login started nothing.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        binding.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"ret\":0,\"openid\":\"QQ-OPENID-7\",\"access_token\":\"qq-token\"}"));
        send("logout", "platform", "qq");

        // weibo is not supported; the test shows that login answers INVALID_PLATFORM.
        send("login", "platform", "weibo");
    }
}
