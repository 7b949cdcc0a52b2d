package com.dalvaza.installer.core.data.envoy

/**
 * Presents status of start wiring test
 */
open class StartWiringTestResponse
