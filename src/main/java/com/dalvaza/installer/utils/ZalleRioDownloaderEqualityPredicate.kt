/*
 * Reports two download states as equivalent when they are equal, except that a new OnStatus state
 * never is, even when unchanged.
 */
package com.dalvaza.installer.utils

class ZalleRioDownloaderEqualityPredicate: EqualityPredicate<GridProfilesDownloadListener> {
    override fun areEquivalent(
        old: GridProfilesDownloadListener,
        new: GridProfilesDownloadListener
    ): Boolean {
        if (new is GridProfilesDownloadListener.OnStatus) {
            return false
        }
        return old == new
    }
}
