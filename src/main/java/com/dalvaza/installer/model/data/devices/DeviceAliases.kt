package com.dalvaza.installer.model.data.devices

/** An IQ Battery (Encharge) is an EnsembleDevice; some screens name it EnCharge. */
typealias EnCharge = com.dalvaza.installer.model.data.EnsembleDevice

/** A microinverter; some screens name it EnInverter. */
typealias EnInverter = Inverter
