/*
 * Supplies an extended X.509 trust manager and an SSL socket factory, and accepts a flag that
 * allows insecure connections.
 */
package com.belritra.datacapture.core;

import com.belritra.datacapture.core.internal.module.https.trusts.ExtendedX509TrustManager;

import javax.net.ssl.SSLSocketFactory;

public interface TrustManagerProvider {
    ExtendedX509TrustManager getTrustManager();

    SSLSocketFactory getSocketFactory();

    void setAllowInsecure(boolean allow);
}
