/*
 * Sets the supportRepo field of an EnvoyControlCableInfoFragment. injectMembers takes one
 * ISupportRepoInterface from the provider stored at construction and hands it to the static
 * injectSupportRepo, which writes the field.
 */
package com.dalvaza.installer.view.systems.provision;

import com.dalvaza.installer.view.support.ISupportRepoInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnvoyControlCableInfoFragment_MembersInjector implements MembersInjector<EnvoyControlCableInfoFragment> {
  private final Provider<ISupportRepoInterface> supportRepoProvider;

  public EnvoyControlCableInfoFragment_MembersInjector(Provider<ISupportRepoInterface> supportRepoProvider) {
    this.supportRepoProvider = supportRepoProvider;
  }

  @Override
  public void injectMembers(EnvoyControlCableInfoFragment instance) {
    injectSupportRepo(instance, supportRepoProvider.get());
  }

  public static void injectSupportRepo(EnvoyControlCableInfoFragment instance,
      ISupportRepoInterface supportRepo) {
    // The field is written from another class, so supportRepo must stay non-private in the
    // fragment.
    instance.supportRepo = supportRepo;
  }
}
