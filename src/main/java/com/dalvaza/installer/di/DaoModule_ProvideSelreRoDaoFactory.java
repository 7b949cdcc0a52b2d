/*
 * Connects DaoModule.INSTANCE to the injection graph for SelreRoDao. The static
 * provideSelreRoDao() can be called with a DatabaseHelper already in hand, which skips the
 * provider entirely.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.model.local.database.DatabaseHelper;
import com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoDao;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Gets the SelreRoDao from the shared DatabaseHelper. The helper is resolved first, on every
 * get().
 */
public final class DaoModule_ProvideSelreRoDaoFactory implements Provider<SelreRoDao> {
  private final Provider<DatabaseHelper> dbHelperProvider;

  public DaoModule_ProvideSelreRoDaoFactory(Provider<DatabaseHelper> dbHelperProvider) {
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public SelreRoDao get() {
    return provideSelreRoDao(dbHelperProvider.get());
  }

  public static SelreRoDao provideSelreRoDao(DatabaseHelper dbHelper) {
    // A null DAO from DaoModule is turned into a NullPointerException here, so callers of either
    // path never receive null.
    return Preconditions.checkNotNullFromProvides(DaoModule.INSTANCE.provideSelreRoDao(dbHelper));
  }
}
