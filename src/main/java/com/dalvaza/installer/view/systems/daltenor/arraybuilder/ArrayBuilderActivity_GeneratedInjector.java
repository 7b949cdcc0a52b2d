package com.dalvaza.installer.view.systems.daltenor.arraybuilder;

// Injection interface implemented by Hilt.
public interface ArrayBuilderActivity_GeneratedInjector {
  /**
   * Injects the activity's fields and is called once from the Hilt base class.
   */
  void injectArrayBuilderActivity(ArrayBuilderActivity arrayBuilderActivity);
}
