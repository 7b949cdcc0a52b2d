/*
 * Fills an EnvoyDisconnectedDialog's commonUseCase field through the static injectCommonUseCase,
 * which assigns the given use case directly to the given instance.
 */
package com.dalvaza.installer.view.custom;

import com.dalvaza.installer.utils.IITKCommonUseCase;

import dagger.MembersInjector;

public final class EnvoyDisconnectedDialog_MembersInjector implements MembersInjector<EnvoyDisconnectedDialog> {
  // Field injection goes through injectCommonUseCase.
  @Override
  public void injectMembers(EnvoyDisconnectedDialog instance) {
  }

  public static void injectCommonUseCase(EnvoyDisconnectedDialog instance,
      IITKCommonUseCase commonUseCase) {
    // Overwrites any earlier value, and it works only because the field is not private.
    instance.commonUseCase = commonUseCase;
  }
}
