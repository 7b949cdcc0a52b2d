/*
 * Returns the SessionAndTokenManager from NetworkModule.INSTANCE with no inputs. get() only
 * forwards to the static method, and a null result raises a NullPointerException.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.model.remote.SessionAndTokenManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_InjectSessionAndTokenManagerFactory implements Provider<SessionAndTokenManager> {
  @Override
  public SessionAndTokenManager get() {
    return injectSessionAndTokenManager();
  }

  public static SessionAndTokenManager injectSessionAndTokenManager() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.injectSessionAndTokenManager());
  }
}
