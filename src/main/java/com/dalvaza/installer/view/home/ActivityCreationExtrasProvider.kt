/*
 * Supplies ViewModel creation extras as a function: the optional producer's result is used when a
 * producer is given, otherwise the activity's default extras.
 */
package com.dalvaza.installer.view.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

@Suppress("DEPRECATION")
internal class ActivityCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
