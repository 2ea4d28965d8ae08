/*
 * Runs WeChat sign-in through the WeChat OpenSDK. initialize only stores the app id, and each path
 * that needs the SDK builds a new IWXAPI from the stored activity and that id. login registers the
 * app and sends a SendAuth request, then answers the Result according to whether the SDK sent it.
 * The SDK's reply comes back when the plugin forwards a new intent to handleIntent, and the SDK
 * then calls onResp, which turns an auth response into an onLoginResult event. Paths that need the
 * activity give false or an error while it is null.
 */
package app.sociallogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public final class WechatManager implements IWXAPIEventHandler {

    @NonNull
    public static final String TAG = "WechatManager";

    @NonNull
    public final MethodChannel commandChannel;

    @Nullable
    public MethodChannel eventChannel;

    @Nullable
    public Activity activity;

    /**
     * Replaced on each initialize; api() and registerApp read whatever value is stored at call
     * time.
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
        this.appId = appId;
        Log.i(TAG, "WeChat manager initialized with appId: " + appId);
        // Always returns true: no SDK call is made here, so a bad id only shows up at login.
        return true;
    }

    // The IWXAPI is made from the activity, because WeChat gets no application context.
    private IWXAPI api() {
        // No instance is cached, so each call builds a new one, and login registers the app again
        // every time.
        return WXAPIFactory.createWXAPI(activity, appId);
    }

    /**
     * 检查微信是否安装
     */
    public boolean isInstalled() {
        // The activity is checked first, so api() is never built with a null activity on this
        // path.
        return activity != null && api().isWXAppInstalled();
    }

    /**
     * 处理微信登录
     */
    public void login(@NonNull String scope, @NonNull MethodChannel.Result result) {
        Log.i(TAG, "WeChat login requested with scope: " + scope);
        if (activity == null) {
            result.error("NO_ACTIVITY", "WeChat login needs an activity", null);
            return;
        }
        IWXAPI api = api();
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        // true only means the request was sent; the user's answer arrives later through
        // handleIntent and onResp.
        if (api.sendReq(req)) {
            result.success("success");
        } else {
            result.error("LOGIN_FAILED", "WeChat SDK did not send the auth request", null);
        }
    }

    /**
     * 处理微信登出
     */
    public void logout(@NonNull MethodChannel.Result result) {
        // Makes no SDK call; logout only replies success.
        result.success("success");
    }

    /**
     * 处理微信Intent
     */
    public boolean handleIntent(@NonNull Intent intent) {
        // Returns false without an activity; otherwise the SDK decides whether the intent is a
        // WeChat reply, and if so it calls onResp or onReq.
        return activity != null && api().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        // Responses other than auth responses send no event.
        if (!(resp instanceof SendAuth.Resp)) return;
        SendAuth.Resp response = (SendAuth.Resp) resp;
        Map<String, Object> event = new HashMap<>();
        event.put("platform", "wechat");
        // ERR_OK gives success true with the auth code and state; any other errCode gives success
        // false with the SDK's code and errStr.
        event.put("success", response.errCode == BaseResp.ErrCode.ERR_OK);
        if (response.errCode == BaseResp.ErrCode.ERR_OK) {
            event.put("code", response.code);
            event.put("state", response.state);
        } else {
            event.put("errorCode", response.errCode);
            event.put("errorMessage", response.errStr);
        }
        eventChannel.invokeMethod("onLoginResult", event);
    }

    // Setter methods
    public void setActivity(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void setEventChannel(@NonNull MethodChannel eventChannel) {
        this.eventChannel = eventChannel;
    }
}
