/*
 * Builds the NotesApiEndPointsService around an HttpClient taken from clientProvider, through
 * NetworkModule.INSTANCE. The client is resolved first, so a failure in building it appears before
 * the service is made.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.view.systems.daltenor.notes.NotesApiEndPointsService;

import dagger.internal.Preconditions;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

public final class NetworkModule_InjectNotesApiEndPointsFactory implements Provider<NotesApiEndPointsService> {
  private final Provider<HttpClient> clientProvider;

  public NetworkModule_InjectNotesApiEndPointsFactory(Provider<HttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public NotesApiEndPointsService get() {
    // Calls clientProvider again on every get(). Whether each service shares one HttpClient
    // depends on that provider's binding.
    return injectNotesApiEndPoints(clientProvider.get());
  }

  public static NotesApiEndPointsService injectNotesApiEndPoints(HttpClient client) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.injectNotesApiEndPoints(client));
  }
}
