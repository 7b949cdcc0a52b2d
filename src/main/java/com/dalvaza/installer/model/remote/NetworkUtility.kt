/*
 * Provides stateless helpers for the networking layer: loading a bundled country list, building an
 * OkHttp certificate pinner from key hashes in the app config, checking the active network's
 * transport, and turning API results into LiveData updates. Everything lives in a companion
 * object, so no instance is needed and no state is kept beyond what Android system services and
 * ITKAppConfig return. getCertificatePinner throws when no usable pin exists, so its caller must
 * decide how to proceed without one.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.CountriesResponse
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.EnvoyHelper
import okhttp3.CertificatePinner
import okhttp3.Headers
import timber.log.Timber
import java.io.IOException
import java.nio.charset.Charset
import java.util.Collections

class NetworkUtility {

    companion object {

        /**
         * Returns null when context is null or the asset cannot be opened or read, but other
         * exceptions, such as a parse failure, are not caught. The whole file is read in a single
         * call sized by available(), parsed with the shared Gson instance, and then sorted by name
         * in place.
         */
        fun fetchCountries(context: Context?): CountriesResponse? =
            context?.run {
                try {
                    val inputStream = assets.open("countries.json")
                    val buffer = ByteArray(inputStream.available())
                    inputStream.read(buffer)
                    inputStream.close()
                    ServerHelper.gson.fromJson(
                        String(buffer, Charset.defaultCharset()),
                        CountriesResponse::class.java
                    ).apply {
                        Collections.sort(countries) { a, b -> compareCountriesByName(a, b) }
                    }
                } catch (e: IOException) {
                    Timber.e("Exception : ${e.localizedMessage}")
                    null
                }

            }

        private fun addPins(certificatePinBuilder: CertificatePinner.Builder, keyHash: String) {
            // Puts the hash in OkHttp's pin format: "abc=" becomes "sha256/abc=", and
            // "sha256/abc=" is left as it is, so config entries may carry the prefix or omit it.
            val sha = if (keyHash.startsWith("sha256/")) keyHash
            else "sha256/$keyHash"
            // In OkHttp, a "*." pattern covers exactly one subdomain level, so this pin does not
            // apply to the bare domain or to deeper subdomains.
            certificatePinBuilder.add("*.mivinix.com", sha)
        }

        private fun compareCountriesByName(
            a: CountriesResponse.Country?,
            b: CountriesResponse.Country?
        ): Int {
            // A null country, or a null name in a, compares as equal (0), and a null b or b.name
            // counts as the empty string. compareTo is case-sensitive, so "Zambia" sorts before
            // "albania" because 'Z' comes before 'a'.
            a?.run {
                name?.let { str1 ->
                    return str1.compareTo(b?.name ?: "")
                }
            }
            return 0
        }

        @Throws(IllegalStateException::class)
        fun getCertificatePinner(context: Context): CertificatePinner {
            val builder = CertificatePinner.Builder()

            // This is the current time in whole seconds since the epoch, compared directly with
            // oneMonthPriorExpiryDate, so that field must use the same unit. A key stays usable up
            // to and including its cutoff second.
            val simpleDateFormat = System.currentTimeMillis() / 1000
            val publicKeyList = ITKAppConfig.createInstance(context.applicationContext)

            if (publicKeyList != null && publicKeyList.enlightenPublicKeys != null) {
                for (key in publicKeyList.enlightenPublicKeys) {
                    if (simpleDateFormat <= key.oneMonthPriorExpiryDate && key.level == "leaf") {
                        addPins(builder, key.keyHash)
                    }
                }

                // Intermediate keys are used only when no leaf key is still usable. For example,
                // with now at 1000, a leaf cutoff of 900 and an intm cutoff of 2000, the leaf pass
                // leaves the builder empty, so the intm hash is pinned instead.
                if (builder.pins.size == 0) {
                    for (key in publicKeyList.enlightenPublicKeys) {
                        if (simpleDateFormat <= key.oneMonthPriorExpiryDate && key.level == "intm") {
                            addPins(builder, key.keyHash)
                        }
                    }
                }

            } else {
                throw IllegalStateException("No Public key Hash found to pin!")
            }

            if (builder.pins.size < 1) {
                throw IllegalStateException("All Public keys Hash are expired!")
            }

            return builder.build()
        }

        fun isDeviceOnLine(context: Context?): Boolean {

            val connectionManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            var isConnected = false

            // On API 23 and above, the active network must have the INTERNET capability. Wi-Fi or
            // cellular then counts as online unless EnvoyHelper reports AP mode, while other
            // transports fall back to activeNetworkInfo. A null context, manager or capabilities
            // object leaves the result false.
            if (Build.VERSION.SDK_INT >= 23) {
                //For M and Higher os versions

                connectionManager?.run {

                    getNetworkCapabilities(activeNetwork)?.run {
                        //If Device is Connected to EnvoyAp Mode
                        if (hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {

                            if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            ) {

                                isConnected = !EnvoyHelper.isConnectedViaAPMode(context)
                            } else {
                                isConnected = activeNetworkInfo?.isConnected ?: false
                            }
                        }
                    }
                }
            } else {
                //API Less then M

                connectionManager?.run {
                    // Below API 23, connected Wi-Fi returns straight away using the AP-mode check,
                    // and connected mobile returns true. A disconnected Wi-Fi or mobile network,
                    // or any other type, falls through to the generic isConnected flag.
                    activeNetworkInfo?.run {

                        if (type == ConnectivityManager.TYPE_WIFI) {
                            getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.let { wifiNetwork ->
                                if (wifiNetwork.isConnected) {

                                    return !EnvoyHelper.isConnectedViaAPMode(context)
                                }
                            }

                        } else if (type == ConnectivityManager.TYPE_MOBILE) {
                            getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.let { networkInfo ->

                                if (networkInfo.isConnected) {
                                    return true
                                }
                            }

                        }
                        isConnected = activeNetworkInfo?.isConnected ?: false
                    }
                }
            }

            return isConnected
        }

        fun isDeviceConnectedViaCellular(context: Context?): Boolean {

            val connectionManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            var isConnectedViaCellular = false

            if (Build.VERSION.SDK_INT >= 23) {
                //For M and Higher os versions

                connectionManager?.run {

                    getNetworkCapabilities(activeNetwork)?.run {

                        // Only the transport is checked, not internet capability or AP mode, so
                        // this can be true while isDeviceOnLine returns false.
                        if (hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            isConnectedViaCellular = true
                        }
                    }
                }
            } else {
                //API Less then M

                connectionManager?.run {
                    activeNetworkInfo?.run {

                        if (type == ConnectivityManager.TYPE_MOBILE) {
                            isConnectedViaCellular = true

                        }
                    }
                }
            }

            return isConnectedViaCellular
        }

        fun isDeviceConnectedViaWifi(context: Context?): Boolean {

            val connectionManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            var isConnectedViaCellular = false

            if (Build.VERSION.SDK_INT >= 23) {
                //For M and Higher os versions

                connectionManager?.run {

                    getNetworkCapabilities(activeNetwork)?.run {

                        if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            isConnectedViaCellular = true
                        }
                    }
                }
            } else {
                //API Less then M

                if (connectionManager?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI) {

                    isConnectedViaCellular = true
                }
            }

            return isConnectedViaCellular
        }

        fun <T> getCallback(
            isLoading: MutableLiveData<Boolean>,
            error: MutableLiveData<String>,
            data: MutableLiveData<T>,
            networkCallBack: NetworkCallBack
        ): ApiCallback<T> {
            // Both callbacks assign LiveData.value, which must happen on the main thread.
            // isLoading is only cleared here and never set to true.
            return object : ApiCallback<T>() {

                override fun onSuccess(response: T?, headers: Headers) {
                    isLoading.value = false
                    // data is set before onComplete, so a listener reacting to success already
                    // sees the new value, which may be null.
                    data.value = response
                    networkCallBack.onComplete(true)
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    isLoading.value = false
                    // An empty error message leaves error unchanged, so an earlier message stays
                    // visible, but onComplete(false) still fires.
                    ServerHelper.getErrorResponse(response).takeIf { it.isNotEmpty() }?.let { error.value = it }
                    networkCallBack.onComplete(false)
                }
            }
        }
    }

    interface NetworkCallBack {

        fun onComplete(isSuccess: Boolean)
    }
}
