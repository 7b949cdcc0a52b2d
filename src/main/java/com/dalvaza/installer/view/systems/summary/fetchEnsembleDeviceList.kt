/*
 * Suspends on the repo's device list fetch and returns its result unchanged.
 */
package com.dalvaza.installer.view.systems.summary

private suspend fun fetchEnsembleDeviceList(repo: EnvoySummaryRepo) = repo.getDeviceList()
