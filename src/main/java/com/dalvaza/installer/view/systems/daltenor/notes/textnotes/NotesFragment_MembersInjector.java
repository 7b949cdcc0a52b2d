/*
 * Fills a NotesFragment's gson and notesAdapter fields from two providers kept since construction.
 * injectMembers takes one value from each provider and passes it to the matching static setter,
 * gson first and then notesAdapter. The setters assign the fields directly and can also be called
 * on their own.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.textnotes;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotesFragment_MembersInjector implements MembersInjector<NotesFragment> {
  private final Provider<Gson> gsonProvider;

  private final Provider<NotesAdapter> notesAdapterProvider;

  public NotesFragment_MembersInjector(Provider<Gson> gsonProvider,
      Provider<NotesAdapter> notesAdapterProvider) {
    this.gsonProvider = gsonProvider;
    this.notesAdapterProvider = notesAdapterProvider;
  }

  /**
   * Static factory that passes both providers to the constructor unchanged and adds no checks of
   * its own.
   */
  public static MembersInjector<NotesFragment> create(Provider<Gson> gsonProvider,
      Provider<NotesAdapter> notesAdapterProvider) {
    return new NotesFragment_MembersInjector(gsonProvider, notesAdapterProvider);
  }

  @Override
  public void injectMembers(NotesFragment instance) {
    NotesFragment_MembersInjector.injectGson(instance, gsonProvider.get());
    NotesFragment_MembersInjector.injectNotesAdapter(instance, notesAdapterProvider.get());
  }

  public static void injectGson(NotesFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectNotesAdapter(NotesFragment instance, NotesAdapter notesAdapter) {
    instance.notesAdapter = notesAdapter;
  }
}
