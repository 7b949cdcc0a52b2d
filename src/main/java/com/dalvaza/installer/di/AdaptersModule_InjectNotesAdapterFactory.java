/*
 * Supplies a NotesAdapter from AdaptersModule.INSTANCE with no inputs. get() only forwards to the
 * static method, and a null result from the module is rejected with a NullPointerException.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesAdapter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdaptersModule_InjectNotesAdapterFactory implements Provider<NotesAdapter> {
  @Override
  public NotesAdapter get() {
    return injectNotesAdapter();
  }

  public static NotesAdapter injectNotesAdapter() {
    return Preconditions.checkNotNullFromProvides(AdaptersModule.INSTANCE.injectNotesAdapter());
  }
}
