package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's open-mini-program request (see IWXAPI).
 */
public final class WXLaunchMiniProgram {

    /**
     * WeChat's own Req checks its fields before sending and refuses an empty userName; this stub
     * has no such check.
     */
    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public int getType() {
            return 19;
        }
    }
}
