/*
 * Fills the essPoller field of a MeterSelectionFragment. injectMembers takes one EssPoller from
 * the provider stored at construction and passes it to the static injectEssPoller, which assigns
 * it directly.
 */
package com.dalvaza.installer.view.systems.meter;

import com.dalvaza.installer.utils.essupdate.EssPoller;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MeterSelectionFragment_MembersInjector implements MembersInjector<MeterSelectionFragment> {
  private final Provider<EssPoller> essPollerProvider;

  public MeterSelectionFragment_MembersInjector(Provider<EssPoller> essPollerProvider) {
    this.essPollerProvider = essPollerProvider;
  }

  @Override
  public void injectMembers(MeterSelectionFragment instance) {
    // Each call asks the provider again, so repeated injection may hand over a new instance.
    injectEssPoller(instance, essPollerProvider.get());
  }

  public static void injectEssPoller(MeterSelectionFragment instance, EssPoller essPoller) {
    instance.essPoller = essPoller;
  }
}
