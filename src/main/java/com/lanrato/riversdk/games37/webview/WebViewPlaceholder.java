/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanrato.riversdk.games37.webview;

public class WebViewPlaceholder {

}
