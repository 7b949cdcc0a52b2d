/*
 * Chooses a set of cable wiring rows for a system and exposes them to Compose as read-only state.
 * It also triggers an envoy data fetch through the repository. getListInfo tests its conditions in
 * a fixed order: RoW system, then EMEA by country, then NA Ensemble 3 by country. The first match
 * wins, and no match gives an empty list. Every set starts with the same header text and uses the
 * same diagram text, and the sets differ in their row texts and CableWiringEnum values.
 */
package com.dalvaza.installer.view.systems.provision

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo

class EnvoyProvisionInfoViewModel (application: Application):
  SelroBexBaseViewModel<SelroBexRepo>(application, SelroBexRepo()) {

  private val repo: SelroBexRepo = getRepository()

  /**
   * The mutable holder stays private and is exposed as State. Writing to _infoList.value is what
   * notifies Compose readers.
   */
  private val _infoList: MutableState<MutableList<CableWiringData>> = mutableStateOf(mutableListOf())
  val infoList: State<List<CableWiringData>> = _infoList

  /**
   * With a null system, the first and third branches are skipped, but the EMEA check still runs
   * with a null country.
   */
  fun getListInfo(system: EnSystem?) {
    // Branch order matters: a RoW system that would also pass the EMEA check gets the RoW rows.
    val listData = when {
      // The RoW set has four rows, ending with the gateway connection row.
      system != null && system.isRoWSystem(getApplication()) -> {
        listOf(
          CableWiringData(
            R.string.control_wire_text, R.string.refer_to_the_diagram,
            CableWiringEnum.CONTROL_CABLE_HEADER_ROW
          ),
          CableWiringData(
            R.string.control_wire_text_1, R.string.refer_to_the_diagram,
            CableWiringEnum.STORAGE_SYSTEM_WIRING_ROW_1
          ),
          CableWiringData(
            R.string.control_wire_text_2, R.string.refer_to_the_diagram,
            CableWiringEnum.STORAGE_SYSTEM_WIRING_ROW_2
          ),
          CableWiringData(
            R.string.control_wire_text_3, R.string.refer_to_the_diagram,
            CableWiringEnum.IQ_GATEWAY_CONNECTION_ROW
          )
        )
      }

      // The EMEA set has three rows.
      DeviceUtils.shouldEnableEmea(getApplication(), system?.country) -> {
        listOf(
          CableWiringData(
            R.string.control_wire_text, R.string.refer_to_the_diagram,
            CableWiringEnum.CONTROL_CABLE_HEADER_EMEA
          ),
          CableWiringData(
            R.string.control_wire_text_1, R.string.refer_to_the_diagram,
            CableWiringEnum.STORAGE_SYSTEM_WIRING_EMEA_1
          ),
          CableWiringData(
            R.string.control_wire_text_2, R.string.refer_to_the_diagram,
            CableWiringEnum.STORAGE_SYSTEM_WIRING_EMEA_2
          )
        )
      }

      // The NA set uses control_wire_text_4 for its third row instead of control_wire_text_3.
      system != null && system.isEnsemble3NaByCountry() -> {
        listOf(
          CableWiringData(
            R.string.control_wire_text, R.string.refer_to_the_diagram,
            CableWiringEnum.CONTROL_CABLE_HEADER_NA
          ),
          CableWiringData(
            R.string.control_wire_text_1, R.string.refer_to_the_diagram,
            CableWiringEnum.STORAGE_SYSTEM_WIRING_NA_1
          ),
          CableWiringData(
            R.string.control_wire_text_4, R.string.refer_to_the_diagram,
            CableWiringEnum.STORAGE_SYSTEM_WIRING_NA_2
          )
        )
      }
      else -> emptyList()
    }
    // Rows replace the existing list, so calling this twice does not duplicate them; a new value
    // is assigned to the state holder.
    _infoList.value = listData.toMutableList()
  }

  /**
   * Passes the application context, null and false to the repository. Nothing here reads a result,
   * and infoList is not changed.
   */
  fun fetchEnvoyInfo() {
    repo.fetchEnvoyData(getApplication(), null, false)
  }

}
