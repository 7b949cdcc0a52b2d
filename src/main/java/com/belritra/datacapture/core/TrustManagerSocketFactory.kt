/*
 * Joins the given trust managers into one, builds a TLS socket factory that checks server
 * certificates through it, and switches acceptance of expired certificates on or off for the
 * members that support it.
 */
package com.belritra.datacapture.core

import com.belritra.datacapture.core.internal.module.https.trusts.AllowExpiredCertificatesTrustManager
import com.belritra.datacapture.core.internal.module.https.trusts.ExtendedX509TrustManager
import com.belritra.datacapture.core.internal.module.https.trusts.JoinedTrustManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

internal class TrustManagerSocketFactory(
    private vararg val trustManagers: ExtendedX509TrustManager
) : TrustManagerProvider {
    /**
     * Must be declared before socketFactory, since that initializer reads it.
     */
    val joinedTrustManager: JoinedTrustManager = JoinedTrustManager(*trustManagers)

    override fun getTrustManager(): ExtendedX509TrustManager = joinedTrustManager

    private val socketFactory: SSLSocketFactory =
        SSLContext.getInstance("TLS").apply {
            // Null key managers and a null random source leave those parts to the platform's
            // defaults.
            init(null, arrayOf(joinedTrustManager), null)
        }.socketFactory

    override fun getSocketFactory(): SSLSocketFactory = socketFactory

    override fun setAllowInsecure(value: Boolean) {
        // Only the managers passed in that are of this type are changed; the others are left as
        // they are.
        trustManagers.filterIsInstance<AllowExpiredCertificatesTrustManager>().forEach {
            it.setAllowExpired(value)
        }
    }
}
