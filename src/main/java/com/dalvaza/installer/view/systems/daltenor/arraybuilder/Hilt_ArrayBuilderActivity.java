/*
 * Injects dependencies into the array-builder activity. It works the same way as the web-view
 * base: the constructor registers a context-available listener, and that listener calls inject().
 * inject() resolves the component through a manager built once behind a double-checked lock. It
 * then hands the cast subclass instance to ArrayBuilderActivity_GeneratedInjector. Because
 * generatedComponent() calls componentManager(), the first injection also creates the manager.
 */
package com.dalvaza.installer.view.systems.daltenor.arraybuilder;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.dalvaza.installer.view.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ArrayBuilderActivity extends BaseActivity implements GeneratedComponentManager {
  /**
   * Volatile publication lets the fast path in componentManager() skip locking once the manager is
   * set.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guards inject(): only the first call injects, and any later call returns immediately.
   */
  private boolean injected = false;

  public Hilt_ArrayBuilderActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Lazily creates the component manager for this activity.
   *
   * @return The component manager containing this activity's component.
   */

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // The repeated null check under the lock stops concurrent first callers from each building
        // their own manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    // Non-final, so a subclass can override it to supply a different manager. componentManager()
    // calls it at most once per activity.
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Injects this activity's members once, the first time a context is available.
   */

  public void inject() {
    if (!injected) {
      injected = true;
      ((ArrayBuilderActivity_GeneratedInjector) generatedComponent()).injectArrayBuilderActivity(UnsafeCasts.<ArrayBuilderActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory handles any view model that the injected factory does not cover.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
