/*
 * Forwards the result of a single WebView ValueCallback to one of three static cookie handlers,
 * chosen by the actionId fixed at construction. The value received is cast to Boolean and passed
 * along with the stored url and the target and extra objects. Ids 0 and 1 expect a HashMap target
 * with a Function0 extra; any other id expects a CookieManager target with a LoginResponse extra.
 */
package com.dalvaza.installer.model.remote;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.dalvaza.installer.model.data.LoginResponse;
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;

public final class WebValueCallback implements ValueCallback {
    public final int actionId;
    public final Object target;
    public final String url;
    public final Object extra;

    /**
     * Arguments come in the order id, url, target, extra, which is not the field order, so callers
     * must not swap the url and target.
     */
    public WebValueCallback(int i, String str, Object obj, Object obj2) {
        this.actionId = i;
        this.target = obj;
        this.url = str;
        this.extra = obj2;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        // A target or extra that does not match the actionId's case fails with ClassCastException
        // here, when the value arrives rather than at construction.
        switch (this.actionId) {
            case 0:
                WebUtils.setCookiesFromMap((HashMap) this.target, this.url, (Function0) this.extra, (Boolean) obj);
                return;
            case 1:
                WebUtils.invokeCallbackOnLastCookie((HashMap) this.target, this.url, (Function0) this.extra, (Boolean) obj);
                return;
            default:
                ArrayBuilderActivity.setSessionCookies((CookieManager) this.target, this.url, (LoginResponse) this.extra, (Boolean) obj);
                return;
        }
    }
}
