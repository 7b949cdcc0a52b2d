/*
 * Returns the AbGatingManager from RepoModule.INSTANCE with no inputs. A null from the module is
 * rejected with a NullPointerException.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.utils.service.AbGatingManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_InjectABGatingManagerFactory implements Provider<AbGatingManager> {
  @Override
  public AbGatingManager get() {
    return injectABGatingManager();
  }

  public static AbGatingManager injectABGatingManager() {
    return Preconditions.checkNotNullFromProvides(RepoModule.INSTANCE.injectABGatingManager());
  }
}
