package com.sina.weibo.sdk.api;

/**
 * Stand-in for Weibo's share message (see IWBAPI): a text and a web page.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public WebpageObject mediaObject;
}
