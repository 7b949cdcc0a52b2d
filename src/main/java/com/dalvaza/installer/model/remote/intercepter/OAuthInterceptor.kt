package com.dalvaza.installer.model.remote.intercepter

import android.content.Context

import com.dalvaza.installer.model.local.preference.PreferencesManager

import java.io.IOException

import oauth.signpost.exception.OAuthException
import oauth.signpost.http.HttpRequest

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer

/**
 * Interceptor for signing OkHttp requests using OAuth
 */
internal class OAuthInterceptor(private val mContext: Context, private val mConsumer: OkHttpOAuthConsumer) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // A request that already carries an Authorization header goes through unchanged, so OAuth
        // signing never overwrites another scheme.
        if (request.header("Authorization") != null) {
            // If the request already have an authorization (eg. Basic auth), don't sign it
            return chain.proceed(request)
        }

        val preferencesManager = PreferencesManager.getInstance(mContext)
        // Without a logged-in session the token and secret are cleared, so a request never gets
        // signed with a previous user's credentials.
        if (preferencesManager != null && preferencesManager.isLoggedIn) {
            mConsumer.token = preferencesManager.token
            mConsumer.messageSigner.tokenSecret = preferencesManager.tokenSecret
        } else {
            mConsumer.token = null
            mConsumer.messageSigner.tokenSecret = null
        }

        // The consumer is shared by all requests, and sign reads its token state, so signing is
        // serialized on it.
        try {
            // Sign while holding the consumer's lock
            val sign: HttpRequest =
                synchronized(mConsumer) { mConsumer.sign(mConsumer.wrap(request)) }
            return chain.proceed(sign.unwrap() as Request)

        } catch (e: OAuthException) {
            // Signing failures are rethrown as IOException because intercept may only throw that
            // type to OkHttp.
            throw IOException("Could not sign request", e)
        }

    }
}
