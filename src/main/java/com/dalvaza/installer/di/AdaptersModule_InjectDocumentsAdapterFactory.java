/*
 * Supplies a DocumentsAdapter from AdaptersModule.INSTANCE with no inputs. Both get() and the
 * static injectDocumentsAdapter() make that same call, and a null result fails with a
 * NullPointerException.
 */
package com.dalvaza.installer.di;

import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.DocumentsAdapter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdaptersModule_InjectDocumentsAdapterFactory implements Provider<DocumentsAdapter> {
  @Override
  public DocumentsAdapter get() {
    return injectDocumentsAdapter();
  }

  public static DocumentsAdapter injectDocumentsAdapter() {
    return Preconditions.checkNotNullFromProvides(AdaptersModule.INSTANCE.injectDocumentsAdapter());
  }
}
