package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat's answer base (see IWXAPI): WeChat's result code and, when it gives one, its text.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
