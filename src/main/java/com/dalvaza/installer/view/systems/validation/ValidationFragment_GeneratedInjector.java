package com.dalvaza.installer.view.systems.validation;

/**
 * Injector for generated classes extending ValidationFragment
 */
public interface ValidationFragment_GeneratedInjector {
  void injectValidationFragment(ValidationFragment validationFragment);
}
