/*
 * Base activity that connects TariffEditorActivity to Hilt. The constructor registers a
 * context-available listener, and when the context arrives, inject casts the lazily built
 * component to TariffEditorActivity_GeneratedInjector and fills the activity's fields. The
 * component manager is created on first use under double-checked locking. The default ViewModel
 * factory is wrapped around the superclass factory by Hilt's DefaultViewModelFactories.
 */
package com.dalvaza.installer.view.systems.rates;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.dalvaza.installer.view.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TariffEditorActivity extends BaseActivity implements GeneratedComponentManager {
  /**
   * volatile lets the unlocked first check in componentManager see a fully built manager from any
   * thread.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  public Hilt_TariffEditorActivity() {
    _initHiltInternal();
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // The second check stops two threads that both passed the first test from each creating a
        // manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public void inject() {
    // The flag turns repeat calls into no-ops, so fields are injected only once per instance.
    if (!injected) {
      injected = true;
      ((TariffEditorActivity_GeneratedInjector) generatedComponent()).injectTariffEditorActivity(UnsafeCasts.<TariffEditorActivity>unsafeCast(this));
    }
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
