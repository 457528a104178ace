package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for WeChat's answer handler (see IWXAPI.handleIntent).
 */
public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
