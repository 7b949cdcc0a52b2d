/*
 * Declares a Density scope offering two suspending waits for release.
 */
package androidx.compose.foundation.gestures

interface PressGestureScope : androidx.compose.ui.unit.Density {
        suspend fun awaitRelease()
        suspend fun tryAwaitRelease(): Boolean
    }
