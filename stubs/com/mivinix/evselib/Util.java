// Stand-in for the missing helper com.mivinix.evselib.Util of the EVSE library (a renamed outside
// library that is only partly in the tree): calls the EVSE web page's JavaScript callbacks on the
// UI thread and maps activity results to the page's Bluetooth status.
package com.mivinix.evselib;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {
    protected Util() {
    }

    /** JSON text of any object (for example the list of Wi-Fi access points). */
    public static String convertObjectToString(Object object) {
        return new Gson().toJson(object);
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
