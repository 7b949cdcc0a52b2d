/*
 * Walks the user through two instruction pages: the first is about disabling manual override, and
 * the second shows the system power-on sequence. Next does not open page 2 by itself. It asks the
 * repository for the override status, and the answer arrives on
 * viewModel.isSolrovoManualOverrideEnabled, whose observer either draws page 2 or shows an error
 * alert. The flag isPowernOnPageLoadedAlready is shared state: showNextPageSteps sets it, and
 * ClickHandler and showPreviousPageSteps read it. viewModel must be assigned in onViewCreated
 * before subscribeUi runs or any click arrives. A separate loading LiveData drives one progress
 * dialog that is stored on Utility.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.Utility
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.dalvaza.installer.view.adapter.UserGuideAdapter
import com.dalvaza.installer.viewmodel.SolrovoMIDViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView

import timber.log.Timber

@AndroidEntryPoint
class SolrovoMIDStepsFragment : Hilt_SolrovoMIDStepsFragment() {

    @Inject
    lateinit var commonUseCase: IITKCommonUseCase

    /**
     * Assigned in onViewCreated. Reading it earlier, from an observer or a click, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: SolrovoMIDViewModel
    /**
     * Only showNextPageSteps sets this, always to true, and nothing here sets it back. Once page 2
     * has been shown, Next skips the status request and page 1 shows the disabled-status text.
     */
    var isPowernOnPageLoadedAlready = false
    /**
     * Passed as it stands, possibly null, to getManualOverrideStatus.
     */
    var solrovoSN: String? = null


    /**
     * Subscribe for events observers
     */
    private fun subscribeUi() {

        // show progress
        viewModel.loading.observe(viewLifecycleOwner, Observer<String?> { value ->
            val activity: Activity? = activity
            // A non-null value is the message to show while loading, and null means loading has
            // ended.
            if (value != null) {
                // The dialog is one shared instance held on Utility. A new one is built only when
                // none exists or the current one is hidden, so later messages reuse a dialog that
                // is already open.
                if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                    activity?.let {
                        // If the fragment has no activity, no dialog is built, and the safe calls
                        // that follow do nothing.
                        Utility.progresDialog = Dialog(it)
                    }
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    // Calling show on a dialog whose window is no longer valid can throw. The
                    // error is printed and the observer carries on.
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // This runs on every non-null value, not only when the dialog is created. For
                // example, "Loading" followed by "Checking" swaps the text in the dialog already
                // showing.
                Utility.progresDialog?.findViewById<TextView>(R.id.tvMessage)?.let {
                    Utility.progresDialog?.findViewById<TextView>(R.id.tvMessage)?.text = value
                }
            } else {
                // dismiss can throw IllegalArgumentException when the dialog's window has already
                // been detached, and that exception is ignored here.
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog?.dismiss()
                    }
                } catch (arg: IllegalArgumentException) {

                } finally {
                    // Clearing the field in finally, even after a failed dismiss, means the next
                    // non-null message always builds a fresh dialog.
                    Utility.progresDialog = null
                }

            }
        })

        viewModel.isSolrovoManualOverrideEnabled.observe(viewLifecycleOwner, Observer<Boolean?> {
            if (it != null) {
                Timber.i("isSolrovoManualOverrideEnabled : $it")
                // True logs the event and opens page 2. False shows the alert and leaves page 1 in
                // place, so pressing Next again sends a new request.
                if (it!!) {
                    // let user proceed override dialog
                    DalvazaEventManager.getInstance(context)
                        ?.logEvent(
                            "solrovo_mid_override_disabled",
                            DalvazaEventParam(
                                null, null, null, null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null,
                                null, null, null, true
                            )
                        )
                    showNextPageSteps()
                } else {
                    // show alert dialog to ask user override is enabled
                    showManualOverrideErrorAlert()
                }
            }
        })

    }

    /**
     * The layout manager, fixed-size flag and adapter are replaced on every call. Callers pass
     * page 1 or page 2 together with that page's step strings.
     */
    fun setRecyclerUserGuide(userGuideSteps: List<String>, pageNumber: Int) {
        requireView().findViewById<RecyclerView>(R.id.rv_user_guide).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_user_guide).setHasFixedSize(true)

        // Each call makes a new adapter, so switching pages replaces the whole list instead of
        // updating it.
        val adapter = UserGuideAdapter(userGuideSteps, pageNumber)
        requireView().findViewById<RecyclerView>(R.id.rv_user_guide).adapter = adapter
    }

    /**
     * Click Handler to handle button clicks
     */
    class ClickHandler(val index: Int, val fragment: SolrovoMIDStepsFragment) : View.OnClickListener {

        /**
         * onViewCreated sets the index: 0 for Next, 1 for OK, 2 for Back and 3 for the cancel
         * icon.
         */
        override fun onClick(view: View?) {
            when (index) {
                0 -> {
                    // The first Next does not change pages directly. It asks the repository for
                    // the override status, and the answer comes back through the
                    // isSolrovoManualOverrideEnabled observer, which either opens page 2 or shows
                    // the error alert.
                    if (!fragment.isPowernOnPageLoadedAlready) {
                        fragment.viewModel.baseRepo.getManualOverrideStatus(
                            fragment.viewModel.getApplication<Application>(),
                            fragment.solrovoSN
                        )
                    } else {
                        // For example, Next sends a request and opens page 2, Back returns to page
                        // 1, and a second Next opens page 2 again with no request.
                        fragment.showNextPageSteps()
                    }
                }
                1 -> {
                    Timber.i("buttonOkGotIt clicked")
                    // OK and the cancel icon both leave the screen through the activity's back
                    // handling.
                    fragment.activity?.onBackPressed()
                }
                2 -> {

                    fragment.showPreviousPageSteps()
                }
                3 -> {
                    Timber.i("Toolbar Cancel button clicked")
                    fragment.activity?.onBackPressed()
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.layout_solrovo_disable_overrride_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("SolrovoMIDStepsFragment loaded..")
        // This ViewModel is scoped to the fragment, so it outlives a recreated view of the same
        // fragment instance.
        viewModel = ViewModelProvider(this).get(SolrovoMIDViewModel::class.java)

        // The flag starts false, so a first display of page 1 shows the not-yet-disabled status
        // text.
        showPreviousPageSteps()

        requireView().findViewById<LinearLayout>(R.id.bottom_button_next).setOnClickListener(
            ClickHandler(
                0,
                this@SolrovoMIDStepsFragment
            )
        )

        requireView().findViewById<AppCompatButton>(R.id.buttonOkGotIt).setOnClickListener(
            ClickHandler(
                1,
                this@SolrovoMIDStepsFragment
            )
        )

        requireView().findViewById<LinearLayout>(R.id.bottomBackButton).setOnClickListener(
            ClickHandler(
                2,
                this@SolrovoMIDStepsFragment
            )
        )

        requireView().findViewById<ImageView>(R.id.img_cancel).setOnClickListener(
            ClickHandler(
                3,
                this@SolrovoMIDStepsFragment
            )
        )

        // This runs after viewModel is assigned, because both observers read it.
        subscribeUi()

        // This event is logged every time the view is created, including when Back returns to this
        // screen.
        DalvazaEventManager.getInstance(context)
            ?.logEvent(
                "displayed_solrovo_mid_override_disble_message",
                DalvazaEventParam(
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, true
                )
            )
    }

    override fun onResume() {
        super.onResume()
        // The activity's bottom navigation stays hidden while this screen is resumed, and
        // onDestroy shows it again.
        activity?.findViewById<BottomNavigationView>(R.id.bottomNavView)?.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.findViewById<BottomNavigationView>(R.id.bottomNavView)?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * The alert has a single button that only dismisses it. Any exception from building or showing
     * it is printed and ignored.
     */
    private fun showManualOverrideErrorAlert() {
        try {
            Timber.i("showManualOverrideErrorAlert")
            val builder = AlertDialog.Builder(context)
            builder.setMessage(R.string.manual_override_not_disabled_error)
                .setPositiveButton(R.string.ok_got_it) { dialogInterface, id ->
                    dialogInterface.dismiss()
                }
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNextPageSteps() {
        // The orange dot marks the current page, here the second one.
        requireView().findViewById<AppCompatImageView>(R.id.indicator1)
            .setImageDrawable(context?.getDrawable(R.drawable.shape_circle_dot_grey))
        requireView().findViewById<AppCompatImageView>(R.id.indicator2)
            .setImageDrawable(context?.getDrawable(R.drawable.shape_circle_dot_orange))

        requireView().findViewById<AppCompatTextView>(R.id.tv_header).text =
            getString(R.string.system_power_on_sequence)
        requireView().findViewById<AppCompatTextView>(R.id.bottomText).visibility = View.GONE


        requireView()!!.let {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                getString(R.string.follow_instructions_power_on_system)
        }
        // Page 2 hides the pending-status text but keeps its space, and shows the disabled-status
        // text.
        requireView().findViewById<AppCompatTextView>(R.id.tvDisableOverrideStatus).visibility =
            View.INVISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvOverrideStatusDisabled).visibility =
            View.VISIBLE

        setRecyclerUserGuide(resources.getStringArray(R.array.user_guide_system_power_on_sequence_page_2).asList(), 2)
        // The single Next button is swapped for the two-button row that holds OK and Back.
        requireView().findViewById<LinearLayout>(R.id.bottom_button_next).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_bottom_two_buttons).visibility =
            View.VISIBLE

        // This is set last, after page 2 is fully drawn. ClickHandler and showPreviousPageSteps
        // read it.
        isPowernOnPageLoadedAlready = true
    }

    fun showPreviousPageSteps() {
        requireView().findViewById<AppCompatImageView>(R.id.indicator1)
            .setImageDrawable(context?.getDrawable(R.drawable.shape_circle_dot_orange))
        requireView().findViewById<AppCompatImageView>(R.id.indicator2)
            .setImageDrawable(context?.getDrawable(R.drawable.shape_circle_dot_grey))

        requireView().findViewById<AppCompatTextView>(R.id.tv_header).text =
            getString(R.string.disable_manual_override_solrovo)
        requireView()!!.let {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                getString(R.string.follow_instructions_disable_manual_override)
        }

        // After page 2 has been seen, going back keeps the disabled status. Before that, the
        // pending text shows and the disabled text is GONE, taking no space.
        if (isPowernOnPageLoadedAlready) {
            requireView().findViewById<AppCompatTextView>(R.id.tvOverrideStatusDisabled).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvDisableOverrideStatus).visibility =
                View.INVISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvDisableOverrideStatus).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvOverrideStatusDisabled).visibility =
                View.GONE
        }
        setRecyclerUserGuide(resources.getStringArray(R.array.user_guide_system_power_on_sequence_page_1).asList(), 1)
        requireView().findViewById<AppCompatTextView>(R.id.bottomText).visibility = View.GONE
        // This mirrors showNextPageSteps: Next is visible again and the two-button row is hidden.
        requireView().findViewById<LinearLayout>(R.id.bottom_button_next).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_bottom_two_buttons).visibility =
            View.GONE


    }
}
