/*
 * Injects the detail fragment's support repository. injectMembers reads the provider once per call
 * and passes the value to the static setter. The setter writes the field directly and can also be
 * called without an injector.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo;

import com.dalvaza.installer.view.support.ISupportRepoInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SolrovoDetailFragment_MembersInjector implements MembersInjector<SolrovoDetailFragment> {
  private final Provider<ISupportRepoInterface> supportRepoProvider;

  public SolrovoDetailFragment_MembersInjector(
      Provider<ISupportRepoInterface> supportRepoProvider) {
    this.supportRepoProvider = supportRepoProvider;
  }

  @Override
  public void injectMembers(SolrovoDetailFragment instance) {
    // Provider.get() runs for each injection, so every injectMembers call assigns the repository
    // again.
    injectSupportRepo(instance, supportRepoProvider.get());
  }

  public static void injectSupportRepo(SolrovoDetailFragment instance,
      ISupportRepoInterface supportRepo) {
    instance.supportRepo = supportRepo;
  }
}
