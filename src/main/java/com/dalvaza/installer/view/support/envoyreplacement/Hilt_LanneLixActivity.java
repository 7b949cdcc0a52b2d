/*
 * Hooks LanneLixActivity into Hilt. A listener added in the constructor calls inject() when the
 * activity's context becomes available. inject() gets the component via generatedComponent(),
 * casts it to LanneLixActivity_GeneratedInjector and passes it this activity. One
 * ActivityComponentManager, created on first need, backs every component lookup, and the default
 * ViewModel factory is Hilt's activity factory layered over the superclass factory.
 */
package com.dalvaza.installer.view.support.envoyreplacement;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.dalvaza.installer.view.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LanneLixActivity extends BaseActivity implements GeneratedComponentManager {


  /**
   * Written once inside the lock in componentManager(); volatile makes that write visible to
   * threads that skip the lock.
   */
  private volatile ActivityComponentManager componentManager;


  private final Object componentManagerLock = new Object();


  /**
   * Guards inject() so a repeated call does not run the injector again.
   */
  private boolean injected = false;

  public Hilt_LanneLixActivity() {
    super();
    _initHiltInternal();
  }


  public final ActivityComponentManager componentManager() {
    // The fast path skips the lock once a manager exists; the inner recheck prevents two managers
    // from being created in a race.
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
      ((LanneLixActivity_GeneratedInjector) generatedComponent()).injectLanneLixActivity(UnsafeCasts.<LanneLixActivity>unsafeCast(this));
    }
  }

  /**
   * Injection runs from this callback rather than the constructor because generatedComponent()
   * needs the activity's context to be available.
   */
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
