/*
 * Builds MainActivityRepo objects for dependency injection from two providers, one for a Context
 * and one for a DatabaseHelper. Each get call asks both providers, Context first, and makes a new
 * repo, so this factory keeps no shared instance. The create method wraps the providers, and
 * newInstance builds directly from values already in hand.
 */
package com.dalvaza.installer.model;

import android.content.Context;

import com.dalvaza.installer.model.local.database.DatabaseHelper;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivityRepo_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<DatabaseHelper> dbHelperProvider;

  public MainActivityRepo_Factory(Provider<Context> contextProvider,
      Provider<DatabaseHelper> dbHelperProvider) {
    this.contextProvider = contextProvider;
    this.dbHelperProvider = dbHelperProvider;
  }

  @Override
  public MainActivityRepo get() {
    return newInstance(contextProvider.get(), dbHelperProvider.get());
  }

  public static MainActivityRepo_Factory create(Provider<Context> contextProvider,
      Provider<DatabaseHelper> dbHelperProvider) {
    return new MainActivityRepo_Factory(contextProvider, dbHelperProvider);
  }

  public static MainActivityRepo newInstance(Context context, DatabaseHelper dbHelper) {
    return new MainActivityRepo(context, dbHelper);
  }
}
