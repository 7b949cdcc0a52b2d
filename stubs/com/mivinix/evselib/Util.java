// Stand-in for the missing helper com.mivinix.evselib.Util of the EVSE library (a renamed outside
// library that is only partly in the tree): calls the EVSE web page's JavaScript callbacks on the
// UI thread, maps activity results to the page's Bluetooth status and decodes the page's Base64 data.
package com.mivinix.evselib;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Util {
    protected Util() {
    }

    /** JSON text of any object (for example the list of Wi-Fi access points). */
    public static String convertObjectToString(Object object) {
        return new Gson().toJson(object);
    }

    /** The UTF-8 text that a Base64 string (as the web page sends device data) encodes. */
    public static String convertBase64ToString(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** 1 when Bluetooth was switched on (RESULT_OK), else 0. */
    public static int getBlePermissionStatus(int resultCode) {
        return resultCode == Activity.RESULT_OK ? 1 : 0;
    }

    /** Calls function(data); function is a prefix such as "javascript:didFindEvseBluetooth(". */
    public static void jsFunction(WebView webView, String data, String function) {
        evaluate(webView, function + literal(data) + ")");
    }

    /** Calls function(data, error). */
    public static void jsFunction(WebView webView, String data, String error, String function) {
        evaluate(webView, function + literal(data) + "," + literal(error) + ")");
    }

    /** Calls function(array, error) with the array as a JavaScript array. */
    public static void jsObjFunction(WebView webView, JSONArray data, String error, String function) {
        evaluate(webView, function + (data == null ? "null" : data.toString()) + "," + literal(error) + ")");
    }

    private static String literal(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    private static void evaluate(WebView webView, String script) {
        if (webView == null) {
            return;
        }
        webView.post(() -> webView.evaluateJavascript(script, null));
    }
}
