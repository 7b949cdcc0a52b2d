/*
 * Gives LoginActivity its Hilt injection: the constructor registers a context-available listener
 * whose callback runs inject(), which gets the activity component through a lazily built
 * ActivityComponentManager and passes the activity to it as a LoginActivity_GeneratedInjector.
 * inject() and generatedComponent() share that one manager, and the default ViewModel factory is
 * wrapped by Hilt's activity factory.
 */
package com.dalvaza.installer.view.login;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.dalvaza.installer.view.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LoginActivity extends BaseActivity implements GeneratedComponentManager {


  /**
   * Built on first use by componentManager(); volatile so other threads see the fully built
   * manager once it is non-null.
   */
  private volatile ActivityComponentManager componentManager;


  private final Object componentManagerLock = new Object();


  /**
   * Set before injecting, so later calls to inject() do nothing.
   */
  private boolean injected = false;

  public Hilt_LoginActivity() {
    super();
    _initHiltInternal();
  }


  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the second null test under the lock stops two threads from each
    // creating a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((LoginActivity_GeneratedInjector) generatedComponent()).injectLoginActivity(UnsafeCasts.<LoginActivity>unsafeCast(this));
    }
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    }
    );
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this,super.getDefaultViewModelProviderFactory());
  }

  }
