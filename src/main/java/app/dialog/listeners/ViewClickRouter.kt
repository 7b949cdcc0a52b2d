/*
 * Routes a view click to one of eleven handlers chosen by case, with three untyped slots cast to
 * that handler's parameter types when the click arrives. Every branch passes the clicked view
 * last, after the three captured objects. As with the other routers, case is the third constructor
 * parameter, and nothing ties it to what the slots hold until a click triggers the cast.
 */
package app.dialog.listeners

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import com.dalvaza.installer.core.data.envoy.EnvoyInfoForAPModeUI
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.databinding.FragmentRangeTestBinding
import com.dalvaza.installer.databinding.LayoutRangeTestBinding
import com.dalvaza.installer.model.data.SiteConfigurationScreen
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.PLCScanEnvoyTypeListener
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.settings.versionhistory.VersionHistoryAdapter
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigViewModel
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterFiveFragment
import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationItemsAdapter
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.GenericWebViewFragment
import kotlin.jvm.internal.Ref

/** Forwards a click to the handler selected by [case], passing the captured objects along. */
class ViewClickRouter(
    val objectOne: Any?,
    val objectTwo: Any?,
    val case: Int,
    val objectThree: Any?
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Values 0 to 9 are matched, and any other value, for example 10 or -3, reaches the
        // GenericWebViewFragment branch.
        when (case) {
            // AlertDialog in this file is the framework android.app.AlertDialog, not the appcompat
            // one used by OptionClickListener. An appcompat dialog is not a subclass of it and
            // fails this cast. Ref.IntRef is passed as the holder itself, so the handler gets the
            // holder rather than a copy of its value.
            0 -> DialogUtils.onChangeGatewayOptionClick(
                objectOne as DeviceAndArrayFragment.ChangeGatewayHandler,
                objectTwo as Ref.IntRef,
                objectThree as AlertDialog,
                v
            )

            1 -> DialogUtils.onPlcScanEnvoyTypeClick(
                objectOne as PLCScanEnvoyTypeListener,
                objectTwo as Ref.ObjectRef<*>,
                objectThree as AlertDialog,
                v
            )

            // objectThree must be a one-argument function; its parameter and result types go
            // unchecked.
            2 -> VersionHistoryAdapter.VersionHistoryViewHolder.onDetailsButtonClick(
                objectOne as VersionHistoryAdapter,
                objectTwo as VersionHistoryAdapter.VersionHistoryViewHolder,
                objectThree as Function1<*, *>,
                v
            )

            3 -> RangeTestFragment.onRetryClicked(
                objectOne as RangeTestFragment,
                objectTwo as FragmentRangeTestBinding,
                objectThree as LayoutRangeTestBinding,
                v
            )

            // The first two slots are both List<*>, and both casts check only the class, so
            // swapping them compiles and runs without a cast error.
            4 -> AddDeviceSerialNumbersFragment.onInstallableSerialsClicked(
                objectOne as List<*>,
                objectTwo as List<*>,
                objectThree as AddDeviceSerialNumbersFragment,
                v
            )

            // objectTwo and objectThree are both String, so only the creator keeps their order
            // right.
            5 -> SerialNumberActivity.handleScanToggleClick(
                objectOne as SerialNumberActivity,
                objectTwo as String,
                objectThree as String,
                v
            )

            6 -> SelroBexFragment.onApModeEnvoyInfoClick(
                objectOne as SelroBexFragment,
                objectTwo as EnvoyInfoForAPModeUI,
                objectThree as Version,
                v
            )


            // The reference holder and the list are cast by class only, so their contents are not
            // checked here.
            7 -> MeterSelectionFragment.dispatchMeterLocationChange(
                objectOne as MeterSelectionFragment,
                objectTwo as Ref.ObjectRef<*>,
                objectThree as List<*>,
                v
            )



            8 -> ConsumptionMeterFiveFragment.onNoButtonClicked(
                objectOne as ConsumptionMeterFiveFragment,
                objectTwo as Button,
                objectThree as ConsumptionMeterConfigViewModel,
                v
            )

            // objectOne and objectThree are both SiteConfigurationScreen, so reversing them still
            // passes the casts.
            9 -> SiteConfigurationItemsAdapter.SiteConfigurationViewHolder.dispatchScreenClick(
                objectOne as SiteConfigurationScreen,
                objectTwo as SiteConfigurationItemsAdapter.SiteConfigurationClickListener,
                objectThree as SiteConfigurationScreen,
                v
            )

            else -> GenericWebViewFragment.handleNavigationClick(
                objectOne as GenericWebViewFragment,
                objectTwo as EnToolbar,
                objectThree as String,
                v
            )
        }

    }

}
