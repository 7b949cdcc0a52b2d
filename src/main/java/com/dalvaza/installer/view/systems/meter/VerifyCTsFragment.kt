package com.dalvaza.installer.view.systems.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import app.listeners.VerifyCTsClickListener
import app.listeners.VerifyCTsObserver
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.compose.components.EnButtonFilled
import com.dalvaza.installer.view.compose.components.EnButtonTransparent
import com.dalvaza.installer.view.compose.components.EnText

/**
 * Verifies the CTs of the production or the consumption meter from the gateway's current
 * reading: the meter type's heading and steps, then the polarity and close-to-zero results.
 * Continue hands the verified meter type to [onVerifyComplete]; Retry reads the meter again.
 */
class VerifyCTsFragment : BaseFragment() {

    private var meterType: String = ""
    private var onVerifyComplete: (String) -> Unit = {}
    private val viewModel: MeterCTViewModel by viewModels()
    private val meterError = mutableStateOf<MeterEnumData.MeterValidationErrors?>(null)
    private val phasePowers = mutableStateOf<List<Pair<String, Boolean>>>(emptyList())
    private val screenType = mutableStateOf<MeterEnumData.VerifyCTScreenTypes?>(null)

    /**
     * The meter type is read back from the arguments, so a fragment recreated by the system reads the same meter;
     * [onVerifyComplete], set by the screen that opened this one, stays the no-op then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        meterType = arguments?.getString("METER_TYPE") ?: meterType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    Surface(color = MaterialTheme.colors.background) { VerifyCTsScreen() }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.isLoading.observe(viewLifecycleOwner, VerifyCTsObserver(this, 0))
        viewModel.phasePowers.observe(viewLifecycleOwner, VerifyCTsObserver(this, 1))
        viewModel.currentMeterReading.observe(viewLifecycleOwner, VerifyCTsObserver(this, 2))
        viewModel.meterError.observe(viewLifecycleOwner, VerifyCTsObserver(this, 3))
        SiteDataManager.getInstance().site?.envoys?.let { viewModel.setEnvoy(ArrayList(it)) }
        viewModel.getMeters(meterType)
    }

    @Composable
    private fun VerifyCTsScreen() {
        val screen = screenType.value ?: viewModel.getUIDetailsForCTVerification(meterType)
        val error = meterError.value
        val view = LocalView.current
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            EnText(text = stringResource(screen.headingRes), fontSize = 18.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(12.dp))
            stringArrayResource(screen.bulletPoints).forEach { EnText(text = "\u2022 $it") }
            Spacer(Modifier.height(16.dp))
            phasePowers.value.forEach { (phase, isOff) ->
                EnText(text = phase, color = colorResource(if (isOff) R.color.lightish_red else R.color.green))
            }
            error?.let {
                viewModel.getErrorMessagesForCTs(requireContext(), meterType, it).forEach { (isError, message) ->
                    EnText(
                        text = message,
                        color = colorResource(if (isError) R.color.lightish_red else R.color.green)
                    )
                }
            }
            Spacer(Modifier.height(24.dp))
            EnButtonFilled(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string._continue),
                enabled = error == MeterEnumData.MeterValidationErrors.ERROR_NONE,
            ) { VerifyCTsClickListener(this@VerifyCTsFragment, 1).onClick(view) }
            EnButtonTransparent(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.retry),
                isVisible = error != null && error != MeterEnumData.MeterValidationErrors.ERROR_NONE,
            ) { VerifyCTsClickListener(this@VerifyCTsFragment, 0).onClick(view) }
        }
    }

    companion object {
        fun newInstance(meterType: String, onVerifyComplete: (String) -> Unit) = VerifyCTsFragment().apply {
            arguments = Bundle().apply { putString("METER_TYPE", meterType) }
            this.onVerifyComplete = onVerifyComplete
        }

        /** Retry reads the meter again. */
        @JvmStatic
        fun onRetryClick(fragment: VerifyCTsFragment, view: View) = fragment.viewModel.getMeters(fragment.meterType)

        /** Continue hands the verified meter type back. */
        @JvmStatic
        fun onContinueClick(fragment: VerifyCTsFragment, view: View) = fragment.onVerifyComplete(fragment.meterType)

        /**
         * Skip leaves the screen without a verified type; its callers then read the gateway again. No control of
         * this screen takes this kind.
         */
        @JvmStatic
        fun onSkipClick(fragment: VerifyCTsFragment, view: View) {
            fragment.activity?.onBackPressed()
            fragment.onVerifyComplete("")
        }

        /** Close leaves the screen. No control of this screen takes this kind. */
        @JvmStatic
        fun onCloseClick(fragment: VerifyCTsFragment, view: View) {
            fragment.activity?.onBackPressed()
        }

        /** The meter and its readings are being fetched while true. */
        @JvmStatic
        fun onLoadingChanged(fragment: VerifyCTsFragment, isLoading: Boolean?) {
            if (isLoading == true) Utility.showProgressBar(fragment.context) else Utility.hideProgressBar(fragment.context)
        }

        /** Each phase's reading, flagged where it is reversed or close to zero. */
        @JvmStatic
        fun onPhaseStatusChanged(fragment: VerifyCTsFragment, phases: Pair<Boolean, List<Pair<String, Boolean>>>?) {
            fragment.phasePowers.value = phases?.second ?: emptyList()
        }

        /** A reading comes once its meter is chosen, so the heading and steps follow that meter's measurement type. */
        @JvmStatic
        fun onMeterReadingsReceived(fragment: VerifyCTsFragment, reading: MeterReadingsResponse?) {
            fragment.screenType.value = fragment.viewModel.getUIDetailsForCTVerification(fragment.meterType)
        }

        @JvmStatic
        fun onValidationErrorsChanged(fragment: VerifyCTsFragment, error: MeterEnumData.MeterValidationErrors?) {
            fragment.meterError.value = error
        }
    }
}
