/*
 * Sets the logger field of an IntegratedGatewayProvisionFragment. injectMembers pulls one Logger
 * from the provider kept since construction and passes it to the static injectLogger, which
 * assigns it directly.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway;

import com.dalvaza.installer.utils.logging.Logger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntegratedGatewayProvisionFragment_MembersInjector implements MembersInjector<IntegratedGatewayProvisionFragment> {
  private final Provider<Logger> loggerProvider;

  public IntegratedGatewayProvisionFragment_MembersInjector(Provider<Logger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(IntegratedGatewayProvisionFragment instance) {
    // The provider is queried on every call, so each injection asks it anew.
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(IntegratedGatewayProvisionFragment instance, Logger logger) {
    instance.logger = logger;
  }
}
