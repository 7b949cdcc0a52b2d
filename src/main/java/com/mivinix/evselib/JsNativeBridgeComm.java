/*
 * Connects native code with the page in a WebView. It decodes Base64-wrapped, URL-encoded JSON
 * sent by the page and Base64-encodes strings going back. It also builds "javascript:name(args)"
 * URLs, quoting each argument as a JavaScript string, and loads them into the WebView either on
 * the calling thread or on an Activity's UI thread. One shared instance holds the WebView, while
 * the static jsFunction helpers delegate to Utils.
 */
package com.mivinix.evselib;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsNativeBridgeComm {
    private static final String CHARSET = StandardCharsets.UTF_8.name();
    private static JsNativeBridgeComm self = null;
    public final static String TAG = "JsNativeBridgeComm";
    public WebView webView;

    private JsNativeBridgeComm(WebView webView) {
        this.webView = webView;
    }

    private JsNativeBridgeComm() {}

    /**
     * Each argument becomes a quoted literal followed by a comma, and the final comma is removed,
     * e.g. ("a","b") gives "a","b" with quotes; no arguments give an empty string.
     */
    private String argsListtoParam(String... args) {
        StringBuilder argsString = new StringBuilder();
        for (String arg : args) {
            argsString.append(jsStringLiteral(arg));
            argsString.append(",");
        }
        if (args.length > 0) {
            argsString.delete(argsString.length() - 1, argsString.length());
        }
        return argsString.toString();
    }

    private static String jsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    public static String decodeURIComponent(String s) {
        try {
            // URLDecoder also turns '+' into a space; UTF-8 is always supported, so the wrapped
            // exception is not expected.
            return URLDecoder.decode(s, CHARSET);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static JsNativeBridgeComm getInstance(WebView webView) {
        Log.d(TAG, "getInstance");
        // The WebView argument is used only on the first call; later calls return the existing
        // instance unchanged.
        if (self == null) {
            self = new JsNativeBridgeComm(webView);
        }

        return self;
    }
    public static JSONObject getJsonFromuri(String uri) {
        // Base64-decodes the input, builds a string with the platform charset, URL-decodes it and
        // parses JSON; malformed JSON returns null.
        final String uriStr = decodeURIComponent((new String(Base64.decode(uri.getBytes(), Base64.DEFAULT))));

        JSONObject data = null;
        try {
            data = new JSONObject(uriStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void jsFunction(WebView webView, String responseParam, String funcName){
        Utils.jsFunction(webView, responseParam, funcName);
    }

    public static void jsFunction(WebView webView, final String errorParam, final String responseParam, final String funcName){
        Utils.jsFunction(webView,errorParam,responseParam,funcName);
    }

    public static void jsObjFunction(WebView webView, JSONArray link, String errorParam, final String funcName){
        Utils.jsObjFunction(webView,link,errorParam,funcName);
    }

    public static String urlReadyString(String inputStr) {
        String str = "";
        // Null is treated like an empty string; Base64.DEFAULT inserts line breaks in long output
        // and ends it with a newline.
        if (TextUtils.isEmpty(inputStr)) {
            str = "";
        } else {
            str = inputStr;
        }
        return (Base64.encodeToString(str.getBytes(), Base64.DEFAULT));
    }

    public void deleteInstance(){
        if(webView != null){
            webView = null;
        }

        if(self != null){
            self = null;
        }
    }

    public void makeApiCallback(String apiFullName, String... args) {
        StringBuilder url = new StringBuilder("javascript:");
        url.append(apiFullName).append("(").append(argsListtoParam(args)).append(")");
        // loadUrl runs on the caller's thread, so this overload must be called on the UI thread;
        // the Activity overload posts the call there.
        webView.loadUrl(url.toString());
    }

    public void makeApiCallback(Activity activity, String apiFullName, String... args) {
        StringBuilder url = new StringBuilder("javascript:");
        url.append(apiFullName).append("(").append(argsListtoParam(args)).append(")");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url.toString());
            }
        });
    }
}
