package com.dalvaza.installer.view.systems;

// Injection interface implemented by Hilt.
public interface WebViewActivity_GeneratedInjector {
  /**
   * Injects the activity's fields and is called once from the Hilt base class.
   */
  void injectWebViewActivity(WebViewActivity webViewActivity);
}
