/*
 * Unit tests run under Robolectric, where the messenger runs channel handlers synchronously on the
 * test thread. As a result, every reply and event exists by the time the triggering call returns.
 * attach builds a fresh activity, plugin and binding before each test and records each event's
 * argument map. call reduces a reply to one value, and install fakes an installed app. The tests
 * cover Douyin and QQ logins with their answers, WeChat without its app, the init rules, refusal
 * of unknown platforms and methods, and detaching.
 */
package app.sociallogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/** Drives SocialLoginPlugin as the engine joins it and as a Dart app calls it. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginPluginTest {
    /**
     * Filled in arrival order. It starts empty in each test because JUnit creates a new instance
     * per test method.
     */
    private final List<Map<?, ?>> events = new ArrayList<>();
    private Activity activity;
    private SocialLoginPlugin plugin;
    private ActivityPluginBinding binding;
    private MethodChannel command;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BinaryMessenger messenger = new BinaryMessenger();
        plugin = new SocialLoginPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger));
        binding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(binding);
        command = new MethodChannel(messenger, "social_login/command");
        // Keeps only each event's argument map, not its method name, so tests read fields such as
        // platform and success from events.get(0).
        new MethodChannel(messenger, "social_login/event").setMethodCallHandler((call, result) -> events.add((Map<?, ?>) call.arguments));
    }

    /** Returns the success value, the error code or "notImplemented". */
    private Object call(String method, String... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) arguments.put(keyValues[i], keyValues[i + 1]);
        // A one-element array lets the anonymous Result store a value the method can return. This
        // works only because the reply arrives before invokeMethod returns; if no reply is sent,
        // null is returned.
        Object[] reply = new Object[1];
        command.invokeMethod(method, arguments, new MethodChannel.Result() {
            public void success(Object result) { reply[0] = result; }
            // Only the code is kept, so tests compare error codes such as INIT_FAILED, not
            // messages.
            public void error(String code, String message, Object details) { reply[0] = code; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        return reply[0];
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Builds the intent Douyin sends back. toBundle always writes the error-code key, so even an
     * error answer is recognised and consumed.
     */
    private Intent douyinAnswer(int errorCode, String authCode) {
        Authorization.Response response = new Authorization.Response();
        response.errorCode = errorCode;
        response.authCode = authCode;
        Bundle bundle = new Bundle();
        response.toBundle(bundle);
        return new Intent().putExtras(bundle);
    }

    @Test
    public void douyinLoginSendsAuthCodeEvent() {
        install(DouYinOpenApi.DOUYIN_PACKAGE);
        assertEquals("success", call("initPlatform", "platform", "douyin", "appId", "key"));
        assertEquals(true, call("isInstalled", "platform", "douyin"));
        assertEquals("success", call("login", "platform", "douyin", "scope", "user_info"));
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The request names the test's Activity class as caller, which is where Douyin's answer
        // would return.
        assertEquals(Activity.class.getName(), request.getStringExtra("caller_local_entry"));

        // True means a listener consumed the intent; the event has already been recorded by then.
        assertTrue(binding.onNewIntent(douyinAnswer(0, "auth-1")));
        assertEquals("douyin", events.get(0).get("platform"));
        assertEquals(true, events.get(0).get("success"));
        assertEquals("auth-1", events.get(0).get("authCode"));
    }

    @Test
    public void douyinNeedsClientKeyAndAppAndReportsErrors() {
        // Without an appId key, the Douyin init answers INIT_FAILED.
        assertEquals("INIT_FAILED", call("initPlatform", "platform", "douyin"));
        assertEquals("success", call("initPlatform", "platform", "douyin", "appId", "key"));
        // Douyin is not installed in this test, so authorize refuses and login answers
        // LOGIN_FAILED even after a successful init.
        assertEquals("LOGIN_FAILED", call("login", "platform", "douyin"));

        // An answer still reaches onResp without any successful login; -2 yields success=false
        // together with that code.
        assertTrue(binding.onNewIntent(douyinAnswer(-2, null)));
        assertEquals(false, events.get(0).get("success"));
        assertEquals(-2, events.get(0).get("errorCode"));
    }

    @Test
    public void unknownOrMissingPlatformAndMethodAreRefused() {
        // The three platform-dispatching methods refuse an unknown or absent platform with
        // INVALID_PLATFORM. isInstalled instead answers notImplemented, just like the unknown
        // method share.
        for (String method : new String[] {"initPlatform", "login", "logout"}) {
            assertEquals(method, "INVALID_PLATFORM", call(method, "platform", "weibo"));
            assertEquals(method, "INVALID_PLATFORM", call(method));
        }
        assertEquals("notImplemented", call("isInstalled", "platform", "weibo"));
        assertEquals("notImplemented", call("isInstalled"));
        assertEquals("notImplemented", call("share"));
    }

    @Test
    public void otherIntentsAndResultsAreNotConsumedAndDetachRemovesListeners() {
        // An intent without Douyin's error-code key and an unknown request code are passed over,
        // so the binding returns false.
        assertFalse(binding.onNewIntent(new Intent("other")));
        assertFalse(binding.onActivityResult(1, Activity.RESULT_OK, new Intent()));
        // After detaching, even a valid Douyin answer and a QQ cancel find no listener, so events
        // stays empty.
        plugin.onDetachedFromActivity();
        assertFalse(binding.onNewIntent(douyinAnswer(0, "auth-1")));
        assertFalse(binding.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_CANCELED, null));
        assertTrue(events.isEmpty());
    }

    @Test
    public void wechatWithoutAppIsNotInstalledAndLoginFails() {
        // WeChat's app is absent here, so init succeeds while isInstalled is false and login
        // fails.
        assertEquals("success", call("initPlatform", "platform", "wechat", "appId", "wx1"));
        assertEquals(false, call("isInstalled", "platform", "wechat"));
        assertEquals("LOGIN_FAILED", call("login", "platform", "wechat"));
    }

    @Test
    public void initNeedsAllThreeIds() {
        assertEquals("success", call("init", "douyinAppId", "key", "wechatAppId", "wx1", "qqAppId", "101"));
        assertEquals("INIT_FAILED", call("init", "douyinAppId", "key", "wechatAppId", "wx1"));
    }

    @Test
    public void qqLoginSendsAnswerFieldsEvent() {
        install(Tencent.QQ_PACKAGE);
        assertEquals("success", call("initPlatform", "platform", "qq", "appId", "101"));
        assertEquals(true, call("isInstalled", "platform", "qq"));
        assertEquals("success", call("login", "platform", "qq"));
        // ret 0 means success, so the parsed JSON goes to onComplete and the event carries its
        // fields, such as openid.
        Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0,\"openid\":\"OPEN1\"}");
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        assertTrue(binding.onActivityResult(requestCode, Activity.RESULT_OK, answer));
        assertEquals("qq", events.get(0).get("platform"));
        assertEquals(true, events.get(0).get("success"));
        assertEquals("OPEN1", events.get(0).get("openid"));
    }

    @Test
    public void qqCancelIsAnErrorEvent() {
        call("initPlatform", "platform", "qq", "appId", "101");
        call("login", "platform", "qq");
        // RESULT_CANCELED with null data makes onActivityResultData call onCancel, which the event
        // reports as errorCode -2.
        assertTrue(binding.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_CANCELED, null));
        assertEquals(false, events.get(0).get("success"));
        assertEquals(-2, events.get(0).get("errorCode"));
    }
}
