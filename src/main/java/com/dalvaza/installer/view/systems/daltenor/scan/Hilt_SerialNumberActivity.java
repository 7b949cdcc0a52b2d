/*
 * Base activity that injects SerialNumberActivity's dependencies once a context becomes available.
 * The constructor registers a listener that calls inject. inject gets the component from the
 * lazily built component manager and runs the injector interface through it. It also flags the
 * activity so that later calls do nothing.
 */
package com.dalvaza.installer.view.systems.daltenor.scan;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.dalvaza.installer.view.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SerialNumberActivity extends BaseActivity implements GeneratedComponentManager  {
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  public Hilt_SerialNumberActivity() {
    _initHiltInternal();
  }

  /**
   * Double-checked locking: the volatile field lets the read outside the lock see a fully built
   * manager, and the lock stops two threads from each creating a manager.
   */
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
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

  /**
   * The injected flag turns repeated calls into no-ops, and it is set before the injector runs.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((SerialNumberActivity_GeneratedInjector) generatedComponent()).injectSerialNumberActivity(UnsafeCasts.<SerialNumberActivity>unsafeCast(this));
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
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Returns Hilt's activity factory wrapped around the view model factory inherited from the
    // superclass.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
