/*
 * Returns the ApiClientHelper built by NetworkModule.INSTANCE, with no inputs. A null from the
 * module fails with a NullPointerException.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.model.remote.ApiClientHelper;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_InjectApiClientHelperFactory implements Provider<ApiClientHelper> {
  @Override
  public ApiClientHelper get() {
    return injectApiClientHelper();
  }

  public static ApiClientHelper injectApiClientHelper() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.injectApiClientHelper());
  }
}
