package com.dalvaza.installer.model.remote.intercepter

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/*
* For POST and PUT requests to the activations API, the interceptor sets
* check_existing_owner and check_existing_host to true in the "system" form field
* */
class ActivationApiInterceptor : Interceptor {

    companion object {
        /**
         * Matches any URL with "/activations/" and digits followed by "?" or "/", so a bare
         * ".../activations/12" without a trailing character is not rewritten.
         */
        private const val SITE_LEVEL_ACTIVATIONS_API_REGEX = "^.*/activations/[0-9]*[?/].*$"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val requestUrl = request.url.toString()
        if (isMethodPostOrPut(request) && isActivationApi(requestUrl)) {
            // Only the "system" field is parsed as JSON; all other fields are copied across
            // unchanged.
            request = updateBodyFor(request, "system") { jsonData ->
                jsonData.put("check_existing_owner", true)
                jsonData.put("check_existing_host", true)
                jsonData
            }
        }
        return chain.proceed(request)
    }

    private fun isMethodPostOrPut(request: Request): Boolean {
        return request.method == "POST" || request.method == "PUT"
    }

    private fun isActivationApi(url: String): Boolean {
        return url.matches(SITE_LEVEL_ACTIVATIONS_API_REGEX.toRegex())
    }

    private fun updateBodyFor(
        request: Request, fieldName: String,
        block: (jsonData: JSONObject) -> JSONObject
    ): Request {
        try {
            // Create new post parameters
            val formBuilder = FormBody.Builder()
            // If this is a FormBody (which it should be), we read out the values from the body.
            if (request.body is FormBody) {
                val body = request.body as FormBody?
                for (i in 0 until body!!.size) {
                    val name = body.encodedName(i)
                    var value = body.encodedValue(i)
                    value = URLDecoder.decode(
                        value, StandardCharsets.UTF_8.name()
                    )
                    if (name == fieldName) {
                        // A value that is not valid JSON throws here, and the catch below sends
                        // the request unchanged.
                        value = block.invoke(JSONObject(value)).toString()
                    }
                    formBuilder.addEncoded(
                        name, URLEncoder.encode(
                            value,
                            StandardCharsets.UTF_8.name()
                        )
                    )
                }
                // Building the new request
                val newRequestPostDataParams = formBuilder.build()
                // Method is kept, so PUT stays PUT with the rebuilt body.
                return request.newBuilder()
                    .method(request.method, newRequestPostDataParams)
                    .build()
            }
            // Non-form bodies, including a null body, take this path and fall back to the
            // unchanged request.
            throw Exception("got null when building new request")
        } catch (exception: Exception) {
            // The original request is sent unchanged when its body cannot be rewritten
        }
        return request
    }
}
