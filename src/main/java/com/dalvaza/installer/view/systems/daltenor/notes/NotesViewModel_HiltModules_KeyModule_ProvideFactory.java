/*
 * Exposes the NotesViewModel key string through a Provider. get and the static provide both return
 * the KeyModule value once checkNotNullFromProvides confirms it is not null.
 */
package com.dalvaza.installer.view.systems.daltenor.notes;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotesViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public String get() {
    return provide();
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(NotesViewModel_HiltModules$KeyModule.provide());
  }
}
