/*
 * Obtains the AppDefaultSettingsDao from a DatabaseHelper, one step after the helper in the chain.
 * get() resolves the helper through dbProvider first, then passes it to
 * CommonProvidesModule.INSTANCE.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.model.local.database.DatabaseHelper;
import com.dalvaza.installer.model.local.database.defaultSettings.AppDefaultSettingsDao;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommonProvidesModule_ProvidesDefaultAppSettingsDaoFactory implements Provider<AppDefaultSettingsDao> {
  private final Provider<DatabaseHelper> dbProvider;

  public CommonProvidesModule_ProvidesDefaultAppSettingsDaoFactory(Provider<DatabaseHelper> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AppDefaultSettingsDao get() {
    // Asks dbProvider for the helper anew on each get(). A failure while building the helper
    // surfaces here, before the DAO is requested.
    return providesDefaultAppSettingsDao(dbProvider.get());
  }

  public static AppDefaultSettingsDao providesDefaultAppSettingsDao(DatabaseHelper db) {
    return Preconditions.checkNotNullFromProvides(CommonProvidesModule.INSTANCE.providesDefaultAppSettingsDao(db));
  }
}
