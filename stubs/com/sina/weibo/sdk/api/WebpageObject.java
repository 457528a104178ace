package com.sina.weibo.sdk.api;

/**
 * Stand-in for Weibo's shared web page (see IWBAPI).
 */
public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
}
