package com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter

/**
 * The kind of change a save or delete of a third-party PV inverter made; posted with its message
 * through NonDalvazaLanveDexRepo.apiResult.
 */
enum class NonDalvazaLanveDexEditActionType {
    CREATE,
    UPDATE,
    DELETE
}
