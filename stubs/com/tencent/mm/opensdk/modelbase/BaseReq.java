package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat's request base (see IWXAPI).
 */
public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
