/*
 * Calls setLoading without a message, unlike showFetchingEnsembleData, which passes one.
 */
package com.dalvaza.installer.view.systems.livestatus

internal fun LiveStatusRepo.resetLoading() {
  setLoading()
}
