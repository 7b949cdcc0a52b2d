/*
 * Fills a NoteDetailFragment's gson field. Each call to injectMembers asks the stored provider for
 * a Gson and passes it to the static injectGson, which writes it straight onto the fragment.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.textnotes;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NoteDetailFragment_MembersInjector implements MembersInjector<NoteDetailFragment> {
  private final Provider<Gson> gsonProvider;

  public NoteDetailFragment_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public void injectMembers(NoteDetailFragment instance) {
    NoteDetailFragment_MembersInjector.injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(NoteDetailFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
