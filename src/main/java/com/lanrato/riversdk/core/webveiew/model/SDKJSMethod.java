package com.lanrato.riversdk.core.webveiew.model;

/**
 * The object the web view injects into its page under the inject name; subclasses declare the
 * methods the page calls (@JavascriptInterface).
 */
public class SDKJSMethod {
}
