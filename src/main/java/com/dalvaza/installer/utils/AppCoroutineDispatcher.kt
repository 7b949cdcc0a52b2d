/*
 * Names a main and an IO coroutine context for callers to read.
 */
package com.dalvaza.installer.utils

import kotlin.coroutines.CoroutineContext

interface AppCoroutineDispatcher {
    val main: CoroutineContext
    val io: CoroutineContext
}
