/*
 * Creates the DatabaseHelper from a Context through CommonProvidesModule.INSTANCE. Other factories
 * here, such as the settings DAO and SelreRoDao ones, take a DatabaseHelper as input.
 */
package com.dalvaza.installer.di;

import android.content.Context;

import com.dalvaza.installer.model.local.database.DatabaseHelper;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommonProvidesModule_ProvidesDatabaseHelperFactory implements Provider<DatabaseHelper> {
  private final Provider<Context> contextProvider;

  public CommonProvidesModule_ProvidesDatabaseHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseHelper get() {
    // The Context is fetched before the module call. A null helper from the module throws a
    // NullPointerException rather than reaching the DAO factories.
    return providesDatabaseHelper(contextProvider.get());
  }

  public static DatabaseHelper providesDatabaseHelper(Context context) {
    return Preconditions.checkNotNullFromProvides(CommonProvidesModule.INSTANCE.providesDatabaseHelper(context));
  }
}
