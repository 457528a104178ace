package com.sina.weibo.sdk.api;

/**
 * Stand-in for Weibo's shared text (see IWBAPI).
 */
public class TextObject {

    public String text;
}
