/*
 * Declares the method through which a generated component injects an EnvoyDisconnectedDialog.
 */
package com.dalvaza.installer.view.custom;

public interface EnvoyDisconnectedDialog_GeneratedInjector {
  void injectEnvoyDisconnectedDialog(EnvoyDisconnectedDialog envoyDisconnectedDialog);
}
