/*
 * Handles the login API result. On success it reads session_id from the response map, stores it as
 * the Enlighten session in the preferences and reports (true, sessionId) to onLoginCompletion. On
 * error it logs the status code and reports (false, null).
 */
package com.dalvaza.installer.utils.service;

import android.content.Context;

import com.dalvaza.installer.model.local.preference.PreferencesManager;
import com.dalvaza.installer.model.remote.ApiCallback;

import java.util.HashMap;

import kotlin.jvm.functions.Function2;

import okhttp3.Headers;

import timber.log.Timber;

public final class LoginCallback extends ApiCallback {

    public final Function2 onLoginCompletion;
    public final Context context;

    public LoginCallback(Function2 onLoginCompletion, Context context){
        this.onLoginCompletion = onLoginCompletion;
        this.context = context;
    }

    @Override
    public void onError(int statusCode, Object error, Headers headers) {
        Timber.TREE_OF_SOULS.i("Login Json Failure - " + statusCode, new Object[0]);
        onLoginCompletion.invoke(false, null);
    }

    @Override
    public void onSuccess(Object response, Headers headers) {
        Object obj = response;
        // A response that is not a HashMap throws ClassCastException before the callback runs, and
        // a null response leaves sessionId null.
        HashMap jsonObject = (HashMap) obj;
        String sessionId = null;
        if(jsonObject != null){
            sessionId = (String) jsonObject.get("session_id");
        }

        PreferencesManager pref = PreferencesManager.Companion.getInstance(context);
        if(pref != null){
            pref.setEnlightenSession(sessionId);  //ENLIGHTEN SESSION
        }
        // Success is reported as true even when the preferences instance or session_id is missing,
        // so the second argument can still be null.
        onLoginCompletion.invoke(true, sessionId);
    }
}
