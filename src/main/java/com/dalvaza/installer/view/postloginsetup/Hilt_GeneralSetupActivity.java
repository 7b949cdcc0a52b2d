/*
 * Wires GeneralSetupActivity into Hilt. The constructor registers a listener so that inject() runs
 * once the activity's context is available. inject() casts the component from generatedComponent()
 * to GeneralSetupActivity_GeneratedInjector and passes it this activity. Both methods reach the
 * component through one lazily created ActivityComponentManager, and the default ViewModel factory
 * is Hilt's activity factory wrapped around the superclass factory.
 */
package com.dalvaza.installer.view.postloginsetup;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.dalvaza.installer.view.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_GeneralSetupActivity extends BaseActivity implements GeneratedComponentManager {


  private volatile ActivityComponentManager componentManager;


  private final Object componentManagerLock = new Object();


  /**
   * Checked and set first in inject(), so a second call skips the injector.
   */
  private boolean injected = false;

  public Hilt_GeneralSetupActivity() {
    super();
    _initHiltInternal();
  }


  public final ActivityComponentManager componentManager() {
    // The unlocked check avoids synchronizing after creation; the locked recheck keeps creation to
    // one manager.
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
      ((GeneralSetupActivity_GeneratedInjector) generatedComponent()).injectGeneralSetupActivity(UnsafeCasts.<GeneralSetupActivity>unsafeCast(this));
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

  /**
   * Called by componentManager() on first access; overriding it changes which manager inject() and
   * generatedComponent() use.
   */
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
