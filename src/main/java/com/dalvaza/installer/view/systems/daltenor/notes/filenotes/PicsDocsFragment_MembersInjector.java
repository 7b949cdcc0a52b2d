/*
 * Fills three fields of a PicsDocsFragment (picturesAdapter, documentsAdapter and gson) from the
 * providers given to the constructor. injectMembers asks each provider for a value once per call
 * and assigns it through the matching static method. It sets the pictures adapter first, then the
 * documents adapter, then Gson. The static methods assign fields directly, so one field can also
 * be set on its own without a provider.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PicsDocsFragment_MembersInjector implements MembersInjector<PicsDocsFragment> {
  private final Provider<PicturesAdapter> picturesAdapterProvider;

  private final Provider<DocumentsAdapter> documentsAdapterProvider;

  private final Provider<Gson> gsonProvider;

  public PicsDocsFragment_MembersInjector(Provider<PicturesAdapter> picturesAdapterProvider,
      Provider<DocumentsAdapter> documentsAdapterProvider, Provider<Gson> gsonProvider) {
    this.picturesAdapterProvider = picturesAdapterProvider;
    this.documentsAdapterProvider = documentsAdapterProvider;
    this.gsonProvider = gsonProvider;
  }

  // If a provider throws, the fields after it in this order stay unset.
  @Override
  public void injectMembers(PicsDocsFragment instance) {
    injectPicturesAdapter(instance, picturesAdapterProvider.get());
    injectDocumentsAdapter(instance, documentsAdapterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectPicturesAdapter(PicsDocsFragment instance,
      PicturesAdapter picturesAdapter) {
    instance.picturesAdapter = picturesAdapter;
  }

  public static void injectDocumentsAdapter(PicsDocsFragment instance,
      DocumentsAdapter documentsAdapter) {
    instance.documentsAdapter = documentsAdapter;
  }

  public static void injectGson(PicsDocsFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
