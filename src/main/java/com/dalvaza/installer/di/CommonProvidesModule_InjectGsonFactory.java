/*
 * Hands out the Gson built by CommonProvidesModule.INSTANCE, with no inputs. A null from the
 * module raises a NullPointerException.
 */
package com.dalvaza.installer.di;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommonProvidesModule_InjectGsonFactory implements Provider<Gson> {
  @Override
  public Gson get() {
    return injectGson();
  }

  public static Gson injectGson() {
    return Preconditions.checkNotNullFromProvides(CommonProvidesModule.INSTANCE.injectGson());
  }
}
