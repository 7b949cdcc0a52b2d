package com.dalvaza.installer.view.systems.provision

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.AbstractComposeView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

class EnvoyProvisioningDelayInfoView: AbstractComposeView {
  constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): super(context, attrs, defStyle) {
  }

  private fun prepareContent(): EnvoyProvisioningDelayInfoData {
    // Serial numbers are gathered only to decide whether any encharges exist; null serials are
    // dropped.
    val encharges = SiteDataManager.instance.getSite()?.getEnchargesOfEnvoy(null)?.mapNotNull { it.serialNumber }?.sorted()
    // With encharges there are two numbered steps; without them a single unnumbered step remains.
    return if (!encharges.isNullOrEmpty()) {
      Timber.i("Control Cable View encharges added")
      EnvoyProvisioningDelayInfoData(R.string.provisioning_delay, listOf(EnvoyProvisioningDelayInfoList("1.", R.string.control_cable_warning, false), EnvoyProvisioningDelayInfoList("2.", R.string.control_cable_connection_are_correct, true)))
    } else {
      Timber.i("Control Cable View no encharges added")
      EnvoyProvisioningDelayInfoData(R.string.provisioning_delay, listOf(EnvoyProvisioningDelayInfoList("", R.string.control_cable_connection_are_correct, true)))
    }
  }

  @Composable
  override fun Content() {
    // The cast assumes the view's context wraps a MainActivity directly; any other context makes
    // the click throw.
    ControlCableInfoView(data = prepareContent(), onNavigateToLoginClick = {
      ((this.context as ContextWrapper).baseContext as MainActivity).addFragment(
        EnvoyControlCableInfoFragment(), shouldAddToBackStack = true, shouldUseSlideAnimation = true)
    })
  }
}
