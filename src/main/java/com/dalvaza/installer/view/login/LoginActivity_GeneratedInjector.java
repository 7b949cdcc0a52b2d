/*
 * Hilt_LoginActivity.inject() casts the activity component to this type and passes the activity
 * here.
 */
package com.dalvaza.installer.view.login;

public interface LoginActivity_GeneratedInjector {
  void injectLoginActivity(LoginActivity loginActivity);
}
