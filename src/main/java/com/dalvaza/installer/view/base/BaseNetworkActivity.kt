package com.dalvaza.installer.view.base

/**
 * BaseActivity already holds the network watch (onConnectivityChange with its
 * NetworkCallbackState); activities written against BaseNetworkActivity extend it.
 */
typealias BaseNetworkActivity = BaseActivity
