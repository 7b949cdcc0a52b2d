/*
 * Builds the EssPoller from a Context through CommonProvidesModule.INSTANCE. The static
 * providesESSPoller() lets callers supply the Context themselves instead of going through
 * contextProvider.
 */
package com.dalvaza.installer.di;

import android.content.Context;

import com.dalvaza.installer.utils.essupdate.EssPoller;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommonProvidesModule_ProvidesESSPollerFactory implements Provider<EssPoller> {
  private final Provider<Context> contextProvider;

  public CommonProvidesModule_ProvidesESSPollerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EssPoller get() {
    // The Context comes from the injected provider on each call, and a null poller from the module
    // throws a NullPointerException.
    return providesESSPoller(contextProvider.get());
  }

  public static EssPoller providesESSPoller(Context context) {
    return Preconditions.checkNotNullFromProvides(CommonProvidesModule.INSTANCE.providesESSPoller(context));
  }
}
