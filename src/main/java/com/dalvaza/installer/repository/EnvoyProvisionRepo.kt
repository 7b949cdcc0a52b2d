package com.dalvaza.installer.repository

/**
 * The provisioning repository lives in view.systems.provision; this name joins the callbacks and
 * the view model of this package to it.
 */
typealias EnvoyProvisionRepo = com.dalvaza.installer.view.systems.provision.EnvoyProvisionRepo
