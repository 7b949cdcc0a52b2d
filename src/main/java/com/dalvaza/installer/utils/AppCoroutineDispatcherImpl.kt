/*
 * Backs the interface with Dispatchers.Main and Dispatchers.IO, both fixed when the instance is
 * created.
 */
package com.dalvaza.installer.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class AppCoroutineDispatcherImpl : AppCoroutineDispatcher {
    override val main: CoroutineContext = Dispatchers.Main
    override val io: CoroutineContext = Dispatchers.IO
}
