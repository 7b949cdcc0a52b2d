/*
 * The interface Hilt_TariffEditorActivity casts its generated component to when it injects the
 * activity.
 */
package com.dalvaza.installer.view.systems.rates;

public interface TariffEditorActivity_GeneratedInjector {
  void injectTariffEditorActivity(TariffEditorActivity tariffEditorActivity);
}
