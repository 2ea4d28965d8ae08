// Stand-in for the Douyin OpenSDK's Authorization.
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static class Request {
        public String scope;
        public String state;
        /** The caller's activity that Douyin answers into. */
        public String callerLocalEntry;
    }

    public static class Response extends BaseResp {
        public static final String KEY_ERROR_CODE = "douyin_error_code";

        public String authCode;
        public String state;
        public String grantedPermissions;

        public Response() {}

        public Response(Bundle bundle) {
            errorCode = bundle.getInt(KEY_ERROR_CODE);
            errorMsg = bundle.getString("douyin_error_msg");
            authCode = bundle.getString("douyin_auth_code");
            state = bundle.getString("douyin_state");
            grantedPermissions = bundle.getString("douyin_granted_permissions");
        }

        public void toBundle(Bundle bundle) {
            bundle.putInt(KEY_ERROR_CODE, errorCode);
            bundle.putString("douyin_error_msg", errorMsg);
            bundle.putString("douyin_auth_code", authCode);
            bundle.putString("douyin_state", state);
            bundle.putString("douyin_granted_permissions", grantedPermissions);
        }
    }
}
