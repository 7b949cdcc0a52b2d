/*
 * Trust manager built from the certificates in a PEM asset, read when the object is constructed.
 */
package com.belritra.datacapture.core

import com.belritra.datacapture.core.internal.module.https.trusts.WrapperX509TrustManager

internal class PemTrustManager(
    assetName: String = "belritra.pem"
) : WrapperX509TrustManager(PemLoader.fromAssets(assetName))
