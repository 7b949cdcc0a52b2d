/*
 * Shows a two-page wiring and verification guide, hiding the activity's bottom navigation while
 * the fragment is on screen. newInstance stores the generator and device flags, which
 * showPreviousPageSteps uses to pick the wiring diagram for page one. onViewCreated opens page
 * one, then wires the Next, Back and indicator views to switch pages by toggling visibility on a
 * single inflated binding. Page two fills a list with four verification steps each time it is
 * shown. Cancel and Done both leave through the activity's back handling.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutSolrovoConnectitivityDialogBinding
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.makeLinks
import com.dalvaza.installer.utils.ui.dialog.FullScreenImageDialog
import com.dalvaza.installer.view.systems.daltenor.UserGuide
import com.dalvaza.installer.view.systems.daltenor.UserGuideAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber
import javax.inject.Inject

@AndroidEntryPoint
class SolrovoConnectivityFragment : Hilt_SolrovoConnectivityFragment() {

    /**
     * Set in onCreateView and read only through safe calls, so any code that runs while it is
     * still null does nothing.
     */
    private var binding: LayoutSolrovoConnectitivityDialogBinding? = null
    /**
     * Injected by Hilt and used only to look up the wiring video link.
     */
    @Inject
    lateinit var commonUseCase: IITKCommonUseCase
    /**
     * Together with isGeneratorAdded, this selects one of four page-one images. Both flags are
     * false when the fragment is created without newInstance.
     */
    private var hasR3Device: Boolean = false
    private var isGeneratorAdded: Boolean = false

    companion object {
        /**
         * Sets both flags as plain fields on the new instance before it is attached.
         */
        fun newInstance(isGeneratorAdded: Boolean, hasR3Device: Boolean): SolrovoConnectivityFragment {
            return SolrovoConnectivityFragment().apply {
                this.isGeneratorAdded = isGeneratorAdded
                this.hasR3Device = hasR3Device
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutSolrovoConnectitivityDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The bottom navigation is hidden on every onResume and shown again only here, so it stays
        // hidden through pause and stop.
        activity?.findViewById<BottomNavigationView>(R.id.bottomNavView)?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        activity?.findViewById<BottomNavigationView>(R.id.bottomNavView)?.visibility = View.GONE
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts on page one, which also sets the indicator dots and picks the wiring image.
        showPreviousPageSteps()
        binding?.bottomButtonNext?.setOnClickListener {
            showNextPageSteps()
        }
        binding?.imgCancel?.setOnClickListener {
            Timber.i("Toolbar Cancel button clicked")
            activity?.onBackPressed()
        }
        binding?.tvVideoLink?.makeLinks(getString(R.string.how_to_wire_iq_gateway_video) to View.OnClickListener {
            // Taps while offline do nothing. When online, the URL comes from the use case by tag
            // and subtag, and a fixed video URL is used if the lookup returns null.
            if (NetworkUtility.isDeviceOnLine(context)) {
                val url = commonUseCase.getLinksBasedOnSubtag("Wiring", "Gateway Breaker")
                val i = Intent(Intent.ACTION_VIEW)
                i.data =
                    Uri.parse(url
                            ?: "https://www.youtube.com/watch?v=drGwts7tblU")
                startActivity(i)
            }
        })
        binding?.tvWarningDesc?.setOnClickListener {
            // Shows the wrong-wiring diagram full screen as a child dialog.
            FullScreenImageDialog.newInstance(
                    R.drawable.solrovo_wiring_wrong,
                    getString(R.string.envoy_miswiring))
                    .show(childFragmentManager, "mis_wiring_dialog")
        }

        binding?.bottomBackButton?.setOnClickListener {
            showPreviousPageSteps()
        }
        binding?.buttonDone?.setOnClickListener {
            Timber.i("buttonOkGotIt clicked")
            activity?.onBackPressed()
        }
        // The indicators act as page tabs: the first shows page one and the second shows page two.
        binding?.indicator1?.setOnClickListener {
            showPreviousPageSteps()
        }
        binding?.indicator2?.setOnClickListener {
            showNextPageSteps()
        }
    }

    /**
     * Switches to page two by making the second dot orange, setting the verification title, hiding
     * the page-one views, showing the guide and the two-button bar, and rebuilding the list.
     */
    private fun showNextPageSteps() {
        context?.let { context ->
            binding?.indicator1?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_dot_grey))
            binding?.indicator2?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_dot_orange))
        }
        val view = binding?.layoutBottomTwoButtons
        binding?.tvTitle?.text = getString(R.string.solrovo_envoy_how_to_verify)
        binding?.tvVideoLink?.visibility = View.GONE
        binding?.greenTickMark?.visibility = View.GONE
        binding?.tvgreenMessage?.visibility = View.GONE
        binding?.tvDescription?.visibility = View.GONE
        binding?.tvImage?.visibility = View.GONE
        binding?.ivWarning?.visibility = View.GONE
        binding?.svUserGuide?.visibility = View.VISIBLE
        binding?.bottomButtonNext?.visibility = View.GONE
        view?.visibility = View.VISIBLE
        setRecyclerUserGuide(getDataForSecondPage(), 2)
    }

    private fun showPreviousPageSteps() {
        context?.let { context ->
            binding?.indicator1?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_dot_orange))
            binding?.indicator2?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_dot_grey))
            // For example, hasR3Device true with isGeneratorAdded false gives
            // solrovo_3_without_generator, and hasR3Device false with isGeneratorAdded true gives
            // solrovo_with_generator_new.
            if (hasR3Device) {
                if (isGeneratorAdded) {
                    context.let { context -> binding?.tvImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.solrovo_3_with_generator)) }
                } else {
                    context.let { context -> binding?.tvImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.solrovo_3_without_generator)) }
                }
            } else {
                if (isGeneratorAdded) {
                    context.let { context -> binding?.tvImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.solrovo_with_generator_new)) }
                } else {
                    context.let { context -> binding?.tvImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.solrovo_without_generator_new)) }
                }
            }
        }

        // The visibility changes run even when context is null, so the page still switches and
        // only the indicator and image updates are skipped.
        val view = binding?.layoutBottomTwoButtons
        binding?.tvVideoLink?.visibility = View.VISIBLE
        binding?.greenTickMark?.visibility = View.VISIBLE
        binding?.tvgreenMessage?.visibility = View.VISIBLE
        binding?.tvDescription?.visibility = View.VISIBLE
        binding?.tvImage?.visibility = View.VISIBLE
        binding?.ivWarning?.visibility = View.VISIBLE
        binding?.svUserGuide?.visibility = View.GONE
        binding?.bottomButtonNext?.visibility = View.VISIBLE
        // On page one the two-button bar is hidden and only Next is shown.
        view?.visibility = View.GONE
    }

    /**
     * Replaces the layout manager and adapter on each call, so repeated Next taps rebuild the list
     * instead of adding to it. The page number is passed through to UserGuideAdapter.
     */
    private fun setRecyclerUserGuide(data: List<UserGuide>, page: Int) {
        binding?.rvUserGuide?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding?.rvUserGuide?.setHasFixedSize(true)
        binding?.rvUserGuide?.isNestedScrollingEnabled = false
        binding?.rvUserGuide?.adapter = UserGuideAdapter(data, page, null)
    }

    private fun getDataForSecondPage(): MutableList<UserGuide> {
        val stepList: MutableList<UserGuide> = ArrayList()
        // Steps are numbered 1 to 4 in display order, and their text is null if the fragment has
        // no context.
        var getStep1 = UserGuide(context?.getString(R.string.ensure_grid_avaialble), 1)
        stepList.add(getStep1)

        getStep1 = UserGuide(context?.getString(R.string.turn_off_pv_breaker), 2)
        stepList.add(getStep1)

        getStep1 = UserGuide(context?.getString(R.string.confirm_iq_gateway_on), 3)
        stepList.add(getStep1)

        getStep1 = UserGuide(context?.getString(R.string.remove_iq_gateway_combiner), 4)
        stepList.add(getStep1)

        return stepList
    }
}
