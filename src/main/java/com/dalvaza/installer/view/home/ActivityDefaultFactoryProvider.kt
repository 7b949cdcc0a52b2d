/*
 * Exposes the activity's default ViewModel factory as a function, and each call reads the
 * activity's property again.
 */
package com.dalvaza.installer.view.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ActivityDefaultFactoryProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory by activity::defaultViewModelProviderFactory
