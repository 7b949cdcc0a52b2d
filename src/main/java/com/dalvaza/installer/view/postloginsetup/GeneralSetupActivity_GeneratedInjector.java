/*
 * Hilt_GeneralSetupActivity.inject() casts the component to this type and passes the activity
 * here.
 */
package com.dalvaza.installer.view.postloginsetup;

public interface GeneralSetupActivity_GeneratedInjector {
  void injectGeneralSetupActivity(GeneralSetupActivity generalSetupActivity);
}
