package com.dalvaza.installer.view.systems.daltenor.microinverter

/**
 * Set by the microinverter list on its parent MicroInverterAndArrayFragment, which calls it when
 * the latest microinverter data should be fetched again.
 */
interface MicroInverterFetchDataListener {
    fun fetchLatestData()
}
