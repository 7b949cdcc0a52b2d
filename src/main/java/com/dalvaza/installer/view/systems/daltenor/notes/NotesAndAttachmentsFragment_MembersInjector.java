/*
 * Sets the gson field of a NotesAndAttachmentsFragment. injectMembers asks gsonProvider for a
 * value on each call and passes it to the static injectGson, which assigns the field directly.
 * Whether each fragment gets the same Gson depends on the provider's binding.
 */
package com.dalvaza.installer.view.systems.daltenor.notes;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotesAndAttachmentsFragment_MembersInjector implements MembersInjector<NotesAndAttachmentsFragment> {
  private final Provider<Gson> gsonProvider;

  public NotesAndAttachmentsFragment_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public void injectMembers(NotesAndAttachmentsFragment instance) {
    injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(NotesAndAttachmentsFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
