/*
 * Exposes the activity's ViewModel store as a function, and each call reads the property again.
 */
package com.dalvaza.installer.view.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore by activity::viewModelStore
