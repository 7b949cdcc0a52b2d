/*
 * Fills an AddDeviceSerialNumbersFragment's supportRepo and commonUseCase fields. The two
 * providers come from the constructor or the static create factory and are kept in final fields.
 * injectMembers calls get on each provider, supportRepo first, and routes the results through the
 * static setters, which only assign the fields. Either setter can be called alone to set a single
 * field.
 */
package com.dalvaza.installer.view.systems.daltenor.scan;

import com.dalvaza.installer.utils.IITKCommonUseCase;
import com.dalvaza.installer.view.support.ISupportRepoInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddDeviceSerialNumbersFragment_MembersInjector implements MembersInjector<AddDeviceSerialNumbersFragment> {
  private final Provider<ISupportRepoInterface> supportRepoProvider;

  private final Provider<IITKCommonUseCase> commonUseCaseProvider;

  public AddDeviceSerialNumbersFragment_MembersInjector(
      Provider<ISupportRepoInterface> supportRepoProvider,
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    this.supportRepoProvider = supportRepoProvider;
    this.commonUseCaseProvider = commonUseCaseProvider;
  }

  public static MembersInjector<AddDeviceSerialNumbersFragment> create(
      Provider<ISupportRepoInterface> supportRepoProvider,
      Provider<IITKCommonUseCase> commonUseCaseProvider) {
    return new AddDeviceSerialNumbersFragment_MembersInjector(supportRepoProvider, commonUseCaseProvider);
  }

  @Override
  public void injectMembers(AddDeviceSerialNumbersFragment instance) {
    // Each call asks both providers again, so injecting the same fragment twice reassigns both
    // fields.
    AddDeviceSerialNumbersFragment_MembersInjector.injectSupportRepo(instance, supportRepoProvider.get());
    AddDeviceSerialNumbersFragment_MembersInjector.injectCommonUseCase(instance, commonUseCaseProvider.get());
  }

  public static void injectSupportRepo(AddDeviceSerialNumbersFragment instance,
      ISupportRepoInterface supportRepo) {
    instance.supportRepo = supportRepo;
  }

  public static void injectCommonUseCase(AddDeviceSerialNumbersFragment instance,
      IITKCommonUseCase commonUseCase) {
    instance.commonUseCase = commonUseCase;
  }
}
