package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's WXWebpageObject: a web page to share, by its URL.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
