/*
 * Application base class that builds the Hilt singleton component and injects the application
 * before the rest of onCreate runs.
 */
package com.dalvaza.installer;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ITKApplication extends Application implements GeneratedComponentManager {
  /**
   * The supplier builds the Dagger component with the application itself as its context module.
   * The manager calls it when the component is first requested.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerITKApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_ITKApplication.this))
          .build();
    }
  }
  );

  @CallSuper
  @Override
  public void onCreate() {
    ((ITKApplication_GeneratedInjector) generatedComponent()).injectITKApplication(UnsafeCasts.<ITKApplication>unsafeCast(this));
    super.onCreate();
  }

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
