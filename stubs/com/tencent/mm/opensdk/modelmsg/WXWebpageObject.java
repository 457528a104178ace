package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for WeChat's shared web page (see IWXAPI).
 */
public class WXWebpageObject {

    public String webpageUrl;
}
