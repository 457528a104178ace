package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for WeChat's shared message (see IWXAPI).
 */
public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
