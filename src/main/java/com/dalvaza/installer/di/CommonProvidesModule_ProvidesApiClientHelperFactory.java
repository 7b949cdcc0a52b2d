/*
 * Produces an OAuth2ApiClientKtxHelper.OAuth2ApiClient from a Context through
 * CommonProvidesModule.INSTANCE.providesApiClientHelper. The Context is pulled from
 * contextProvider on every get().
 */
package com.dalvaza.installer.di;

import android.content.Context;

import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommonProvidesModule_ProvidesApiClientHelperFactory implements Provider<OAuth2ApiClientKtxHelper.OAuth2ApiClient> {
  private final Provider<Context> contextProvider;

  public CommonProvidesModule_ProvidesApiClientHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OAuth2ApiClientKtxHelper.OAuth2ApiClient get() {
    // Each call resolves a fresh Context and asks the module again. Any single shared client
    // therefore comes from the module or the binding scope, not from this class.
    return providesApiClientHelper(contextProvider.get());
  }

  public static OAuth2ApiClientKtxHelper.OAuth2ApiClient providesApiClientHelper(Context context) {
    return Preconditions.checkNotNullFromProvides(CommonProvidesModule.INSTANCE.providesApiClientHelper(context));
  }
}
