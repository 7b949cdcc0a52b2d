/*
 * Entry point through which the component, cast in Hilt_ITKApplication.onCreate, injects
 * ITKApplication.
 */
package com.dalvaza.installer;

public interface ITKApplication_GeneratedInjector {
  void injectITKApplication(ITKApplication ITKApplication);
}
