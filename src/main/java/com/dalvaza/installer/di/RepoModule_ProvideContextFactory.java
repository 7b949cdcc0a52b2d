/*
 * Passes the Context from contextProvider through RepoModule.INSTANCE.provideContext. Whatever
 * non-null Context that returns is what get() yields, and a null result throws a
 * NullPointerException.
 */
package com.dalvaza.installer.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_ProvideContextFactory implements Provider<Context> {
  private final Provider<Context> contextProvider;

  public RepoModule_ProvideContextFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Context get() {
    return provideContext(contextProvider.get());
  }

  public static Context provideContext(Context context) {
    return Preconditions.checkNotNullFromProvides(RepoModule.INSTANCE.provideContext(context));
  }
}
