/*
 * Builds the app's single Ktor HTTP client on the OkHttp engine and hands out the services that
 * use it. Preferences are read once, while the client is built, to decide which optional
 * interceptors join the chain. A preference that changes later therefore only takes effect in a
 * client built afterwards. Requests pass through the OkHttp interceptors in the order they are
 * added. Gson turns bodies to and from JSON, and DefaultRequest supplies the base URL and JSON
 * headers. The notes service wraps whatever client it is given, and the other two methods return
 * existing singleton objects.
 */
package com.dalvaza.installer.di

import android.content.Context

import com.dalvaza.installer.core.data.utils.gson.DeserializationExclusionStrategy
import com.dalvaza.installer.core.data.utils.gson.SerializationExclusionStrategy
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.model.remote.intercepter.AdminAccessInterceptor
import com.dalvaza.installer.model.remote.intercepter.ErrorInterceptor
import com.dalvaza.installer.model.remote.intercepter.LocalizationInterceptor
import com.dalvaza.installer.model.remote.intercepter.OAuth2Authenticator
import com.dalvaza.installer.model.remote.intercepter.OAuth2Interceptor
import com.dalvaza.installer.model.remote.intercepter.OauthPasswordExpiryInterceptor
import com.dalvaza.installer.model.remote.intercepter.SecondaryLoginInterceptor
import com.dalvaza.installer.view.systems.daltenor.notes.NotesApiEndPointsService
import com.facebook.stetho.okhttp3.StethoInterceptor

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.gson.gson

import java.util.concurrent.TimeUnit

/**
 * NetworkModule - Ktor-based implementation
 *
 * Using Ktor with io.ktor:ktor-client-okhttp engine.
 */
object NetworkModule {

    /**
     * Ktor HTTP Client with OkHttp engine and various interceptors
     */
    fun injectKtorOkHttpClient(context: Context): HttpClient {
        // getInstance may return null, so the safe call plus "== true" turns a missing manager
        // into false and leaves Stetho off.
        val devPreferencesManager = DevPreferencesManager.getInstance(context)
        val enableStetho = devPreferencesManager?.enableStethoForEnlightenApis == true
        
        // Everything inside this block is configuration applied once; the returned client must be
        // reused for the settings to matter.
        return HttpClient(OkHttp) {
            engine {
                // Configure OkHttp engine
                config {
                    // The same ServerHelper.TIME_OUT value, in seconds, bounds connecting, reading
                    // and writing. The authenticator below is what OkHttp consults when a response
                    // asks for authentication, such as a 401.
                    followRedirects(true)
                    readTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                    writeTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                    connectTimeout(ServerHelper.TIME_OUT, TimeUnit.SECONDS)
                    // Add authenticator
                    authenticator(OAuth2Authenticator(context))
                }
                
                // Add interceptors to OkHttp client
                addInterceptor(LocalizationInterceptor())
                
                // Add dev preferences interceptors
                val devPreferences = DevPreferencesManager.getInstance(context)
                // Application interceptors run in the order they are added, and responses come
                // back in the reverse order. So LocalizationInterceptor sees each request first,
                // and OauthPasswordExpiryInterceptor sees it last before the network. The admin
                // interceptor joins only if viewAdminSystems was true at build time; a null
                // manager counts as false.
                if (devPreferences?.viewAdminSystems == true) {
                    addInterceptor(AdminAccessInterceptor())
                }
                
                // Add secondary login interceptor if needed
                val prefsManager = PreferencesManager.getInstance(context)
                // The email is read through a second getInstance call and is passed on as is, even
                // if it is null.
                if (prefsManager?.isSecondaryAccountLoggedIn == true) {
                    addInterceptor(
                        SecondaryLoginInterceptor(
                            PreferencesManager.getInstance(context)?.secondaryUserEmail
                        )
                    )
                }
                
                // Add OAuth2 interceptor
                addInterceptor(OAuth2Interceptor(context))
                
                // Add error interceptor
                addInterceptor(ErrorInterceptor(context))
                
                // Add password expiry interceptor
                addInterceptor(OauthPasswordExpiryInterceptor())
                
                // Conditionally add Stetho
                if (enableStetho) {
                    // As a network interceptor it runs after all the application interceptors and
                    // sees each request actually sent, including redirect follow-ups.
                    addNetworkInterceptor(StethoInterceptor())
                }
            }
            
            // Install JSON serialization/deserialization
            install(ContentNegotiation) {
                gson {
                    // Lenient mode lets Gson accept JSON that strict parsing rejects, such as
                    // unquoted names.
                    setLenient()
                    // Pretty printing makes serialized request bodies indented across several
                    // lines instead of compact.
                    setPrettyPrinting()
                    // These custom strategies decide which fields Gson skips, one set for reading
                    // and one for writing.
                    addDeserializationExclusionStrategy(DeserializationExclusionStrategy())
                    addSerializationExclusionStrategy(SerializationExclusionStrategy())
                }
            }
            
            // Install Logging plugin
            install(Logging) {
                logger = object : Logger {
                    override fun log(message: String) {
                        // Messages are discarded
                    }
                }
                // ALL asks for headers and bodies of every request and response to be formatted,
                // even though the logger above drops each message.
                level = LogLevel.ALL
            }
            
            // Install ResponseObserver
            install(ResponseObserver) {
                onResponse { response ->
                }
            }
            
            // Install DefaultRequest for common configuration
            install(DefaultRequest) {
                // The cloud's address from ServerHelper (its scheme, host and port, as the cloud
                // setting gives them); requests with a relative URL resolve against it.
                url(ServerHelper.getHost(context) + "/")
                
                // Set default headers
                header(HttpHeaders.ContentType, ContentType.Application.Json)
                // Together with the Content-Type default above, this marks every request as both
                // sending and expecting JSON.
                header(HttpHeaders.Accept, ContentType.Application.Json)
            }
            
            // Install HttpResponseValidator
            HttpResponseValidator {
                // The status is read, but no response is rejected here
                validateResponse { response ->
                    response.status.value
                }
                
                // Handle request exceptions
                handleResponseExceptionWithRequest { exception, request ->
                    if (exception is ClientRequestException) {
                        // For a client error carrying a 404 status, the handler returns at once
                        // without any further handling.
                        val response = exception.response
                        if (response.status == HttpStatusCode.NotFound) {
                            return@handleResponseExceptionWithRequest
                        }
                    }
                }
            }
        }
    }

    /**
     * Inject Ktor-based NotesApiEndPointsService
     */
    fun injectNotesApiEndPoints(
        client: HttpClient
    ): NotesApiEndPointsService {
        // A new wrapper is created on each call, but every wrapper shares the client passed in,
        // with its interceptors and settings.
        return NotesApiEndPointsService(client)
    }

    /**
     * Inject ApiClientHelper singleton
     */
    fun injectApiClientHelper(): ApiClientHelper {
        // ApiClientHelper is a Kotlin object, so each call returns the same instance.
        return ApiClientHelper
    }

    /**
     * Inject SessionAndTokenManager singleton
     */
    fun injectSessionAndTokenManager(): SessionAndTokenManager {
        // SessionAndTokenManager is also an object, so every caller shares one instance and its
        // state.
        return SessionAndTokenManager
    }
}
