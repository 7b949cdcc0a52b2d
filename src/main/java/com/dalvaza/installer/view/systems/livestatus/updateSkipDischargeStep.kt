/*
 * Skips the discharge step when any of three flags is true; null counts as false.
 */
package com.dalvaza.installer.view.systems.livestatus

internal fun LiveStatusRepo.updateSkipDischargeStep() {
  toSkipDischargeStep.value = isPcsEnabled.value == true || isPelEnabled.value == true || isEnvoyZalleRioPelExport.value == true
}
