/*
 * Creates the Ktor HttpClient from a Context through NetworkModule.INSTANCE. The Context is
 * resolved from contextProvider on each get(), and a null client is rejected with a
 * NullPointerException.
 */
package com.dalvaza.installer.di;

import android.content.Context;

import dagger.internal.Preconditions;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

public final class NetworkModule_InjectKtorOkHttpClientFactory implements Provider<HttpClient> {
  private final Provider<Context> contextProvider;

  public NetworkModule_InjectKtorOkHttpClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HttpClient get() {
    return injectKtorOkHttpClient(contextProvider.get());
  }

  public static HttpClient injectKtorOkHttpClient(Context context) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.injectKtorOkHttpClient(context));
  }
}
