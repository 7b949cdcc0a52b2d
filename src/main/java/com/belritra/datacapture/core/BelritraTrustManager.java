/*
 * An X.509 trust manager that passes the default trust manager from DefaultTrustManagers to its
 * wrapper base class.
 */
package com.belritra.datacapture.core;

import com.belritra.datacapture.core.internal.module.https.trusts.WrapperX509TrustManager;

public final class BelritraTrustManager extends WrapperX509TrustManager {
    public BelritraTrustManager() {
        super(DefaultTrustManagers.defaultTrustManager());
    }
}
