// Stand-in for the Douyin OpenSDK's IApiEventHandler.
package com.bytedance.sdk.open.aweme.common.handler;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Douyin's handler also declares onReq and onErrorIntent; this stub has only onResp.
 */
public interface IApiEventHandler {
    void onResp(BaseResp resp);
}
