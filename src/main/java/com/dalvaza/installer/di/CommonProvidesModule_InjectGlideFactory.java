/*
 * Turns a Context from the injected provider into a Glide RequestManager through
 * CommonProvidesModule.INSTANCE. get() resolves the Context on each call, and the static
 * injectGlide() accepts a Context directly. Both paths reject a null result with a
 * NullPointerException.
 */
package com.dalvaza.installer.di;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommonProvidesModule_InjectGlideFactory implements Provider<RequestManager> {
  private final Provider<Context> contextProvider;

  public CommonProvidesModule_InjectGlideFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RequestManager get() {
    return injectGlide(contextProvider.get());
  }

  public static RequestManager injectGlide(Context context) {
    return Preconditions.checkNotNullFromProvides(CommonProvidesModule.INSTANCE.injectGlide(context));
  }
}
