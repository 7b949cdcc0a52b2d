/*
 * Builds DynamicTariffHelperImpl objects for dependency injection. The factory holds a Context
 * provider, and each get call takes a Context from it and makes a new helper, so nothing is cached
 * here.
 */
package com.dalvaza.installer.model;

import android.content.Context;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DynamicTariffHelperImpl_Factory implements Provider {
  private final Provider<Context> contextProvider;

  public DynamicTariffHelperImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DynamicTariffHelperImpl get() {
    return newInstance(contextProvider.get());
  }

  public static DynamicTariffHelperImpl_Factory create(Provider<Context> contextProvider) {
    return new DynamicTariffHelperImpl_Factory(contextProvider);
  }

  // Builds the helper straight from a Context that is already in hand, without going through a
  // provider.
  public static DynamicTariffHelperImpl newInstance(Context context) {
    return new DynamicTariffHelperImpl(context);
  }
}
