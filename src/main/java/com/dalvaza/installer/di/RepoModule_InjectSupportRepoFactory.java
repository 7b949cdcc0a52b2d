/*
 * Returns the ISupportRepoInterface implementation chosen by RepoModule.INSTANCE, with no inputs.
 * A null from the module fails with a NullPointerException.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.view.support.ISupportRepoInterface;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepoModule_InjectSupportRepoFactory implements Provider<ISupportRepoInterface> {
  @Override
  public ISupportRepoInterface get() {
    return injectSupportRepo();
  }

  public static ISupportRepoInterface injectSupportRepo() {
    return Preconditions.checkNotNullFromProvides(RepoModule.INSTANCE.injectSupportRepo());
  }
}
