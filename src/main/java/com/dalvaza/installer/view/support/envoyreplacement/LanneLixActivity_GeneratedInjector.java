/*
 * Hilt_LanneLixActivity.inject() casts the component to this type and passes the activity here.
 */
package com.dalvaza.installer.view.support.envoyreplacement;

public interface LanneLixActivity_GeneratedInjector {
  void injectLanneLixActivity(LanneLixActivity lanneLixActivity);
}
