/*
 * Builds EnvoyTariffApiCallAdapterImpl objects for dependency injection. create wraps a provider
 * of DynamicTariffHelper. Each get call pulls a helper from that provider and hands it to
 * newInstance, which only calls the adapter's constructor. Callers that already hold a helper can
 * call newInstance directly and skip the provider.
 */
package com.dalvaza.installer.model.remote;

import com.dalvaza.installer.model.DynamicTariffHelper;

import javax.inject.Provider;

public final class EnvoyTariffApiCallAdapterImpl_Factory implements Provider {
  private final Provider<DynamicTariffHelper> dynamicTariffHelperProvider;

  public EnvoyTariffApiCallAdapterImpl_Factory(
      Provider<DynamicTariffHelper> dynamicTariffHelperProvider) {
    this.dynamicTariffHelperProvider = dynamicTariffHelperProvider;
  }

  @Override
  public EnvoyTariffApiCallAdapterImpl get() {
    // The provider is queried on every get, so whether adapters share one helper depends on how
    // that provider is scoped.
    return newInstance(dynamicTariffHelperProvider.get());
  }

  public static EnvoyTariffApiCallAdapterImpl_Factory create(
      Provider<DynamicTariffHelper> dynamicTariffHelperProvider) {
    return new EnvoyTariffApiCallAdapterImpl_Factory(dynamicTariffHelperProvider);
  }

  public static EnvoyTariffApiCallAdapterImpl newInstance(DynamicTariffHelper dynamicTariffHelper) {
    return new EnvoyTariffApiCallAdapterImpl(dynamicTariffHelper);
  }
}
