/*
 * Maps the pairing state numbers and status strings reported for ensemble devices to one enum,
 * where only DISCONNECTED, JOINED and READY carry a status string.
 */
package com.dalvaza.installer.model.data.envoy

enum class EnsemblePairingState(val state: Int, val status: String? = null) {
  NOT_DISCOVERED(-2),
  DISCOVERED(-1),
  BLE_WAITING_FOR_PROVISION(0),
  DISCONNECTED(1, "disconnected"),
  JOINED(2, "waiting for provision"),
  WAITING_FOR_COMMISSION(3),
  READY(4, "connected"),
  ZB_DISCONNECT(5),
  COMM_LOST(6);

  companion object {
    /**
     * Scans the values in order, and any number not listed, such as 7, falls back to
     * NOT_DISCOVERED.
     */
    operator fun get(state: Int): EnsemblePairingState {
      values().forEach {
        if (state == it.state) return it
      }
      return NOT_DISCOVERED
    }
    fun getFromStatus(status: String?): EnsemblePairingState {
      return when (status) {
        null -> NOT_DISCOVERED
        else -> {
          values().forEach {
            // Ignores case, so "Connected" gives READY, while entries with no status string never
            // match.
            if (status.equals(it.status, ignoreCase = true)) return it
          }
          return NOT_DISCOVERED
        }
      }
    }
  }
}
