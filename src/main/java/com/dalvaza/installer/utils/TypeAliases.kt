package com.dalvaza.installer.utils

/*
 * Names under which some callers still import classes that stand in a sub-package of utils (or in
 * core): each points at the one class, so both names are the same type.
 */

typealias LocalField = com.dalvaza.installer.core.data.utils.gson.LocalField

typealias PreConditionState = com.dalvaza.installer.utils.livestatus.PreConditionState

typealias PreConditionType = com.dalvaza.installer.utils.livestatus.PreConditionType

typealias TestType = com.dalvaza.installer.utils.livestatus.TestType

typealias EnsembleFTPairingStatus = com.dalvaza.installer.utils.livestatus.EnsembleFTPairingStatus

typealias SystemType = com.dalvaza.installer.utils.livestatus.SystemType

typealias UiType = com.dalvaza.installer.utils.livestatus.UiType

typealias FaqTopicSelectionListener = com.dalvaza.installer.utils.support.FaqTopicSelectionListener

typealias OnResultListener = com.dalvaza.installer.utils.listeners.OnResultListener

typealias ServiceSelectionListener = com.dalvaza.installer.utils.listeners.ServiceSelectionListener

typealias FragmentNavigationListener = com.dalvaza.installer.utils.listeners.FragmentNavigationListener
