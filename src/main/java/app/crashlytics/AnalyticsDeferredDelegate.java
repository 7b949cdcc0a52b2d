/*
 * Adapts one AnalyticsDeferredProxy to three Crashlytics-facing interfaces: the deferred-analytics
 * handler, the event logger and the breadcrumb source. Each of the three interface methods
 * forwards its arguments to a static method on AnalyticsDeferredProxy, passing the stored proxy
 * first.
 */
package app.crashlytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class AnalyticsDeferredDelegate implements BreadcrumbSource, AnalyticsEventLogger, Deferred.DeferredHandler {
    /**
     * Set once in the constructor and never reassigned; every forwarded call acts on this
     * instance.
     */
    public final AnalyticsDeferredProxy proxy;

    public AnalyticsDeferredDelegate(AnalyticsDeferredProxy analyticsDeferredProxy) {
        this.proxy = analyticsDeferredProxy;
    }

    @Override
    public final void handle(Provider provider) {
        AnalyticsDeferredProxy.a(this.proxy, provider);
    }

    @Override
    public final void logEvent(String str, Bundle bundle) {
        AnalyticsDeferredProxy.b(this.proxy, str, bundle);
    }

    @Override
    public final void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        AnalyticsDeferredProxy.c(this.proxy, breadcrumbHandler);
    }
}
