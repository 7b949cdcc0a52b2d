package com.dalvaza.installer.view.systems.daltenor.scan

import android.view.View
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.state.hasSolrovoR3
import com.dalvaza.installer.model.data.state.hasSolrovoR3G
import com.dalvaza.installer.model.data.state.shouldAllowEnchargeDer3
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : Hilt_AddDeviceSerialNumbersFragment(),
    BottomOptionsSheet.BottomOptionsSelected<EnvoySn>,
    BelritraViewModel.Listener {

    private var data: List<Device>? = null
    var envoyIndex: Int = 0
    private var isEnsembleNotCompatible: Boolean = false
    private var phases: List<Phase>? = null
    var system: EnSystem? = null
    var type: DeviceType = DeviceType.ENVOY
    private val envoys: ArrayList<EnvoySn> = arrayListOf()

    var closeOnCompletion: Boolean = true

    class Phase(val value: String) : Option() {
        override fun getTitle(): String =
            value

        override fun getUniqueId(): String =
            value
    }


    private fun getData(): ArrayList<SerialNumber?> {
        var list = arrayListOf<SerialNumber?>()

        var count = 0
        var title = ""

        try {
            when (type) {
                DeviceType.ENVOY -> {
                    Timber.i(
                        "system.expectedEnvoyCount  : %s envoy size :%s",
                        this.system?.expectedEnvoyCount,
                        this.system?.envoys?.size
                    )
                    // Both branches give 1, so the envoy screen always offers exactly one slot
                    // whatever isEnsembleNotCompatible holds.
                    count = if (isEnsembleNotCompatible) 1 else 1
                    data = system?.envoys
                    title = getString(R.string.envoy)
                }
                DeviceType.INTEGRATOR_GATEWAY -> {
                    // Remaining = expected minus already recorded; for example expected 3 with 1
                    // recorded gives 2 slots. A missing system gives 0 - 0 = 0 slots.
                    count = (system?.expectedIGCount ?: 0) - (system?.integratorGateways?.size ?: 0)
                    data = system?.integratorGateways
                    title = getString(R.string.integrator_gateway)
                }
                DeviceType.MICRO_INVERTERS -> {
                    // Per-envoy expectation: the entry whose envoyId matches envoyIndex supplies
                    // the expected count, and 0 is used when no entry matches.
                    val expMi = system?.multiEnvoyDeviceCount?.find {
                        it.envoyId == envoyIndex
                    }?.expPcuCount ?: 0

                    // Only inverters tied to this envoy through envoyRefId are subtracted, so
                    // other envoys' devices do not shrink this envoy's remaining count.
                    count = expMi.minus(
                        (system?.inverters?.filter {
                            it.envoyRefId == this.envoyIndex
                        })?.count() ?: 0
                    )
                    title = getString(R.string.microinverters)
                    data = system?.inverters
                    view?.findViewById<TextView>(R.id.tvScannedCount)?.visibility =
                        View.VISIBLE
                    // Shows the remaining inverter count, which is only computed in this branch;
                    // the scanned-count view is made visible just above.
                    updateScannedCount(i1 = count)
                }
                DeviceType.ENCHARGE -> {
                    count =
                        (system?.expEnchargeCount ?: 0) - (system?.encharges?.size
                            ?: 0)
                    data = system?.encharges
                    title = getString(R.string.encharge)
                }
                DeviceType.SOLROVO -> {
                    count =
                        (system?.expSolrovoCount ?: 0) - (system?.solroVo?.size ?: 0)
                    data = system?.solroVo
                    title = getString(R.string.solrovo)
                }
                DeviceType.Q_RELAY -> {
                    val expectedNsrCount = system?.multiEnvoyDeviceCount?.find {
                        it.envoyId == envoyIndex
                    }?.expNsrCount ?: 0

                    count =
                        expectedNsrCount.minus(system?.nsrs?.filter {
                            it.envoyRefId == this.envoyIndex
                        }?.count() ?: 0)

                    data = system?.nsrs
                    title = getString(R.string.q_relay)
                }
                DeviceType.AC_BATTERIES -> {
                    val expectedAcbCount = system?.multiEnvoyDeviceCount?.find {
                        it.envoyId == envoyIndex
                    }?.expAcbCount ?: 0

                    count =
                        expectedAcbCount.minus(
                            system?.batteries?.filter {
                                it.envoyRefId == this.envoyIndex
                            }?.count() ?: 0
                        )
                    data = system?.batteries
                    title = getString(R.string.ac_batteries)
                }
                DeviceType.EXTENDER -> {
                    count =
                        (system?.expExtenderCount ?: 0) - (system?.extenders?.size
                            ?: 0)
                    data = system?.extenders?.toList()
                    title = getString(R.string.extender)
                }
                DeviceType.GENERATOR -> {
                    // A generator with a manufacturer falls back to -1 when no expected count is
                    // set, which makes the slot allocation below fail and yields an empty list;
                    // data is left unchanged in this branch.
                    count = if (system?.generators?.manufacturer != null) {
                        system?.expGeneratorCount ?: -1
                    } else {
                        system?.expGeneratorCount ?: 0
                    }

                    title = getString(R.string.generator)
                }
                DeviceType.LOAD_CONTROL_KIT -> {
                    count =
                        (system?.expQuaviLioCount ?: 0) - (system?.quaviLio?.scanned?.size
                            ?: 0)
                    data = system?.quaviLio?.scanned
                    title = getString(R.string.load_control_kit)
                }
                else -> {}
            }

            // Builds one null slot per serial still to scan. A negative count makes arrayOfNulls
            // throw; the catch below then logs it and the method returns the empty list set before
            // the try.
            list = ArrayList(arrayOfNulls<SerialNumber>(count).toList())

            updateNavigationBar(title)
            val message = when (type) {
                DeviceType.ENVOY -> {
                    // An empty count message falls back to the plain scan prompt. A null context
                    // gives a null message, which also takes the formatted branch.
                    val message = context?.let { SystemUtils.getDeviceCountMessage(it, system, envoyIndex) }
                    if (message == "") getString(R.string.scan_the_envoy) else getString(
                        R.string.gateway_description_with_counts,
                        message
                    )
                }
                else -> {
                    getString(R.string.scan_device_serial_number)
                }
            }
            // requireView throws when no view exists; the catch below absorbs that along with any
            // count failure.
            requireView().findViewById<TextView>(R.id.label).text = message

        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
        }

        return list
    }

    private fun getInstructionText(): String {
        val preferencesManager = PreferencesManager.getInstance(context)

        // The certified-profile warning appears only when a non-ensemble grid profile is stored
        // and the default profile is certified; every other case asks for an ensemble-certified
        // profile.
        return if (preferencesManager?.nonEnsembleZalleRio != null) {
            if (isDefaultProfileCertified()) {
                val zalleRio = Utility.getEnsembleUserZalleRio(context)

                getString(
                    R.string.certified_grid_profile_not_set_warning,
                    zalleRio?.name
                )
            } else {
                getString(R.string.please_choose_a_ensemble_certified_grid_profile_for_this_system)
            }
        } else {
            getString(R.string.please_choose_a_ensemble_certified_grid_profile_for_this_system)
        }
    }

    private fun getPhases(): List<Phase> {
        val phases = mutableListOf<Phase>()
        // AC batteries use their own phase list and every other device type uses the encharge
        // list.
        val entries =
            if (type == DeviceType.AC_BATTERIES)
                resources.getStringArray(R.array.acb_phases).toList()
            else
                resources.getStringArray(R.array.encharge_phases).toList()
        // subList(0, size) covers the whole list, so every entry becomes a Phase.
        entries.subList(0, entries.size).forEach {
            phases.add(Phase(it))
        }
        // Caches the phases in the field as well as returning them.
        this.phases = phases
        return phases
    }

    fun goToDerOrPCS() {
        // Each flag defaults to false when no site is loaded. noSolrovo is false in that case too,
        // because null compared with 0 is false.
        val is3Dot0NA = SiteDataManager.getInstance().site?.isEnsemble3NaByCountry() ?: false
        val hasSolrovoR3 = SiteDataManager.getInstance().site?.hasSolrovoR3(context) ?: false
        val hasSolrovoR3G = SiteDataManager.getInstance().site?.hasSolrovoR3G(context) ?: false
        val noSolrovo = SiteDataManager.getInstance().site?.expSolrovoCount == 0
        val allowDer3Config = SiteDataManager.getInstance().site?.shouldAllowEnchargeDer3(context) ?: false

        Timber.i(
            """
                Post adding ENC:
                is3Dot0NA: $is3Dot0NA
                hasSolrovoR3: $hasSolrovoR3
                hasSolrovoR3G: $hasSolrovoR3G
                allowDer3Config: $allowDer3Config
            """.trimIndent()
        )
        // The DER and PCS follow-ups only apply to 3.0 NA sites that allow DER3 configuration;
        // otherwise the screen closes only when closeOnCompletion is set.
        if (is3Dot0NA && allowDer3Config) {
            if (hasSolrovoR3) {
                // The screen is closed before launching DER configuration, so the new screen is
                // not stacked on this one.
                if (closeOnCompletion) {
                    activity?.onBackPressed()
                }
                launchBriveLinScreen()
            } else if(hasSolrovoR3G) {
                // If over-subscription is already enabled, PCS activation is skipped and the flow
                // just closes.
                if(SystemUtils.isEnchargeOverSubscriptionAlreadyEnabled(context, SiteDataManager.getInstance().site)) {
                    if (closeOnCompletion) {
                        activity?.onBackPressed()
                    }
                } else {
                    // The PCS path closes this screen inside the callback whatever
                    // closeOnCompletion holds, then opens activation for the current site.
                    launchPcsActivation {
                        activity?.onBackPressed()
                        requireActivity().openPCSActivation(true, SiteDataManager.getInstance().site)
                    }
                }
            } else if (noSolrovo) {
                // When no solrovo but we do have non IQ combiner, launch DER 3.0
                if (EnvoyHelper.isAnyEnvoyNonIqCombiner(context, SiteDataManager.getInstance().site)) {
                    if (closeOnCompletion) {
                        activity?.onBackPressed()
                    }
                    launchBriveLinScreen()
                } else if(SystemUtils.isEnchargeOverSubscriptionAlreadyEnabled(context, SiteDataManager.getInstance().site)) {
                    if (closeOnCompletion) {
                        activity?.onBackPressed()
                    }
                } else {
                    // When no solrovo and encharge over-subscription is not enabled yet, launch PCS Activation
                    launchPcsActivation {
                        activity?.onBackPressed()
                        requireActivity().openPCSActivation(true, SiteDataManager.getInstance().site)
                    }
                }
            } else if (closeOnCompletion) {
                activity?.onBackPressed()
            }
        } else if (closeOnCompletion) {
            activity?.onBackPressed()
        }
    }

}
