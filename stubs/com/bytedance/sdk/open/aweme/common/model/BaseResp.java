// Stand-in for the Douyin OpenSDK's BaseResp.
package com.bytedance.sdk.open.aweme.common.model;

public class BaseResp {
    /** 0 on success. */
    public int errorCode;
    public String errorMsg;
}
